/*
 * Chart that overlays two dashed vertical lines at the report dialog's minimum and maximum times.
 * A mouse press moves the minimum marker to the clicked value, calls the dialog's summary refresh,
 * and repaints every component in the same parent, so sibling charts show the new marker too.
 */
package com.nj.bugeye.dialogs;

import app.ui.Chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

@SuppressWarnings("serial")
class MarkerLine extends Chart
{
	public MarkerLine(ReportDialog dialog, double[] values, NumberFormat format, String name)
	{
		super(values, format, name);
		chart = dialog;
	}
	
	@Override
	public void paint(Graphics graphics)
	{
		super.paint(graphics);
		// Dash pattern of 4 units drawn, then 2 units skipped.
		float dash1[] = 
		{
			4F, 2F
		};
		((Graphics2D)graphics).setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dash1, 1));
		graphics.setColor(Color.black);
		
		int minXvalue = valueToX(chart.minTime);
		graphics.drawLine(minXvalue, 0, minXvalue, getHeight());
		
		int maxXvalue = valueToX(chart.maxTime);
		graphics.drawLine(maxXvalue, 0, maxXvalue, getHeight());
	}

	@Override
	protected final void onPress(MouseEvent event)
	{
		MarkerLine.this.chart.minTime = xToValue(event.getX());
		ReportDialog.refreshSummary(MarkerLine.this.chart);
		for (Component component : getParent().getComponents())
		{
			component.invalidate();
			component.repaint();
		}
	}
	
	final ReportDialog chart;
}
