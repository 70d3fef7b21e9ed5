package app.model;

public class WorkEntry
{

    private User user;
    private double hours;
    private String field;
    private String workedText;
    private String valueText;

    public WorkEntry(User user, double hours, String field, String workedText, String valueText)
    {
        this.hours = hours;
        this.field = field;
        this.workedText = workedText;
        this.valueText = valueText;
        this.user = user;
    }

    /**
     * Field names are matched exactly and case-sensitively.
     */
    public final boolean isStatusField()
    {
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
     * Null or unrecognised value text maps to NEW.
     */
    public final BugStatus getStatus()
    {
        return BugStatus.fromString(valueText);
    }

    public final double getHours()
    {
        return hours;
    }

    /**
     * Empty text counts as zero. For example, value "8" and worked "5.5" give 2.5. Non-numeric
     * text throws NumberFormatException.
     */
    public final double getHoursDifference()
    {
        double d = 0.0D;
        double d2 = 0.0D;
        if(!valueText.equals(""))
            d = Double.parseDouble(valueText);
        if(!workedText.equals(""))
            d2 = Double.parseDouble(workedText);
        return d - d2;
    }

    static final double hoursOf(WorkEntry workentry)
    {
        return workentry.hours;
    }
}
