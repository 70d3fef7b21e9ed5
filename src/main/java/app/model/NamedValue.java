/*
 * Base for text-valued model objects: equality, hashing, ordering and toString all go through
 * getValue, which turns a null value into the empty string. Subclasses only set value, and can
 * change ordering by overriding compareValues.
 */
package app.model;

public class NamedValue
    implements Comparable
{

    protected String value;

    public NamedValue()
    {
    }

    public final String getValue()
    {
        return value != null ? value : "";
    }

    public final int hashCode()
    {
        return getValue().hashCode();
    }

    public final String toString()
    {
        return getValue();
    }

    public int compareValues(NamedValue namedvalue)
    {
        return getValue().compareTo(namedvalue.getValue());
    }

    public boolean equals(Object obj)
    {
        return obj != null && (obj instanceof NamedValue) && getValue().equals(((NamedValue)obj).getValue());
    }

    public final int compareTo(Object obj)
    {
        // A non-NamedValue argument throws ClassCastException here.
        NamedValue namedvalue = (NamedValue)obj;
        return compareValues(namedvalue);
    }
}
