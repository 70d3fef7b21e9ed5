/*
 * Runs the main window of a desktop bug-tracking client. The window shows a product's bugs as a
 * tree of version nodes, optional group nodes and bug nodes in a tree table, and sends edits to
 * BugStorage. Startup follows a fixed order: the static initializer starts a splash thread, main
 * sets the locale and look and feel and initialises Settings, and the constructor builds the UI,
 * waits for the splash dialog, hides it and calls connect, which leads to loadProject and then
 * loadBugs. Each edit action collects bug nodes from the selected rows, splits entered times
 * evenly across them, and then calls autoCommit. The static methods that take a BugEye forward to
 * private members, so other classes in the package can reach this window's state.
 */
package com.nj.bugeye;

import com.nj.bugeye.dialogs.CommitDialog;
import com.nj.bugeye.dialogs.ConnectDialog;
import com.nj.bugeye.dialogs.LoadProjectDialog;
import com.nj.bugeye.dialogs.NewItemDialog;
import com.nj.bugeye.dialogs.PreferencesDialog;
import com.nj.bugeye.dialogs.TimeEstimateDialog;

import app.model.BugStatus;
import app.model.Product;
import app.model.Resolution;
import app.model.Severity;
import app.model.Team;
import app.model.User;
import app.model.Version;
import app.model.IssueChange;
import app.model.GroupName;
import app.model2.BugColumn;
import app.model2.DependencyTreeModel;
import app.model2.NodeType;
import app.model2.PlanNode;
import app.model2.VersionState;
import app.render.BarRenderer;
import app.render.IconRenderer;
import app.render.StatusRenderer;
import app.render.TreeNodeRenderer;
import app.sync.BugStorage;
import app.ui.BorderlessScrollPane;
import app.ui.ConfigurableTreeTable;
import app.ui.GradientPanel;
import app.ui.IconButton;
import app.ui.PersistentFrame;
import app.ui.Settings;
import app.ui.SplashDialog;
import app.ui.ToolBar;
import app.xml.XmlDocumentReader;
import app.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXStatusBar;

