package com.nj.bugeye.dialogs;

import app.model.IssueChange;
import app.sync.BugStorage;
import app.ui.BorderlessScrollPane;
import app.ui.ButtonDialog;
import app.ui.Settings;

import com.nj.bugeye.Icons;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

public class CommitDialog extends ButtonDialog {

	private JXTree changeTree;
	private HashMap results = new HashMap();
	private CommitState state;
	private ArrayList items;
	private HashSet excluded;
	private HashMap changeDescriptions;

	public CommitDialog(JFrame parent) {
		super(parent, Icons.TOOL_COMMIT_ICON.getImage(), 1);
		setTitle("Commit Changes");
		changeTree = new JXTree();
		changeTree.setOpaque(false);
		changeTree.setRootVisible(false);
		changeTree.setShowsRootHandles(true);
		// A toggle count no user will reach stops double-clicks from expanding or collapsing
		// nodes. Double-clicks then go to ChangeTreeMouseListener, which flips the exclusion
		// instead.
		changeTree.setToggleClickCount(10000);
		changeTree.setCellRenderer(new BugTreeCellRenderer(this));
		changeTree.addMouseListener(new ChangeTreeMouseListener(this));
		
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(new ExcludeSelectedAction(this, Icons.NODE_BOX_DISABLED_ICON, "Exclude selected", -1));
		popupMenu.add(new IncludeSelectedAction(this, Icons.NODE_BOX_ICON, "Include selected", -1));
		popupMenu.addSeparator();
		popupMenu.add(new SelectAllAction(this, null, "Select all", -1));
		changeTree.setComponentPopupMenu(popupMenu);
		
		BorderlessScrollPane changeScroll = new BorderlessScrollPane(changeTree);				
		changeScroll.setBorder(BorderFactory.createTitledBorder("Changes"));
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, changeScroll);
	} // constructor
	
	private void applyExclusion(boolean include) {
		// Nothing is selected: there is nothing to exclude or include.
		if (changeTree.getSelectionPaths() == null) return;
		for(TreePath selectedPath : changeTree.getSelectionPaths()) {
			// Get the selected object.
			Object element = selectedPath.getPathComponent(1);
			if (element instanceof IssueChange) {
				IssueChange selectedChange = (IssueChange) element;
				if (include) {
					excluded.remove(selectedChange);
				} else {
					excluded.add(selectedChange);
				}					
				changeTree.getModel().valueForPathChanged(selectedPath, selectedPath.getLastPathComponent());
			}
		}
	} // applyExclusion
	
	@Override
	public final boolean canClose() {
		/* The first press starts the commit, a press while it is running stops it,
		 * and only once it is stopped may the dialog close.
		 */		
		switch(state) {
			case Init:
				// Get all the non-excluded items.
				ArrayList toCommit = new ArrayList();				
				for(Object item: items) {
					if (!excluded.contains(item)) {
						toCommit.add(item);
					}
				}
				// If there are some commit candidates, set the state to running,
				// and begin the commit.
				if (toCommit.size() > 0) {
					BugStorage.getInstance().commitBugs(toCommit);
					state = CommitState.Running;
					setOkText("Stop");
					return false;
				}
			// When every item is excluded, the Init case falls through to here. The dialog then
			// goes straight to Stopped without committing anything.
			case Running:
				state = CommitState.Stopped;
				setOkText("Close");
				return false;
			case Stopped:
				return true;
			default:
				break;
		}
		return false;
	} 	
	
	@Override
	public final void setVisible(boolean visible) {
		if (visible) {
			setSize(Settings.getInt("UpdateDialog.Width", 400), Settings.getInt("UpdateDialog.Height", 500));
			super.setVisible(visible);
		} else {
			Settings.setInt("UpdateDialog.Width", getWidth());
			Settings.setInt("UpdateDialog.Height", getHeight());			
			// Hiding goes through canClose once the commit has started. While it runs, the first
			// close request only moves Running to Stopped, so a second request is needed to hide
			// the dialog.
			if (state == CommitState.Init || canClose()) super.setVisible(visible);
		}
	} // setVisible
	
	/**
	 * Every item must be an IssueChange. Each item's describeChanges() is captured here as its
	 * state before the commit.
	 */
	public final void begin(ArrayList items) {
		setVisible(true);
		state = CommitState.Init;
		setOkText("Start");
		this.items = items;
		results.clear();
		changeDescriptions = new HashMap();
		for(Object o : items) {
			IssueChange bug = (IssueChange) o;
			changeDescriptions.put(bug, bug.describeChanges());
		}		
		excluded = new HashSet();
		changeTree.setModel(new BugTreeModel(this));		
 	}
	
	public final boolean markItemDone(IssueChange bug, String message) {
		if (message == null) {
			message = "ok";
		}
		results.put(bug, message);
		changeTree.repaint();
		// Counts only non-excluded items. For example, with 5 items and 2 excluded, the commit
		// stops after the 3rd result.
		int toDo = items.size() - excluded.size();
		if (results.size() == toDo || state == CommitState.Stopped) {
			state = CommitState.Stopped;
			setOkText("Close");
		}			
		// False means the commit has ended, either because all results are in or because Stop was
		// pressed.
		return state != CommitState.Stopped;
	}	
	
	// Accessors for the tree model, renderer, listener and actions.
	final HashSet getExcluded() {
		return excluded;
	}
	
	final HashMap getResults() {
		return results;
	}
	
	final JXTree getChangeTree() {
		return changeTree;
	}
	
	final void setSelectionIncluded(boolean include) {
		applyExclusion(include);
	}
	
	final HashMap getChangeDescriptions() {
		return changeDescriptions;
	}
	
	final ArrayList getItems() {
		return items;
	}
	
} // CommitDialog
