/*
 * Builds HTML release notes from the given plan nodes, shows them in a scrolling label and copies
 * the same HTML to the system clipboard. Only items whose resolution is not open are included.
 * They are grouped by target version into separate enhancement and bugfix lists, and each version
 * gets a heading followed by both tables. The constructor does not make the dialog visible, so the
 * caller shows it.
 */
package com.nj.bugeye.dialogs;

import app.model.Version;
import app.model2.PlanNode;
import app.ui.ButtonDialog;

import com.nj.bugeye.Icons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class ReleaseNotesDialog extends ButtonDialog
{
	public ReleaseNotesDialog(Collection issues)
	{
		super(Icons.TOOL_CHANGES_ICON.getImage(), 1);
		setTitle("Release Notes");
		
		ArrayList versions = new ArrayList();
		HashMap bugfixes = new HashMap();
		HashMap enhancements = new HashMap();
		for (Iterator iter = issues.iterator(); iter.hasNext();)
		{
			PlanNode item = (PlanNode) iter.next();
			if (!item.getResolution().isOpen())
			{
				Version version = item.getTarget();
				
				HashMap target;
				if (item.getSeverity().isEnhancement())
					target = enhancements;
				else
					target = bugfixes;
				// The first item for a version in either map creates that version's list and
				// records the version once in the ordered version list.
				ArrayList list = (ArrayList) target.get(version);
				if (list == null)
				{
					list = new ArrayList();
					target.put(version, list);
					if (!versions.contains(version))
						versions.add(version);
				}
				
				list.add(item);
			}
		}
		// Versions are sorted by natural ordering, so the Version type must be comparable.
		Collections.sort(versions);
		
		StringBuffer buffer = new StringBuffer("<html><body width=700 bgcolor=white>");
		for (Iterator iter = versions.iterator(); iter.hasNext();)
		{
			Version version = (Version) iter.next();
			buffer.append("<h1>Version " + escapeHtml(version.getValue()) + "</h1>");
			buffer.append("<h2>Enhancements</h2>");
			// A version with items of only one kind still prints both headings; appendTable writes
			// no table for the missing list.
			appendTable((ArrayList)enhancements.get(version), buffer, "#b0b0f0", "#e0e0ff");
			buffer.append("<h2>Bugfixes</h2>");
			appendTable((ArrayList)bugfixes.get(version), buffer, "#f0b0b0", "#ffe0e0");
		}
		buffer.append("</body></html>");
		
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(buffer.toString()), null);
		
		setLayout(new BorderLayout());
		JLabel label = new JLabel(buffer.toString());
		JScrollPane scroller = new JScrollPane(label);
		scroller.getViewport().setBackground(Color.white);
		add(BorderLayout.CENTER, scroller);
		add(BorderLayout.SOUTH, new JLabel("(The above HTML has been placed on the clipboard)"));
		setSize(new Dimension(960, 600));
	}
	
	private void appendTable(ArrayList list, StringBuffer buffer, String headColor, String altColor)
	{
		if (list == null)
			return;
		buffer.append("<table width=95% style='border:solid black 1px;'>");
		buffer.append("<tr><td width=20>&nbsp;</td><td bgcolor=" + headColor + "><b>ID</b></td><td width=100% bgcolor=" + headColor + "><b>Description</b></td></tr>");
		// Rows alternate between plain and shaded, starting with a plain one
		String bgcolor = altColor;
		String altbgcolor = " bgcolor=" + altColor;
		for (Iterator iter = list.iterator(); iter.hasNext();)
		{
			PlanNode issue = (PlanNode) iter.next();
			bgcolor = (bgcolor == "")?altbgcolor:"";
			buffer.append("<tr><td width=20/><td valign=top" + bgcolor + ">" + escapeHtml(issue.getName()) + "</td><td" + bgcolor + ">" + escapeHtml(issue.getSummaryText()) + "</td></tr>");
		}
		buffer.append("</table>");
	}

	private static String escapeHtml(Object value)
	{
		String text = String.valueOf(value);
		// Ampersands are replaced first; otherwise the entities added for angle brackets would be
		// escaped again, turning "<" into "&amp;lt;". For example, "a<b&c" becomes "a&lt;b&amp;c",
		// and a null value prints as "null".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public final boolean canClose()
	{
		return true;
	}
}
