/*
 * Marker chart that also draws a thick red projection from the latest estimate down to zero,
 * assuming work goes down at the dialog's target velocity.
 */
package com.nj.bugeye.dialogs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.NumberFormat;

@SuppressWarnings("serial")
class ProjectionLine extends MarkerLine
{
	public ProjectionLine(ReportDialog dialog, double[] values, NumberFormat format, String name)
	{
		super(dialog, values, format, name);
		chart2 = dialog;
	}
	
	@Override
	public final void paint(Graphics graphics)
	{
		super.paint(graphics);
		((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D)graphics).setStroke(new BasicStroke(3));
		graphics.setColor(Color.red);
		// Line from the last estimate at the marker down to zero at the target velocity
		double estimate = ReportDialog.getEstimates(chart2)[ReportDialog.getEstimates(chart2).length - 1];
		graphics.drawLine(valueToX(chart2.minTime), valueToY(estimate), valueToX(chart2.minTime + estimate / ReportDialog.getTargetVelocity(chart2)), valueToY(0.0));
	}
	
	final ReportDialog chart2;
}
