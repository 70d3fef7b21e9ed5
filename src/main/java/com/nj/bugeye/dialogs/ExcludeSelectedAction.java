/*
 * Shortcut action tied to one CommitDialog; perform calls the dialog's setSelectionIncluded with
 * false, the counterpart of IncludeSelectedAction.
 */
package com.nj.bugeye.dialogs;

import app.ui.ShortcutAction;

import javax.swing.ImageIcon;

@SuppressWarnings("serial")
class ExcludeSelectedAction extends ShortcutAction
{
	ExcludeSelectedAction(CommitDialog dialog, ImageIcon icon, String name, int keyCode)
	{
		super(icon, name, keyCode);
		this.dialog = dialog;
	}

	@Override
	public final void perform()
	{
		this.dialog.setSelectionIncluded(false);
	}

	final CommitDialog dialog;
}
