/*
 * Builds and shows a non-modal project report window. It first scans each issue's stored summary
 * for the earliest first-work day and the latest finished day. It then walks the statistics
 * buckets in sorted order, keeping running totals in parallel per-bucket arrays and printing each
 * bucket as a CSV row to standard output. From those arrays it derives a projected end time and a
 * set of burndown points, then lays out three charts and an HTML summary in a two-by-two grid. The
 * arrays, minTime, endTime and targetVelocity are shared with updateSummary and reachable from
 * other classes in the package through the static accessors.
 */
package com.nj.bugeye.dialogs;

import app.julian.JulianDate;
import app.model.IssueChange;
import app.model.TaskSummary;
import app.stats.Sample;
import app.stats.StatsAggregator;
import app.sync.BugStorage;
import app.ui.ButtonDialog;
import app.ui.Chart;
import app.ui.Series;
import app.ui.SeriesType;
import app.ui.TableLayout;

import com.nj.bugeye.Icons;

import java.awt.Color;
import java.awt.Container;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

/**
 * A utility dialog showing charts and reports based on project goals, estimates,
 * and actual velocity.
 */
public class ReportDialog
        extends ButtonDialog {

    /**
     * Starting minTime at today lets any earlier first-work day lower it. Starting maxTime at 0
     * lets any finished day raise it.
     */
    double minTime = JulianDate.nowJulianDay();
    double maxTime = 0;

    private JLabel summaryLabel;

    /**
     * Parallel arrays hold one slot per bucket, and slot i belongs to the i-th bucket in sorted
     * order.
     */
    private double[] times;
    private double[] estimates;
    private double[] totalWork;
    private double[] hoursLeft;
    private double[] totalItems;
    private double[] activeItems;
    private double[] openedItems;
    private double[] closedItems;
    private double[] dailyWork;
    /**
     * This is the target velocity in hours per day.
     */
    private double targetVelocity;
    private NumberFormat numberFormat;
    /**
     * The projected end day is the later of the estimate-based end and the remaining-hours end.
     */
    private double endTime;

    public ReportDialog(StatsAggregator stats, List issues, double targetVelocity) {
        super(Icons.TOOL_CHART_ICON.getImage(), 1);
        setTitle("Report");

        // trim is never set to true, so the arrays hold every bucket and the day test inside the
        // main loop always passes.
        boolean trim = false;
        this.targetVelocity = targetVelocity;
        minTime = JulianDate.nowJulianDay();
        maxTime = 0;
        // Issues with no stored summary are skipped. Only a positive first work day can lower
        // minTime, and maxTime keeps the latest finished day.
        for (Iterator it = issues.iterator(); it.hasNext();) {
            IssueChange issue = (IssueChange) it.next();
            TaskSummary summary = BugStorage.getInstance().getBugSummary(issue.getId());
            if ( summary == null )
                continue;
            summary.getOpenedDay();
            double firstWorkDay = summary.getFirstWorkDay();
            double finishedDay = summary.getFinishedDay();
            summary.getVerifiedDay();
            if ( firstWorkDay > 0 && firstWorkDay < minTime )
                minTime = firstWorkDay;
            if ( finishedDay > maxTime )
                maxTime = finishedDay;
        }

        ArrayList buckets = new ArrayList();
        // Copying into a new list means the sort below reorders only this copy, not the
        // aggregator's collection.
        buckets.addAll(stats.getBuckets());
        Collections.sort(buckets);
        int skip = 0;
        // skip first counts the buckets before the first bucket on or after minTime, then becomes
        // the number of buckets from that one on. For example, with 10 buckets of which 3 are
        // earlier, skip reaches 3 and becomes 10 - 3 = 7. If no bucket qualifies, it ends equal to
        // the bucket count.
        for (Iterator it = buckets.iterator(); it.hasNext();) {
            Sample bucket = (Sample) it.next();
            if ( bucket.getDay() >= minTime ) {
                skip = buckets.size() - skip;
                break;
            }
            skip++ ;
        }

        int i = trim ? skip : buckets.size();
        double estimate = 0;
        double work = 0;
        double hoursLeft = 0;
        int total = 0;
        int opened = 0;
        int closed = 0;
        times = new double[i];
        estimates = new double[i];
        totalWork = new double[i];
        this.hoursLeft = new double[i];
        totalItems = new double[i];
        activeItems = new double[i];
        openedItems = new double[i];
        closedItems = new double[i];
        dailyWork = new double[i];

        System.out.println("Time,Opened,Closed,Active,Total,Estimate,WorkDone,WorkLeft");
        i = 0;
        for (Iterator it = buckets.iterator(); it.hasNext();) {
            Sample bucket = (Sample) it.next();
            // total moves by opened minus closed. closed accumulates the negated counts, which
            // the loop after this one turns into item totals.
            total += bucket.getOpened() - bucket.getClosed();
            opened += bucket.getOpened();
            closed -= bucket.getClosed();
            estimate += bucket.getEstimateChange();
            work += bucket.getWorkDone();
            hoursLeft += bucket.getLeftChange();
            // Clamping runs after each bucket, so a sum never goes below zero. For example, an
            // estimate of 5 followed by a change of -8 becomes 0, and a later +3 makes it 3.
            if ( work < 0 )
                work = 0;
            if ( estimate < 0 )
                estimate = 0;
            if ( hoursLeft < 0 )
                hoursLeft = 0;
            if ( !trim || bucket.getDay() >= minTime ) {
                times[i] = bucket.getDay();
                estimates[i] = estimate;
                totalWork[i] = work;
                this.hoursLeft[i] = hoursLeft;
                // activeItems holds opened minus closed so far. totalItems temporarily holds the
                // negated count of items closed so far.
                activeItems[i] = total;
                totalItems[i] = closed;
                openedItems[i] = bucket.getOpened();
                closedItems[i] = -bucket.getClosed();
                dailyWork[i] = bucket.getWorkDone();
                i++ ;
            }

            System.out.print(new JulianDate(bucket.getDay()).format());
            System.out.print(',');
            System.out.print(bucket.getOpened());
            System.out.print(',');
            System.out.print(bucket.getClosed());
            System.out.print(',');
            System.out.print(total);
            System.out.print(',');
            System.out.print(closed);
            System.out.print(',');
            System.out.print(estimate);
            System.out.print(',');
            System.out.print(work);
            System.out.print(',');
            System.out.print(hoursLeft);

            System.out.println("");
        }
        // Adding the final opened count turns each slot into all opened items minus those closed
        // by that bucket. For example, 10 opened overall with 4 closed by bucket i gives 6.
        for (i = 0; i < totalItems.length; i++ )
            totalItems[i] += opened;
        // This walks back over trailing buckets with no hours left. maxTime ends as the earliest
        // time in that run. If the last bucket still has hours left, maxTime keeps the latest
        // finished day.
        int left = this.hoursLeft.length - 1;
        while ( left >= 0 && this.hoursLeft[left] == 0 )
            this.maxTime = times[left--];
        // minTime moves back one day and is floored, and maxTime is floored to a whole day. For
        // example, 100.7 becomes 99 and 120.4 becomes 120.
        minTime = Math.floor(minTime - 1);
        maxTime = Math.floor(maxTime);

        double projectEstimate = last(estimates);
        // The estimate-based end is the start plus total estimated hours over the velocity. For
        // example, minTime 99 with 40 h at 8 h/day gives 104.
        double estimateEnd = minTime + projectEstimate / targetVelocity;
        // If nothing is left, the end is maxTime. Otherwise it is today plus remaining hours over
        // velocity, e.g. 12 h at 8 h/day ends 1.5 days from now.
        double endPoint = last(this.hoursLeft) == 0 ? maxTime : JulianDate
                .nowJulianDay() + last(this.hoursLeft) / targetVelocity;
        // The later of the two ends is used as the right edge of the projection.
        endTime = estimateEnd > endPoint ? estimateEnd : endPoint;

        // There is one point per bucket counted in skip, plus a final point at endTime with zero
        // hours.
        double[] projectionTimes = new double[skip + 1];
        double[] projectionValues = new double[skip + 1];
        double y = 0;
        double x;

        // points before minTime are overwritten by the next one
        for (int j = 0, k = 0; j < projectionTimes.length; j++ ) {
            // Inside the bucket range, each point uses the bucket's day and a y equal to the final
            // hours left plus the work done after that bucket. For example, 10 h left, 50 h total
            // work and 30 h done by bucket k give 30. The last slot is then forced to endTime and
            // 0.
            x = k < times.length ? times[k] : endPoint;
            y = k < this.hoursLeft.length ? this.hoursLeft[this.hoursLeft.length - 1]
                    + totalWork[totalWork.length - 1] - totalWork[k] : y - targetVelocity
                    * (endPoint - x);
            if ( j == projectionTimes.length - 1 ) {
                x = endTime;
                y = 0;
            }
            else
                k++ ;
            projectionTimes[j] = x;
            projectionValues[j] = y;
            if ( x < minTime )
                j-- ;
        }

        // The alpha values of 0.5 to 0.6 let overlapping areas, lines and bars show through each
        // other.
        Color transparentLightBlue = new Color(.7f, .7f, .8f, .5f);
        Color transparentGreen = new Color(0f, .7f, 0f, .6f);
        Color transparentBlue = new Color(0, 0, .5f, .6f);
        Color transparentRed = new Color(.7f, 0, 0, .6f);
        Color transparentOrange = new Color(.9f, 0.6f, 0f, .6f);
        numberFormat = NumberFormat.getInstance();
        // Chart and summary numbers show at most one decimal place and drop trailing zeros.
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(0);
        Container pane = this;

        // The grid is two by two: three charts followed by the summary label.
        pane.setLayout(new TableLayout(2, 2, 5, 5, 0, true, true));

        Chart chart2 = new MarkerLine(this, times, numberFormat, "Estimates & Progress");
        chart2.addSeries(new Series("Estimates", estimates, SeriesType.AREA, transparentLightBlue));
        chart2.addSeries(new Series("Total Work", totalWork, SeriesType.LINE, transparentGreen));
        chart2.addSeries(new Series("Hours Left", this.hoursLeft, SeriesType.LINE, transparentBlue));
        chart2.addSeries(new Series("Daily Work", dailyWork, SeriesType.BAR, transparentOrange));
        pane.add(chart2);

        Chart chart1 = new ProjectionLine(this, projectionTimes, numberFormat, "Burndown Chart");
        chart1.addSeries(new Series("Hours Left", projectionValues, SeriesType.LINE, transparentLightBlue));
        pane.add(chart1);

        Chart chart3 = new MarkerLine(this, times, numberFormat, "Work Items");
        chart3.addSeries(new Series("Total", totalItems, SeriesType.AREA, transparentLightBlue));
        chart3.addSeries(new Series("Opened", openedItems, SeriesType.BAR, transparentRed));
        chart3.addSeries(new Series("Closed", closedItems, SeriesType.BAR, transparentGreen));
        chart3.addSeries(new Series("Active", activeItems, SeriesType.LINE, transparentBlue));
        pane.add(chart3);

        summaryLabel = new JLabel();
        pane.add(summaryLabel);
        // This must come after numberFormat, the arrays, minTime and endTime are set, because
        // updateSummary reads all of them.
        updateSummary();

        pack();
        // Since the dialog is non-modal, the constructor returns with the report still open.
        setModal(false);
        setVisible(true);
    }

    @Override
    public final boolean canClose() {
        // The report has no input to validate, so closing is always allowed.
        return true;
    }

    private void updateSummary()
    {
        StringBuffer summary = new StringBuffer("<html>");
        summary.append("<table>");
        summary.append("<tr><td>Target Velocity</td><td>"+numberFormat.format(targetVelocity)+" hours/day</td></tr>");
        // Actual velocity is work done plus hours left, divided by the days from minTime to
        // endTime. For example, (50 + 10) / (120 - 100) gives 3 hours/day.
        summary.append("<tr><td>Actual Velocity</td><td>"+numberFormat.format((last(totalWork)+last(hoursLeft)) / (endTime-minTime))+" hours/day</td></tr>");
        // Accuracy is the final estimate as a truncated percentage of work done plus hours left.
        // For example, 45 / 60 gives 75%.
        summary.append("<tr><td>Estimate Accuracy</td><td>"+((int)(last(estimates)/(last(totalWork)+last(hoursLeft))*100.0))+"%</td></tr>");
        summary.append("</table>");
        summary.append("</html>");
        summaryLabel.setText(summary.toString());
    }

    /**
     * The value of the last bucket, or 0 when there are no buckets, e.g. for bugs without history.
     */
    private static double last(double[] values) {
        return values.length == 0 ? 0 : values[values.length - 1];
    }

    /**
     * The static accessors give other package classes access to private state. getEstimates
     * returns the array itself, so changes a caller makes show up in the next refreshSummary.
     */
    static final void refreshSummary(ReportDialog dialog) {
        dialog.updateSummary();
    }

    static final double[] getEstimates(ReportDialog dialog) {
        return dialog.estimates;
    }

    static final double getTargetVelocity(ReportDialog dialog) {
        return dialog.targetVelocity;
    }
}
