package app.model;

import app.julian.JulianDate;

import java.util.ArrayList;
import java.util.List;

public class TaskSummary
{

    private ArrayList entries;

    public TaskSummary(ArrayList arraylist)
    {
        entries = arraylist;
    }

    /**
     * Returns 0 when there are no entries.
     */
    public final double getFirstHours()
    {
        if(entries.size() > 0)
            return WorkEntry.hoursOf((WorkEntry)entries.get(0));
        else
            return 0.0D;
    }

    /**
     * Uses the first "Hours Worked" entry whose value and worked texts differ. If there is none,
     * it falls back to getWorkedHours.
     */
    public final double getEstimatedHours()
    {
        for(java.util.Iterator iterator = entries.iterator(); iterator.hasNext();)
        {
            WorkEntry workentry = (WorkEntry)iterator.next();
            if(workentry.isHoursWorkedField() && workentry.getHoursDifference() != 0.0D)
                return WorkEntry.hoursOf(workentry);
        }

        return getWorkedHours();
    }

    /**
     * Takes the hours of the first finished status after the latest REOPENED. For example,
     * RESOLVED at 10, REOPENED, VERIFIED at 14 gives 14. A trailing REOPENED gives 0.
     */
    public final double getWorkedHours()
    {
        double d = 0.0D;
        for(java.util.Iterator iterator = entries.iterator(); iterator.hasNext();)
        {
            WorkEntry workentry = (WorkEntry)iterator.next();
            if(workentry.isStatusField())
                if(workentry.getStatus().isFinished())
                {
                    if(d == 0.0D)
                        d = WorkEntry.hoursOf(workentry);
                } else
                if(workentry.getStatus().equals(BugStatus.REOPENED))
                    d = 0.0D;
        }

        return d;
    }

    /**
     * Scans from the newest entry for the last VERIFIED status. If there is none, it returns
     * JulianDate.nowJulianDay().
     */
    public final double getRemainingHours()
    {
        for(int i = entries.size() - 1; i >= 0; i--)
        {
            WorkEntry workentry = (WorkEntry)entries.get(i);
            if(workentry.isStatusField() && workentry.getStatus().equals(BugStatus.VERIFIED))
                return WorkEntry.hoursOf(workentry);
        }

        return JulianDate.nowJulianDay();
    }

    public final List getEntries()
    {
        return entries;
    }
}
