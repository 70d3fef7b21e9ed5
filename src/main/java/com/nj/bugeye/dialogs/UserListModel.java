/*
 * Presents a UserSelectDialog's users list as a Swing list model, reading the list on every call
 * and showing each User's getValue() result.
 */
package com.nj.bugeye.dialogs;

import app.model.User;

import javax.swing.AbstractListModel;

class UserListModel
        extends AbstractListModel {
    final UserSelectDialog dialog;

    UserListModel(UserSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final Object getElementAt(int index) {
        return ((User) this.dialog.users.get(index)).getValue();
    }

    @Override
    public final int getSize() {
        return dialog.users.size();
    }
}
