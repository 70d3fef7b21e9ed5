/*
 * Holds one product's name with its components and versions, each in a map keyed by name, plus a
 * sorted member list parsed from text and a set whose size serves as a limit. Lookups by name fall
 * back to fresh objects that are not stored, while the add methods store objects and replace any
 * with the same name. getSortedMembers returns the internal list and the other getters return live
 * map views, so changes made through them show up here.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Product extends NamedValue
{

    private HashMap displayNames;
    private HashMap components;
    private HashMap versions;
    private HashSet limits;
    private ArrayList sortedMembers;

    /**
     * Names in componentNames become components, and those in versionNames become versions. A
     * duplicate name replaces the earlier one. memberNames is parsed into members, and priorities
     * becomes the limits.
     */
    public Product(String name, Collection componentNames, Collection versionNames, HashSet memberNames, HashSet priorities)
    {
        displayNames = new HashMap();
        components = new HashMap();
        versions = new HashMap();
        sortedMembers = new ArrayList();
        value = name;
        String componentName;
        for(java.util.Iterator iterator = componentNames.iterator(); iterator.hasNext(); components.put(componentName, new Component(componentName)))
            componentName = (String)iterator.next();

        String versionName;
        for(java.util.Iterator iterator1 = versionNames.iterator(); iterator1.hasNext(); versions.put(versionName, new Version(versionName)))
            versionName = (String)iterator1.next();

        // entries look like "Name <address>" or a bare address
        for(java.util.Iterator iterator2 = memberNames.iterator(); iterator2.hasNext();)
        {
            String member = (String)iterator2.next();
            String realName = null;
            String address = null;
            // For "Dev One <dev1>", i is 8, realName is "Dev One" and address is "dev1". With no
            // closing '>', only realName is kept.
            int i = member.indexOf('<');
            if(i >= 0)
            {
                realName = member.substring(0, i).trim();
                int j = member.indexOf('>', i);
                if(j >= 0)
                    address = member.substring(i + 1, j).trim();
            } else
            if(member.indexOf('@') > 0)
                address = member;
            // An entry is kept if either part is non-empty. "<>" gives an empty name and an empty
            // address, so it is skipped.
            if(address != null && address.length() > 0 || realName != null && realName.length() > 0)
                sortedMembers.add(new User(address, realName));
        }

        // Uses the members' natural ordering, so User must be Comparable or the sort throws
        // ClassCastException.
        Collections.sort(sortedMembers);
        // The set is held by reference, so later changes to it by the caller change what getLimit
        // reports.
        limits = priorities;
    }

    public final Component getComponent(String s)
    {
        // An unknown name gives a new Component that is not stored, so hasComponent on it stays
        // false until addComponent is called with it.
        Component component = (Component)components.get(s);
        if(component == null)
            component = new Component(s);
        return component;
    }

    public final Version getVersion(String s)
    {
        Version version = (Version)versions.get(s);
        if(version == null)
            version = new Version(s);
        return version;
    }

    public final int getLimit()
    {
        // A null set means no limit and yields Integer.MAX_VALUE. Otherwise the limit is the set's
        // size: three priorities give 3.
        return limits != null ? limits.size() : Integer.MAX_VALUE;
    }

    public final List getSortedMembers()
    {
        return sortedMembers;
    }

    public final Collection getComponents()
    {
        return components.values();
    }

    public final Collection getVersions()
    {
        return versions.values();
    }

    public final boolean hasVersion(Version version)
    {
        return versions.containsKey(version.getValue());
    }

    public final boolean hasComponent(Component component)
    {
        return components.containsKey(component.getValue());
    }

    public final void addVersion(Version version)
    {
        versions.put(version.getValue(), version);
    }

    public final void addComponent(Component component)
    {
        components.put(component.getValue(), component);
    }

    /**
     * HashMap order, so which component comes first is not defined. Returns null when there are none.
     */
    public final Component firstComponent()
    {
        if(components.size() > 0)
            return (Component)components.values().iterator().next();
        else
            return null;
    }
}
