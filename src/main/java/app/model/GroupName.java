/*
 * Wraps a group name as a NamedValue, compared and hashed by its text.
 */
package app.model;

public class GroupName extends NamedValue
{

    public GroupName(String s)
    {
        value = s;
    }
}
