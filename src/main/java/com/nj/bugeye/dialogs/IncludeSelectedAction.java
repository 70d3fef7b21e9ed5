/*
 * Shortcut action tied to one CommitDialog; perform calls the dialog's setSelectionIncluded with
 * true, the counterpart of ExcludeSelectedAction.
 */
package com.nj.bugeye.dialogs;

import app.ui.ShortcutAction;

import javax.swing.ImageIcon;

@SuppressWarnings("serial")
class IncludeSelectedAction extends ShortcutAction
{
	IncludeSelectedAction(CommitDialog dialog, ImageIcon icon, String name, int keyCode)
	{
		super(icon, name, keyCode);
		this.dialog = dialog;
	}

	@Override
	public final void perform()
	{
		this.dialog.setSelectionIncluded(true);
	}

	final CommitDialog dialog;
}
