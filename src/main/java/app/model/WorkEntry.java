/*
 * Records one change to one bug field: who made it, the day as a double, the field name, and the
 * removed and added texts. The field checks match names exactly, getStatus reads the added text as
 * a status, and getHoursDifference reads both texts as hours. TaskSummary reads these entries.
 */
package app.model;

public class WorkEntry
{

    private User user;
    private double day;
    private String field;
    private String removed;
    private String added;

    public WorkEntry(User user, double day, String field, String removed, String added)
    {
        this.day = day;
        this.field = field;
        this.removed = removed;
        this.added = added;
        this.user = user;
    }

    public final boolean isStatusField()
    {
        // Exact, case-sensitive comparison; a null field makes every check here throw
        // NullPointerException.
        return field.equals("Status");
    }

    public final boolean isEstimatedHoursField()
    {
        return field.equals("Estimated Hours");
    }

    public final boolean isHoursWorkedField()
    {
        return field.equals("Hours Worked");
    }

    public final boolean isRemainingHoursField()
    {
        return field.equals("Remaining Hours");
    }

    /**
     * Null or unrecognised added text maps to NEW.
     */
    public final BugStatus getStatus()
    {
        return BugStatus.fromString(added);
    }

    public final double getDay()
    {
        return day;
    }

    /**
     * Empty text counts as zero. For example, added "8" and removed "5.5" give 2.5. Non-numeric
     * text throws NumberFormatException.
     */
    public final double getHoursDifference()
    {
        double d = 0.0D;
        double d2 = 0.0D;
        if(!added.equals(""))
            d = Double.parseDouble(added);
        if(!removed.equals(""))
            d2 = Double.parseDouble(removed);
        return d - d2;
    }

    /**
     * Static package-level accessor for the day, which TaskSummary uses while scanning its
     * entries.
     */
    static final double dayOf(WorkEntry workentry)
    {
        return workentry.day;
    }
}
