/*
 * Toggles whether a change is left out of the commit when a row of the commit dialog's change tree
 * is double-clicked, then tells the tree model its value changed so the tree can redraw. It reads
 * the tree's current selection, not the clicked point, and toggles the change found under the
 * root.
 */
package com.nj.bugeye.dialogs;

import app.model.IssueChange;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.tree.TreePath;

class ChangeTreeMouseListener implements MouseListener {
	
	final CommitDialog dialog;
	
	ChangeTreeMouseListener(CommitDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void mouseClicked(MouseEvent e) {
		TreePath path = dialog.getChangeTree().getSelectionPath();
		if (e.getClickCount() == 2 && path != null) {
			Object[] pathArray = path.getPath();
			// Index 1 is the change just below the hidden root, so a path holding only the root is
			// ignored.
			if (pathArray.length >= 2) {
				IssueChange bug = (IssueChange) pathArray[1];
				if (dialog.getExcluded().contains(bug)) {
					dialog.getExcluded().remove(bug);
				} else {
					dialog.getExcluded().add(bug);
				}
				dialog.getChangeTree().getModel().valueForPathChanged(null, null);
			}
		}		
	}	
	
	public final void mouseEntered(MouseEvent e) { }

	public final void mouseExited(MouseEvent e) { }

	public final void mousePressed(MouseEvent e) {}

	public final void mouseReleased(MouseEvent e) {}	

}
