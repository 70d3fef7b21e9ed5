/*
 * Exposes the commit dialog's issues as a two-level tree. The model object itself is the root, its
 * children are the dialog's item list, and each issue's children are the entries of that issue's
 * list in the dialog's change-description map. Every query reads the dialog's collections
 * directly, so the model keeps no copy of the tree.
 */
package com.nj.bugeye.dialogs;

import app.model.IssueChange;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class BugTreeModel
	implements TreeModel
{
	BugTreeModel(CommitDialog dialog)
	{
		this.dialog = dialog;
		this.listeners = new ArrayList();
	}

	@Override
	public final void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(l);
	}

	@Override
	public final Object getChild(Object parent, int index)
	{
		if (parent instanceof IssueChange)
			return ((ArrayList) this.dialog.getChangeDescriptions().get(parent)).get(index);
		else
			return this.dialog.getItems().get(index);
	}

	@Override
	public final int getChildCount(Object parent)
	{
		if (parent instanceof IssueChange)
		{
			ArrayList children = (ArrayList) this.dialog.getChangeDescriptions().get(parent);
			// An issue with no map entry reports zero children, so the tree never calls getChild
			// or getIndexOfChild for it.
			if (children == null)
				return 0;
			return children.size();
		}
		else
			return this.dialog.getItems().size();
	}

	@Override
	public final int getIndexOfChild(Object parent, Object child)
	{
		if (parent instanceof IssueChange)
			return ((ArrayList) this.dialog.getChangeDescriptions().get(parent)).indexOf(child);
		else
			return this.dialog.getItems().indexOf(child);
	}

	// The model itself serves as the (hidden) root node.
	@Override
	public final Object getRoot()
	{
		return this;
	}

	@Override
	public final boolean isLeaf(Object node)
	{
		// Only strings are leaves, so an issue without descriptions still shows as an expandable
		// node with nothing under it.
		return node instanceof String;
	}

	@Override
	public final void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(l);
	}

	@Override
	public final void valueForPathChanged(TreePath path, Object newValue)
	{
		// The path and new value are ignored; every listener gets a change event that names only
		// the root.
		TreeModelEvent event = new TreeModelEvent(this, new Object[]
		{
			getRoot()
		});

		for (Iterator iter = this.listeners.iterator(); iter.hasNext();)
		{
			TreeModelListener listener = (TreeModelListener) iter.next();
			listener.treeNodesChanged(event);
		}
	}

	ArrayList listeners;
	final CommitDialog dialog;
}
