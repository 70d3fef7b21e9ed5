/*
 * Draws each row of the commit dialog's issue tree: issues appear as "id:summary" with an icon
 * picked from the dialog's per-issue result map and its excluded set, and are greyed out when
 * excluded. Other nodes keep the default text and get no icon. The dialog is read on every paint,
 * so changes to its results or exclusions show once the tree repaints.
 */
package com.nj.bugeye.dialogs;

import app.model.IssueChange;

import com.nj.bugeye.Icons;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

@SuppressWarnings("serial")
class BugTreeCellRenderer extends DefaultTreeCellRenderer
{
	BugTreeCellRenderer(CommitDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		if (selected)
			setBackground(Color.orange);
		else
			setBackground(this.dialog.getBackground());
		setOpaque(true);

		// The foreground, icon and text are set after this call because the default renderer
		// assigns its own values to them.
		JComponent defComp = (JComponent) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		if (value instanceof IssueChange)
		{
			IssueChange item = (IssueChange) value;
			
			if (this.dialog.getExcluded().contains(item))
				setForeground(Color.gray);
			else
				setForeground(Color.black);
			String result = (String) this.dialog.getResults().get(item);
			if (result == null)
				setIcon(this.dialog.getExcluded().contains(item)?
						Icons.NODE_BOX_DISABLED_ICON
						:Icons.NODE_BOX_ICON);
			else
				setIcon((result.equals("ok"))?
						Icons.NODE_BOX_OK_ICON
						:Icons.NODE_BOX_FAILED_ICON);
			
			setText(item.getId() + ":" + item.getSummary());
		}
		else
			setIcon(null);

		return defComp;
	}

	final CommitDialog dialog;
}
