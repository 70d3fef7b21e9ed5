package app.model;

public class ComponentName extends NamedValue
{

    /**
     * A null name is allowed, and getValue then returns "".
     */
    public ComponentName(String s)
    {
        value = s;
    }
}
