package com.nj.bugeye.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a user closes the dialog with that user selected.
 */
class UserListMouseListener extends MouseAdapter {

	final UserSelectDialog dialog;

	UserListMouseListener(UserSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// The first click of the double-click has already selected the row.
		if (e.getClickCount() == 2 && dialog.userList.getSelectedIndex() >= 0) {
			dialog.setVisible(false);
		}
	}
}
