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
    public final double getOpenedDay()
    {
        if(entries.size() > 0)
            return WorkEntry.dayOf((WorkEntry)entries.get(0));
        else
            return 0.0D;
    }

    /**
     * Uses the day of the first "Hours Worked" entry whose added and removed texts differ. If there
     * is none, it falls back to getFinishedDay.
     */
    public final double getFirstWorkDay()
    {
        for(java.util.Iterator iterator = entries.iterator(); iterator.hasNext();)
        {
            WorkEntry workentry = (WorkEntry)iterator.next();
            if(workentry.isHoursWorkedField() && workentry.getHoursDifference() != 0.0D)
                return WorkEntry.dayOf(workentry);
        }

        return getFinishedDay();
    }

    /**
     * Takes the day of the first finished status after the latest REOPENED. For example,
     * RESOLVED at 10, REOPENED, VERIFIED at 14 gives 14. A trailing REOPENED gives 0.
     */
    public final double getFinishedDay()
    {
        double d = 0.0D;
        for(java.util.Iterator iterator = entries.iterator(); iterator.hasNext();)
        {
            WorkEntry workentry = (WorkEntry)iterator.next();
            if(workentry.isStatusField())
                if(workentry.getStatus().isFinished())
                {
                    if(d == 0.0D)
                        d = WorkEntry.dayOf(workentry);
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
    public final double getVerifiedDay()
    {
        for(int i = entries.size() - 1; i >= 0; i--)
        {
            WorkEntry workentry = (WorkEntry)entries.get(i);
            if(workentry.isStatusField() && workentry.getStatus().equals(BugStatus.VERIFIED))
                return WorkEntry.dayOf(workentry);
        }

        return JulianDate.nowJulianDay();
    }

    public final List getEntries()
    {
        return entries;
    }
}
