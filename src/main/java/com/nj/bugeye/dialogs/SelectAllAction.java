/*
 * Shortcut action that selects rows of the commit dialog's change tree from row 0 up to its row
 * count, which counts only viewable rows.
 */
package com.nj.bugeye.dialogs;

import app.ui.ShortcutAction;

import javax.swing.ImageIcon;

@SuppressWarnings("serial")
class SelectAllAction extends ShortcutAction
{
	SelectAllAction(CommitDialog dialog, ImageIcon icon, String name, int keyCode)
	{
		super(icon, name, keyCode);
		this.dialog = dialog;
	}

	@Override
	public final void perform()
	{
		this.dialog.getChangeTree().setSelectionInterval(0, this.dialog.getChangeTree().getRowCount());
	}

	final CommitDialog dialog;
}
