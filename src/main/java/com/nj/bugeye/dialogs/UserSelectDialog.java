/*
 * Shows a modal list of the current product's sorted members and returns the one picked.
 * selectUser builds a fresh dialog, shows it, and waits until it is hidden, then reads the list
 * selection. It looks that index up in users, so the list must show users in the same order. The
 * window size is restored when the dialog is shown and saved when it is hidden.
 */
package com.nj.bugeye.dialogs;

import app.model.User;
import app.sync.BugStorage;
import app.ui.BorderlessScrollPane;
import app.ui.ButtonDialog;
import app.ui.Settings;

import com.nj.bugeye.Icons;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JList;

public class UserSelectDialog extends ButtonDialog {
				
	JList userList;
	List users;
	
	public UserSelectDialog() {
		super(Icons.NODE_USER_ICON.getImage(), 2);
		setTitle("Select User");	
		BugStorage bugStorage = BugStorage.getInstance();
		users = bugStorage.getCurrentProduct().getSortedMembers();
		userList = new JList(new UserListModel(this));
		userList.setOpaque(false);		
		userList.addMouseListener(new UserListMouseListener(this));
		BorderlessScrollPane changeScroll = new BorderlessScrollPane(userList);				
		changeScroll.setBorder(BorderFactory.createTitledBorder("Users"));
		setLayout(new BorderLayout());
		userList.setBackground(changeScroll.getBackground());
		add(BorderLayout.CENTER, changeScroll);		
		// Modal, so setVisible(true) in selectUser blocks until the dialog is hidden, and the
		// selection is read only afterwards.
		setModal(true);
	}
	
	@Override
	public final boolean canClose() {
		return true;
	}
	
	@Override
	public final void setVisible(boolean visible) {
		if (visible) {
			setSize(Settings.getInt("UserSelectDialog.Width", 400), Settings.getInt("UserSelectDialog.Height", 500));
			super.setVisible(visible);
		} else {
			Settings.setInt("UserSelectDialog.Width", getWidth());
			Settings.setInt("UserSelectDialog.Height", getHeight());			
			super.setVisible(visible);
		}
	}
		
	public static final User selectUser() {
		UserSelectDialog instance = new UserSelectDialog();
		instance.setVisible(true);
		User user = null;
		int index = instance.userList.getSelectedIndex();
		// getSelectedIndex returns -1 when nothing is selected, so selectUser then returns null.
		if (index >= 0) {
			user = (User) instance.users.get(index);
		}
		return user;
 	}

} // UserSelectDialog
