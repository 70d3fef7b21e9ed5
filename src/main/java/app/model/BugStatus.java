/*
 * Defines six fixed bug statuses, each a text value with a rank, built once in the static block.
 * fromString maps text back to one of these instances, and isFinished groups RESOLVED, VERIFIED
 * and CLOSED.
 */
package app.model;

public class BugStatus extends OrderedValue
{

    public static BugStatus NEW;
    public static BugStatus REOPENED;
    public static BugStatus ASSIGNED;
    public static BugStatus RESOLVED;
    public static BugStatus VERIFIED;
    public static BugStatus CLOSED;

    private BugStatus(String s, int i)
    {
        value = s;
        rank = i;
    }

    /**
     * Matching is exact and case-sensitive. For example, "closed" matches nothing and falls
     * through to NEW.
     */
    public static final BugStatus fromString(String s)
    {
        if(s != null)
        {
            if(s.equals(NEW.value))
                return NEW;
            if(s.equals(ASSIGNED.value))
                return ASSIGNED;
            if(s.equals(RESOLVED.value))
                return RESOLVED;
            if(s.equals(REOPENED.value))
                return REOPENED;
            if(s.equals(VERIFIED.value))
                return VERIFIED;
            if(s.equals(CLOSED.value))
                return CLOSED;
        }
        return NEW;
    }

    public final boolean isFinished()
    {
        return equals(RESOLVED) || equals(VERIFIED) || equals(CLOSED);
    }

    static 
    {
        // Ranks run 0 to 5 in this order, with REOPENED placed before ASSIGNED.
        NEW = new BugStatus("NEW", 0);
        REOPENED = new BugStatus("REOPENED", 1);
        ASSIGNED = new BugStatus("ASSIGNED", 2);
        RESOLVED = new BugStatus("RESOLVED", 3);
        VERIFIED = new BugStatus("VERIFIED", 4);
        CLOSED = new BugStatus("CLOSED", 5);
    }
}