public class BugEye extends PersistentFrame
	{
	/**
	 * Runs when the class is initialised, before main's body, so the splash can appear while the
	 * window is still being built.
	 */
	static
		{
		Thread runner = new SplashThread();
		// As a daemon, the splash thread never keeps the JVM alive on its own.
		runner.setDaemon(true);
		runner.start();
		}
	
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced only through setEntries.
	 */
	private java.util.List    entries;
	/**
	 * Root is a PlanNode whose children are version nodes; findPath expects groups or bugs under a
	 * version and bugs under a group.
	 */
	private DependencyTreeModel treeModel;
	private ConfigurableTreeTable bugTable;
	/**
	 * Stays null until the first interactive commit that finds changes, and is replaced by a new
	 * dialog on each such commit.
	 */
	private CommitDialog      commitDialog;
	/**
	 * Created empty in the constructor and refilled with the severity actions by each loadBugs.
	 */
	private JMenu                    severityMenu;
	private Font titleFont;
	/**
	 * Holds the frame's own font as read at construction time, handed out through getBoldFont.
	 */
	private Font boldFont;
	/**
	 * Stays null when preferences.xml cannot be read or parsed, and the Settings toolbar button is
	 * then left out.
	 */
	private PreferencesDialog                    preferencesDialog;
	private JLabel statusLabel;
	private JTextField               idField;
	private JProgressBar progressBar;
	private IconButton   chartsButton;
	/**
	 * Volatile so that the constructor's wait loop sees a value written on the splash thread.
	 */
	private static volatile SplashDialog splashDialog;

	/**
	 * main entry point to start the application.
	 */
	public static final void main(String[] args)
		{
		// Any failure here is ignored and the default look and feel stays in place.
		try
			{
			// Forces English formatting of numbers and dates regardless of the host locale.
			Locale.setDefault(Locale.ENGLISH);
			// Matches any os.name that contains "windows" in any letter case.
			if ( System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 )
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}
		catch ( Exception dontCare )
			{
			// doesn't matter
			}
		// Must run before the constructor, which reads Settings through connect,
		// loadBugs and autoCommit.
		Settings.init("nj", "BugEye");
		// Everything else happens inside the constructor, including the connect dialog, before
		// main returns.
		new BugEye();
		}

	/**
	 * creates and shows the main window
	 */
	public BugEye()
		{
		// With MAJOR 1, MINOR 2 and PATCH 3 the window title reads "BugEye V1.2.3".
		super(Icons.APP_ICON.getImage(), "BugEye V" + AppVersion.MAJOR + "." + AppVersion.MINOR + "." + AppVersion.PATCH, "BugEye");
		Container pane = getContentPane();
		boldFont = getFont();
		// Font.decode reads this as Arial, bold, 14 points.
		titleFont = Font.decode("arial-bold-14");
		try
			{
			// The preferences form is defined by the preferences.xml resource next to this class.
			// A parse failure is printed and reported, and construction carries on without the
			// dialog.
			preferencesDialog = new PreferencesDialog(Icons.TOOL_PREFS_ICON.getImage(), "Preferences...", XmlNode.parse(XmlDocumentReader.read(BugEye.class.getResourceAsStream("preferences.xml"))));
			}
		catch ( Exception e )
			{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Preferences Definition is Corrupt!");
			}
		// The table built next shows this model, with its default columns given as one
		// comma-separated string of BugColumn names in display order.
		treeModel = new DependencyTreeModel();
		// Create a ConfigurableTreeTable (a SwingX JXTreeTable) to show the treeModel
		bugTable  = new ConfigurableTreeTable("BugTable", treeModel, BugColumn.Structure.name() + "," + BugColumn.Summary.name() + "," + BugColumn.Action + "," + BugColumn.AssignedTo + "," + BugColumn.TimeSpend + "," + BugColumn.TimeLeft + "," + BugColumn.TimeEstimate
			);
		ToolBar toolbar = new ToolBar(2);
		toolbar.add(new IconButton(Icons.TOOL_CONNECT_ICON, "Connect", "Connect to BugZilla repository", 0, new ConnectAction(this)));
		toolbar.add(new IconButton(Icons.TOOL_PROJECT_ICON, "Open Project", "Open Project", 0, new LoadProjectAction(this)));
		toolbar.add(new IconButton(Icons.TOOL_UPDATE_ICON, "Reload", "Reload data from BugZilla and update view", 0, new ReloadAction(this)));
		toolbar.add(new IconButton(Icons.TOOL_COMMIT_ICON, "Commit", "Commit changes to BugZilla", 0, new CommitAction(this)));
		toolbar.add(new IconButton(Icons.TOOL_FIND_ICON, "Search", "Free text search in bug list.", 0, new FindAction(this)));
		// Kept in a field because getChartsButton hands it out.
		chartsButton = new IconButton(Icons.TOOL_CHART_ICON, "Charts", "Create overview charts from history.", 0, new ChartAction(this));
		toolbar.add(chartsButton);
		toolbar.add(new IconButton(Icons.TOOL_CHANGES_ICON, "Notemaker", "Generate release notes.", 0, new ReleaseNotesAction(this)));
		// Without a parsed preferences definition there is nothing to show, so the button is
		// skipped.
		if ( preferencesDialog != null )
			toolbar.add(new IconButton(Icons.TOOL_PREFS_ICON, "Settings", "Change settings.", 0, new ShowPreferencesAction(this)));
		ToolBar toolbar2 = new ToolBar(4);
		toolbar2.add(new IconButton(Icons.TOOL_SOFTWARE_UPDATE_ICON, "", "Search for Updates!", 0, new OpenWebsiteAction(this)));
		toolbar2.add(new IconButton(Icons.TOOL_INFO_ICON, "", "About!", 0, new AboutAction(this)));
		toolbar2.add(new IconButton(Icons.TOOL_HELP_ICON, "", "Help!", 0, new ShowHelpAction(this)));
		idField = new JTextField();
		// Fixes the width at 100 pixels and keeps the field's natural height.
		idField.setPreferredSize(new Dimension(100, idField.getPreferredSize().height));
		idField.addMouseListener(new IdFieldMouseListener(this));
		// Pressing Enter in the field runs SearchIdAction.
		idField.addActionListener(new SearchIdAction(this));
		statusLabel = new JLabel();
		progressBar = new JProgressBar();
		// Paints the bar's text over the progress fill.
		progressBar.setStringPainted(true);
		// The status bar shows the ID search panel, the progress bar and the status label, in that
		// order.
		JXStatusBar bar = new JXStatusBar();
		JPanel idPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		idPanel.add(new JLabel("ID:"));
		idPanel.add(idField);
		bar.add(idPanel);
		bar.add(progressBar);
		bar.add(statusLabel);
		// Both toolbars are transparent so the gradient panel behind them shows through.
		toolbar.setOpaque(false);
		toolbar2.setOpaque(false);
		// The gradient runs from the content pane's background colour to white.
		JPanel topPanel = new GradientPanel(pane.getBackground(), Color.white, 0);
		topPanel.setLayout(new BorderLayout());
		topPanel.add(BorderLayout.WEST, toolbar);
		topPanel.add(BorderLayout.EAST, toolbar2);
		pane.add(BorderLayout.NORTH, topPanel);
		pane.add(BorderLayout.CENTER, new BorderlessScrollPane(bugTable));
		pane.add(BorderLayout.SOUTH, bar);
		// Left empty here. loadBugs fills it once a product is known, and removes the old items
		// first.
		severityMenu = new JMenu("Severity");
		JPopupMenu popup = new JPopupMenu();
		popup.add(new NewEnhancementAction(this, Icons.NODE_ENHANCEMENT_ICON, "New Enhancement...", KeyEvent.VK_E));
		popup.add(new NewBugAction(this, Icons.NODE_BUG_ICON, "New Bug...", KeyEvent.VK_B));
		popup.add(new NewImpedimentAction(this, Icons.NODE_BLOCKER_ICON, "New Impediment...", KeyEvent.VK_I));
		popup.addSeparator();
		popup.add(new NewVersionAction(this, Icons.NODE_VERSION_ICON, "New Version...", KeyEvent.VK_L));
		popup.add(new NewGroupAction(this, Icons.NODE_GROUP_ICON, "New Group...", KeyEvent.VK_G));
		popup.addSeparator();
		popup.add(new CommitSelectedAction(this, Icons.NODE_COMMIT_ICON, "Commit Selected...", KeyEvent.VK_Y));
		popup.add(new UndoSelectedAction(this, Icons.NODE_UNDO_ICON, "Undo Selected...", KeyEvent.VK_Z));
		popup.addSeparator();
		popup.add(new AddWorkAction(this, Icons.NODE_IN_PROGRESS_ICON, "Add Work...", KeyEvent.VK_W));
		popup.add(new EditCommentAction(this, Icons.NODE_EDIT_ICON, "Edit Comment...", KeyEvent.VK_J));
		popup.addSeparator();
		popup.add(new ResolveAction(this, Icons.NODE_COMPLETE_ICON, "Resolve...", KeyEvent.VK_R));
		popup.add(new RejectAction(this, Icons.NODE_REJECTED_ICON, "Reject...", KeyEvent.VK_X));
		popup.add(new VerifyAction(this, Icons.NODE_VERIFIED_ICON, "Verify...", KeyEvent.VK_V));
		popup.add(new CloseAction(this, Icons.NODE_CLOSED_ICON, "Close...", KeyEvent.VK_Q));
		popup.add(new ReopenAction(this, Icons.NODE_REOPEN_ICON, "Reopen...", KeyEvent.VK_O));
		popup.addSeparator();
		popup.add(new CopyToClipboardAction(this, Icons.NODE_COPY_ICON, "Copy to Clipboard...", KeyEvent.VK_C));
		popup.addSeparator();
		popup.add(severityMenu);
		// Given -1 rather than a key code, unlike the other popup items.
		popup.add(new AssignToAction(this, Icons.NODE_USER_ICON, "Assign To...", -1));
		bugTable.setComponentPopupMenu(popup);
		// Copies each popup item's accelerator onto the table's input and action maps, so the
		// shortcuts work without opening the popup. Only items present at this point are bound.
		// The severity items added later in loadBugs are not covered.
		bindMenuAccelerators(popup, bugTable);
		// With 15 clicks needed to toggle a node, expanding rows by double-click is effectively
		// off, which leaves double-clicks to the mouse listener and editors.
		bugTable.setToggleClickCount(15);
		bugTable.setTreeCellRenderer(new TreeNodeRenderer());
		bugTable.setDragEnabled(true);
		// Drops land between rows, and TreeTransferHandler performs the move.
		bugTable.setDropMode(DropMode.INSERT_ROWS);
		bugTable.setTransferHandler(new TreeTransferHandler());
		bugTable.setSearchable(null);
		// Columns whose class is one of these renderer types get these objects as renderers. Such
		// columns hold the PlanNode itself, which copyToClipboard relies on when it writes them
		// empty.
		bugTable.setDefaultRenderer(IconRenderer.class, new WikiLinkEditor(this, bugTable));
		bugTable.setDefaultRenderer(BarRenderer.class, new EstimateEditor(this, bugTable));
		bugTable.setDefaultRenderer(StatusRenderer.class, new StatusEditor(this, bugTable));
		bugTable.setSelectionBackground(Colors.paleColor);
		bugTable.setSelectionForeground(Color.black);
		bugTable.addHighlighter(new BugRowHighlighter(this));
		bugTable.addMouseListener(new TreeMouseListener(this));
		// Registered before connect so the listener is in place when the first fetch starts.
		BugStorage.getInstance().addListener(new StorageListener(this));
		// The reload runner runs as a daemon so it does not keep the application alive after the
		// window is gone.
		Thread queueRunner = new Thread(new AutoReloadRunner());
		queueRunner.setDaemon(true);
		queueRunner.start();
		// Showing never asks for confirmation; only hiding goes through confirmDiscardChanges.
		setVisible(true);
		// The splash thread may not have made the splash yet.
		while ( splashDialog == null )
			Thread.yield();
		// Hides the splash only after the main window is visible, so the screen never goes blank
		// between the two.
		splashDialog.setVisible(false);
		// Starts the connect, then project and then bug-loading dialog chain from inside the
		// constructor.
		connect();
		}

	// finds the tree path of a bug element
	private TreePath findPath(IssueChange entry)
		{
		// Walks root, then the version whose name equals the entry's target value, then the group
		// named by the entry's group if there is one, then the item equal to the entry. For target
		// "2.0" and group "UI" the result is root/2.0/UI/item.
		PlanNode root = (PlanNode)bugTable.getTreeTableModel().getRoot();
		TreePath path = new TreePath(root);
		for ( PlanNode version : root.getChildren() )
			if ( entry.getTarget().getValue().equals(version.getName()) )
				{
				path = path.pathByAddingChild(version);
				PlanNode compo = version;
				// An empty or missing group means the bug sits directly under its version. If the
				// named group is not found, the version's own children are searched instead.
				if ( entry.getGroup() != null && !entry.getGroup().getValue().equals("") )
					{
					for ( PlanNode o : version.getChildren() )
						if ( o.getName().equals(entry.getGroup().getValue()) )
							{
							compo = o;
							path = path.pathByAddingChild(compo);
							break;
							}
					}
				for ( PlanNode o : compo.getChildren() )
					if ( o.getItem() != null && o.getItem().equals(entry) )
						return path.pathByAddingChild(o);
				}
		// Reached when no version, group or item matches the entry.
		return null;
		}

	@Override
	public final void setVisible(final boolean visible)
		{
		// Hiding or closing is cancelled when the user declines to drop uncommitted changes, and
		// the window then stays visible.
		if ( !visible && !confirmDiscardChanges("exit?", "Exit BugEye?") )
			return;
		super.setVisible(visible);
		}

	private void resolveSelected()
		{
		// The dialog opens with the common comment of the selection, or with none when the
		// comments differ.
		TimeEstimateDialog timeEstimateDialog = new TimeEstimateDialog(true, false, false, true, 0d, 0d, commonComment());
		if ( timeEstimateDialog.showDialog() )
			{
			// The selection is read after the dialog closes. Time spent is split evenly, so 6
			// hours over 3 bugs records 2 hours on each. With no bugs selected the loop does
			// nothing.
			Collection<PlanNode> bugs = getSelectedItems(NodeType.BUG);
			for ( PlanNode elt : bugs )
				elt.resolve(timeEstimateDialog.getTimeSpent() / bugs.size(), timeEstimateDialog.getComment());
			autoCommit();
			}
		}

	/**
	 * An item with a negative id is removed from the tree entirely. Any other item only has
	 * its local state cleared.
	 */
	protected final void undoChanges()
		{
		// A negative id marks an item created locally, as addBug does with -1, which has never
		// been stored.
		if ( JOptionPane.showConfirmDialog(this, "Really undo changes on all selected items?", "Undo Changes...", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION )
			for ( PlanNode elt : getSelectedItems(NodeType.BUG) )
				if ( elt.getItem().getId() < 0 )
					{
					// The path is looked up before the removal, while the node is still in the
					// tree.
					TreePath path = findPath(elt.getItem());
					// The index is taken before removing so the removal event can report the
					// node's former position.
					int index = elt.getParent().getChildren().indexOf(elt);
					elt.getParent().getChildren().remove(index);
					TreeModelEvent event = new TreeModelEvent(bugTable, path.getParentPath(), new int[] {
						index
						}, new Object[] {
							elt
						});
					// The model is not told of the removal through its own methods, so each model
					// listener is notified directly with the parent path, old index and removed
					// node.
					for ( TreeModelListener l : treeModel.getTreeModelListeners() )
						l.treeNodesRemoved(event);
					}
				else
					elt.revert();
		}

	protected final void commitSelected()
		{
		// Sends the selected bugs to storage to be committed. No local state is changed.
		ArrayList<IssueChange> selected = new ArrayList<>();
		for ( PlanNode o : getSelectedItems(NodeType.BUG) )
			selected.add(o.getItem());
		BugStorage.getInstance().commitBugs(selected);
		}

	private void rejectSelected()
		{
		// The dialog's cause and duplicate id are applied unchanged to every selected bug, while
		// time spent is split evenly among them.
		TimeEstimateDialog timeEstimateDialog = new TimeEstimateDialog(true, false, true, true, 0d, 0d, commonComment());
		if ( timeEstimateDialog.showDialog() )
			{
			Collection<PlanNode> bugs = getSelectedItems(NodeType.BUG);
			for ( PlanNode elt : bugs )
				elt.reject(timeEstimateDialog.getTimeSpent() / bugs.size(), timeEstimateDialog.getComment(), timeEstimateDialog.getCause(), timeEstimateDialog.getDuplicateId());
			autoCommit();
			}
		}

	private void editWork()
		{
		// The time-left field starts at the selection's total. Keeping 10 hours over 2 bugs gives
		// each bug 5 hours left, and time spent is divided the same way.
		TimeEstimateDialog timeEstimateDialog = new TimeEstimateDialog(true, true, false, true, 0d, sumTimeLeft(), commonComment());
		if ( timeEstimateDialog.showDialog() )
			{
			Collection<PlanNode> bugs = getSelectedItems(NodeType.BUG);
			for ( PlanNode elt : bugs )
				elt.logWork(timeEstimateDialog.getTimeLeft() / bugs.size(), timeEstimateDialog.getTimeSpent() / bugs.size(), timeEstimateDialog.getComment());
			autoCommit();
			}
		}

	private void editComment()
		{
		String comment = commonComment();
		// Null means the selected bugs have different comments, or that no bug is selected.
		// Confirming overwrites every selected comment, and "(...)" is the starting comment.
		if ( comment == null )
			if ( JOptionPane.showConfirmDialog(this, "Multiple items with different comments selected!\nThis will override existing comments for all selected items.", "Edit Comment", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION )
				return;
			else
				comment = "(...)";
		// Every selected bug gets the same comment text from the dialog.
		TimeEstimateDialog timeEstimateDialog = new TimeEstimateDialog(false, false, false, true, 0d, 0d, comment);
		if ( timeEstimateDialog.showDialog() )
			{
			for ( PlanNode elt : getSelectedItems(NodeType.BUG) )
				elt.setComment(timeEstimateDialog.getComment());
			autoCommit();
			}
		}

	private void verifySelected()
		{
		// Needs no dialog; every selected bug is verified and then auto-committed.
		for ( PlanNode elt : getSelectedItems(NodeType.BUG) )
			elt.verify();
		autoCommit();
		}

	private void closeSelected()
		{
		// Needs no dialog; every selected bug is closed and then auto-committed.
		for ( PlanNode elt : getSelectedItems(NodeType.BUG) )
			elt.close();
		autoCommit();
		}

	private void reopenSelected()
		{
		// The time-left field starts at 1, and the entered value is split evenly among the
		// selected bugs when they are reopened.
		TimeEstimateDialog timeEstimateDialog = new TimeEstimateDialog(false, true, false, true, 0d, 1d, commonComment());
		if ( timeEstimateDialog.showDialog() )
			{
			Collection<PlanNode> bugs = getSelectedItems(NodeType.BUG);
			for ( PlanNode elt : bugs )
				elt.reopen(timeEstimateDialog.getTimeLeft() / bugs.size(), timeEstimateDialog.getComment());
			autoCommit();
			}
		}

	private void setSeverity(final Severity newSeverity)
		{
		// Every selected bug gets the same severity, and no dialog is shown.
		for ( PlanNode elt : getSelectedItems(NodeType.BUG) )
			elt.setSeverity(newSeverity);
		autoCommit();
		}

	private void setAssignee(User assignee)
		{
		// The time-left field starts at the selection's total. Spent and left are both split
		// evenly, and every selected bug gets the same assignee and comment.
		TimeEstimateDialog timeEstimateDialog = new TimeEstimateDialog(true, true, false, true, 0d, sumTimeLeft(), commonComment());
		if ( timeEstimateDialog.showDialog() )
			{
			Collection<PlanNode> bugs = getSelectedItems(NodeType.BUG);
			for ( PlanNode elt : bugs )
				elt.assign(assignee, timeEstimateDialog.getTimeSpent() / bugs.size(), timeEstimateDialog.getTimeLeft() / bugs.size(), timeEstimateDialog.getComment());
			autoCommit();
			}
		}

	private void copyToClipboard()
		{
		// Replaces the system clipboard's contents with plain text.
		final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		final StringBuffer buffer = new StringBuffer();
		// Writes a header line of column names, then one comma-separated line per selected row.
		// Values are written with toString() and are not quoted; renderer columns, which hold the
		// node itself, are written empty.
		for ( TableColumn col : bugTable.getColumns() )
			{
			// The header uses each column's header value, joined by commas. A table with Structure
			// and Summary columns gives the header "Structure,Summary".
			if ( buffer.length() != 0 )
				buffer.append(",");
			buffer.append(col.getHeaderValue().toString());
			}
		buffer.append("\n");
		for ( int row : bugTable.getSelectedRows() )
			{
			for ( int i = 0; i < bugTable.getColumnCount(); i++ )
				{
				Object elt = bugTable.getValueAt(row, i);
				if ( i != 0 )
					buffer.append(",");
				buffer.append(elt instanceof PlanNode ? "" : elt.toString());
				}
			buffer.append("\n");
			}
		clipboard.setContents(new StringSelection(buffer.toString()), null);
		}

	/**
	 * The set removes duplicates, so a bug yielded for several selected rows is counted only once
	 * in the even time splits. The order of the result is not defined.
	 */
	private Collection<PlanNode> getSelectedItems(final NodeType type)
		{
		final HashSet<PlanNode> set = new HashSet<PlanNode>();
		// For each selected row the collector visits that row's node and adds nodes of the
		// requested type to the set.
		TypeFilterCollector support = new TypeFilterCollector(this, type, set);
		for ( int row : bugTable.getSelectedRows() )
			((PlanNode)bugTable.getNodeForRow(row)).accept(support);
		return set;
		}

	private void connect()
		{
		ConnectDialog dialog = new ConnectDialog();
		if ( dialog.showDialog() )
			{
			// Storage is reset only after the user confirms the dialog. Cancelling leaves the
			// current connection and tree unchanged.
			BugStorage.getInstance().reset();
			loadProject();
			}
		}

	// asks the user before uncommitted changes get lost
	private boolean confirmDiscardChanges(final String msg, final String head)
		{
		// Returns true when there is no model, no root or no bug status changed. Otherwise only an
		// explicit Yes allows the discard; No or closing the dialog returns false.
		if ( treeModel != null && treeModel.getRoot() != null && ((PlanNode)treeModel.getRoot()).hasStatusChanges() && JOptionPane.showConfirmDialog(this, "There are uncommitted changes!\nAre you sure you wish to " + msg, head, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION )
			return false;
		// Nothing would be lost, or the user agreed to discard.
		return true;
		}

	private void loadProject()
		{
		// Asks before anything is replaced, even before the project dialog opens.
		if ( !confirmDiscardChanges("load another project?", "Load project?") )
			return;
		LoadProjectDialog dialog = new LoadProjectDialog();
		if ( dialog.showDialog() )
			loadBugs();
		}

	private void loadBugs()
		{
		// The product name comes from the choice saved by LoadProjectDialog, and so does the
		// include-closed flag passed to fetchBugs.
		Product product = BugStorage.getInstance().getProduct(LoadProjectDialog.getDefaultProduct());
		// The team definition file is named by the Team.Settings setting, defaulting to
		// bugeyeteams.xml.
		Team.loadTeams(product, Settings.getString("Team.Settings", "bugeyeteams.xml"));
		// The velocity is taken from all teams of the product before the new fetch, so nothing
		// computed for the previous project carries over.
		treeModel.setTeam(null);
		BugStorage.getInstance().fetchBugs(product, LoadProjectDialog.isIncludeClosedDefault());
		// Clearing first keeps repeated loads from stacking duplicate severity items.
		severityMenu.removeAll();
		severityMenu.add(new EnhancementSeverityAction(this, Icons.NODE_ENHANCEMENT_ICON, Severity.ENHANCEMENT.getValue(), -1));
		severityMenu.add(new NormalSeverityAction(this, Icons.NODE_BUG_ICON, Severity.NORMAL.getValue(), -1));
		severityMenu.add(new BlockerSeverityAction(this, Icons.NODE_BLOCKER_ICON, Severity.BLOCKER.getValue(), -1));
		}

	private void commitChanges(final boolean bulk, final boolean stateOnly)
		{
		// The root is reset before BugCollector walks the whole tree and fills the list with
		// changed items. With stateOnly true the collector is told to consider status changes
		// only.
		ArrayList<IssueChange> list = new ArrayList<IssueChange>();
		((PlanNode)treeModel.getRoot()).reset();
		((PlanNode)treeModel.getRoot()).accept(new BugCollector(this, stateOnly, list));
		// A bulk commit sends the list straight to storage without a dialog, even when the list is
		// empty. An interactive commit opens a new CommitDialog only when there is something to
		// send.
		if ( bulk )
			BugStorage.getInstance().commitBugs(list);
		else if ( list.size() > 0 )
			{
			commitDialog = new CommitDialog(this);
			commitDialog.begin(list);
			}
		else
			JOptionPane.showMessageDialog(this, "No changes to commit!");
		}

	private void addGroup()
		{
		// Nothing happens when no row is selected.
		int row = bugTable.getSelectedRow();
		if ( row >= 0 )
			{
			PlanNode selected = (PlanNode)bugTable.getNodeForRow(row);
			PlanNode parent = selected;
			int position = 0;
			// Climbs to the enclosing version. Position ends as the index of the version's child
			// that contains the selection, or 0 when a version itself is selected. For a bug
			// inside a group at index 1 of its version, position is 1.
			while ( parent.getType() != NodeType.VERSION )
				{
				position = parent.getParent().indexOfChild(parent);
				parent = parent.getParent();
				}
			// A null title means the input dialog was cancelled.
			String title = JOptionPane.showInputDialog(this, "Group Title");
			if ( title != null )
				{
				PlanNode newNode = treeModel.createNode(NodeType.GROUP, title);
				// The new group goes before that child. A selected bug is then moved into the
				// group, and its group is set to the group title.
				parent.insertChild(newNode, position, true);
				if ( selected.getType() == NodeType.BUG )
					{
					// If the bug sat in another group, it is taken out of that group and moved
					// into the new one.
					selected.getParent().removeChild(selected, true);
					newNode.addChild(selected, true);
					selected.setGroup(new GroupName(title));
					}
				}
			}
		}

	private void addVersion()
		{
		// A null label means the input dialog was cancelled.
		String title = JOptionPane.showInputDialog(this, "Version Label");
		if ( title != null )
			{
			PlanNode newNode = treeModel.createNode(NodeType.VERSION, title);
			PlanNode parent = (PlanNode)treeModel.getRoot();
			int index = 0;
			// Inserts before the first version whose target compares greater, which keeps
			// ascending versions in order. With 1.0 and 2.0 present, a new 1.5 goes to index 1.
			for ( PlanNode version : parent.getChildren() )
				if ( version.getTarget().compareValues(newNode.getTarget()) > 0 )
					break;
				else
					++index;
			parent.insertChild(newNode, index, true);
			}
		}

	// the version preceding the current one (the current one if it comes first, else the last one)
	private Version defaultVersion()
		{
		// With versions 1.0, 2.0 (current) and 3.0 the result is 1.0. When none is current the
		// result is 3.0, and an empty root gives null.
		Version previous = null;
		for ( PlanNode node : ((PlanNode)treeModel.getRoot()).getChildren() )
			if ( node.getReleaseStatus() == VersionState.CURRENT )
				return previous == null ? node.getTarget() : previous;
			else
				previous = node.getTarget();
		return previous;
		}

	private void addBug(Severity severity)
		{
		// Stays -1 unless a bug row is selected, in which case the new bug is inserted before that
		// bug; otherwise it is appended to the selected node.
		int insert = -1;
		int row = bugTable.getSelectedRow();
		if ( row >= 0 )
			{
			TreePath path = bugTable.getPathForRow(row);
			PlanNode parent = (PlanNode)path.getLastPathComponent();
			if ( parent.getType() == NodeType.BUG )
				{
				PlanNode selected = parent;
				path = path.getParentPath();
				parent = (PlanNode)path.getLastPathComponent();
				insert = parent.indexOfChild(selected);
				}
			// The owner is the user named by the Storage.UID setting.
			User owner = User.intern(Settings.getString("Storage.UID", "uid"), null);
			Product product = BugStorage.getInstance().getCurrentProduct();
			// Id -1 marks the bug as local and not yet stored, which undoChanges relies on.
			// Target, group and position come from the parent node.
			IssueChange entry = new IssueChange(-1, product, product.firstComponent(), parent.getTarget(), severity, parent.getChildCount(), BugStatus.NEW, Resolution.NONE, defaultVersion(), "", "", owner, User.EMPTY, "", parent.getGroup(), 0d, 0d, 0d);
			NewItemDialog dialog = new NewItemDialog(entry);
			if ( dialog.showDialog() )
				{
				PlanNode node = treeModel.createNode(entry);
				parent = (PlanNode)path.getLastPathComponent();
				path = parent.insertChild(node, insert < 0 ? parent.getChildCount() : insert, true);
				// Expands the parent if needed so the new row can be selected, scrolled into view
				// and edited in column 1.
				if ( !bugTable.isVisible(path) )
					bugTable.expandPath(path.getParentPath());
				row = bugTable.getRowForPath(path);
				bugTable.setRowSelectionInterval(row, row);
				bugTable.scrollRowToVisible(row);
				bugTable.editCellAt(row, 1);
				}
			}
		}

	// binds the menu's accelerators to the given component
	private void bindMenuAccelerators(final MenuElement menu, final JComponent window)
		{
		// Non-item elements such as the popup itself bind nothing, but their children are still
		// visited.
		if ( menu.getComponent() instanceof JMenuItem )
			{
			JMenuItem i = (JMenuItem)menu.getComponent();
			if ( i.getAccelerator() != null )
				{
				// The item's action command is the key that links its keystroke to its action in
				// the two maps.
				window.getInputMap().put(i.getAccelerator(), i.getActionCommand());
				window.getActionMap().put(i.getActionCommand(), i.getAction());
				}
			}
		// recurse
		MenuElement[] elements = menu.getSubElements();
		for ( int i = 0; i < elements.length; i++ )
			bindMenuAccelerators(elements[i], window);
		}

	private String commonComment()
		{
		// Null comments after the first are ignored. If the first bug's comment is null, the next
		// non-null comment becomes the result. Returns null on the first differing comment, and
		// also when no bug is selected.
		String result = null;
		// With comments "a", null and "a" the result is "a". With "a" and "b" it is null.
		for ( PlanNode elt : getSelectedItems(NodeType.BUG) )
			if ( result == null )
				result = elt.getComment();
			else if ( elt.getComment() == null || elt.getComment().equals(result) )
				// continue
				;
			else
				return null;
		return result;
		}

	private double sumTimeLeft()
		{
		// Zero when no bug is selected.
		double sum = 0d;
		for ( PlanNode elt : getSelectedItems(NodeType.BUG) )
			sum += elt.getTimeLeft();
		return sum;
		}

	final void autoCommit()
		{
		// "DISABLED", the default, turns auto-commit off. "STATE" commits status changes only, and
		// any other value commits all changes; both are bulk commits with no dialog.
		String val = Settings.getString("AutoCommit", "DISABLED");
		if ( val.equals("DISABLED") )
			return;
		commitChanges(true, val.equals("STATE"));
		}

	/**
	 * Stores the splash dialog in the volatile field that the constructor polls before hiding it.
	 */
	static final void setSplashDialog(final SplashDialog freshSplash)
		{
		splashDialog = freshSplash;
		}

	static final SplashDialog getSplashDialog()
		{
		return splashDialog;
		}

	/**
	 * The static methods from here on take the window explicitly and forward to its private
	 * members or return its fields, without further logic.
	 */
	static final void connect(final BugEye parent)
		{
		parent.connect();
		}

	static final void loadProject(final BugEye parent)
		{
		parent.loadProject();
		}

	static final boolean confirmDiscardChanges(final BugEye parent, final String msg, final String head)
		{
		return parent.confirmDiscardChanges(msg, head);
		}

	static final void loadBugs(final BugEye parent)
		{
		parent.loadBugs();
		}

	static final void commitChanges(final BugEye parent, final boolean bulk, final boolean stateOnly)
		{
		parent.commitChanges(bulk, stateOnly);
		}

	/**
	 * Returns the table itself, not a copy.
	 */
	static final ConfigurableTreeTable getBugTable(BugEye parent)
		{
		return parent.bugTable;
		}

	static final IconButton getChartsButton(BugEye parent)
		{
		return parent.chartsButton;
		}

	/**
	 * Returns the deduplicated set built by the instance method, as a raw Collection.
	 */
	static final Collection getSelectedItems(BugEye parent, NodeType nodeType)
		{
		return parent.getSelectedItems(nodeType);
		}

	static final JProgressBar getProgressBar(BugEye parent)
		{
		return parent.progressBar;
		}

	/**
	 * May return null when the preferences definition could not be read.
	 */
	static final PreferencesDialog getPreferencesDialog(BugEye parent)
		{
		return parent.preferencesDialog;
		}

	static final JTextField getIdField(BugEye parent)
		{
		return parent.idField;
		}

	static final DependencyTreeModel getTreeModel(BugEye parent)
		{
		return parent.treeModel;
		}

	static final void addBug(BugEye parent, Severity value)
		{
		parent.addBug(value);
		}

	static final void addVersion(BugEye parent)
		{
		parent.addVersion();
		}

	static final void addGroup(BugEye parent)
		{
		parent.addGroup();
		}

	static final void editWork(BugEye parent)
		{
		parent.editWork();
		}

	static final void editComment(BugEye parent)
		{
		parent.editComment();
		}

	static final void resolveSelected(BugEye parent)
		{
		parent.resolveSelected();
		}

	static final void rejectSelected(BugEye parent)
		{
		parent.rejectSelected();
		}

	static final void verifySelected(BugEye parent)
		{
		parent.verifySelected();
		}

	static final void closeSelected(BugEye parent)
		{
		parent.closeSelected();
		}

	static final void reopenSelected(BugEye parent)
		{
		parent.reopenSelected();
		}

	static final void copyToClipboard(BugEye parent)
		{
		parent.copyToClipboard();
		}

	static final void setAssignee(BugEye parent, User value)
		{
		parent.setAssignee(value);
		}

	static final Font getTitleFont(BugEye parent)
		{
		return parent.titleFont;
		}

	static final Font getBoldFont(BugEye parent)
		{
		return parent.boldFont;
		}

	/**
	 * Replaces the window's raw entries list with the given one.
	 */
	static final void setEntries(BugEye parent, java.util.List value)
		{
		parent.entries = value;
		}

	/**
	 * Returns null when the entry has no node in the current tree.
	 */
	static final TreePath findPath(BugEye parent, IssueChange entry)
		{
		return parent.findPath(entry);
		}

	static final JLabel getStatusLabel(BugEye parent)
		{
		return parent.statusLabel;
		}

	/**
	 * Null until an interactive commit has found changes. After that it returns the dialog from
	 * the latest such commit.
	 */
	static final CommitDialog getCommitDialog(BugEye parent)
		{
		return parent.commitDialog;
		}

	/**
	 * Applies the severity to every selected bug and then runs autoCommit.
	 */
	static final void setSeverity(BugEye parent, Severity value)
		{
		parent.setSeverity(value);
		}
	}
