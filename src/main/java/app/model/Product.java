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
    private HashMap users;
    private HashMap components;
    private HashSet limits;
    private ArrayList sortedMembers;

    /**
     * Names in collection become users, and those in collection1 become components. A duplicate
     * name replaces the earlier one. hashset is parsed into members, and hashset1 becomes the
     * limits.
     */
    public Product(String s, Collection collection, Collection collection1, HashSet hashset, HashSet hashset1)
    {
        displayNames = new HashMap();
        users = new HashMap();
        components = new HashMap();
        sortedMembers = new ArrayList();
        value = s;
        String s1;
        for(java.util.Iterator iterator = collection.iterator(); iterator.hasNext(); users.put(s1, new Component2(s1)))
            s1 = (String)iterator.next();

        String s3;
        for(java.util.Iterator iterator1 = collection1.iterator(); iterator1.hasNext(); components.put(s3, new Version(s3)))
            s3 = (String)iterator1.next();

        // entries look like "Name <address>" or a bare address
        for(java.util.Iterator iterator2 = hashset.iterator(); iterator2.hasNext();)
        {
            String s4 = (String)iterator2.next();
            String s5 = null;
            String s6 = null;
            // "A B <x@y>" gives name "A B" and address "x@y". If '>' is missing, only the name is
            // kept.
            int i = s4.indexOf('<');
            if(i >= 0)
            {
                s5 = s4.substring(0, i).trim();
                int j = s4.indexOf('>', i);
                if(j >= 0)
                    s6 = s4.substring(i + 1, j).trim();
            } else
            if(s4.indexOf('@') > 0)
                s6 = s4;
            // Entries with neither a name nor an address are dropped.
            if(s6 != null && s6.length() > 0 || s5 != null && s5.length() > 0)
                sortedMembers.add(new User(s6, s5));
        }

        // Members are sorted by User's own ordering.
        Collections.sort(sortedMembers);
        limits = hashset1;
    }

    /**
     * An unknown name returns a new object that is not added to the map.
     */
    public final Component2 getUser(String s)
    {
        Component2 Component2 = (Component2)users.get(s);
        if(Component2 == null)
            Component2 = new Component2(s);
        return Component2;
    }

    public final Version getComponent(String s)
    {
        Version Version = (Version)components.get(s);
        if(Version == null)
            Version = new Version(s);
        return Version;
    }

    /**
     * Null limits mean unbounded. Otherwise the limit is the number of entries in limits.
     */
    public final int getLimit()
    {
        return limits != null ? limits.size() : Integer.MAX_VALUE;
    }

    public final List getSortedMembers()
    {
        return sortedMembers;
    }

    public final Collection getUsers()
    {
        return users.values();
    }

    public final Collection getComponents()
    {
        return components.values();
    }

    public final boolean hasComponent(Version Version)
    {
        return components.containsKey(Version.getValue());
    }

    public final boolean hasUser(Component2 Component2)
    {
        return users.containsKey(Component2.getValue());
    }

    /**
     * An existing entry with the same value is replaced.
     */
    public final void addComponent(Version Version)
    {
        components.put(Version.getValue(), Version);
    }

    public final void addUser(Component2 Component2)
    {
        users.put(Component2.getValue(), Component2);
    }

    /**
     * HashMap order, so which user comes first is not defined. Returns null when there are none.
     */
    public final Component2 firstUser()
    {
        if(users.size() > 0)
            return (Component2)users.values().iterator().next();
        else
            return null;
    }
}
