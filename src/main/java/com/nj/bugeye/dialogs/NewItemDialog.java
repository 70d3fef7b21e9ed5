/*
 * Modal dialog that fills in a new issue's summary, description, component and version. The
 * constructor picks the icon and title from the issue's severity and offers the current product's
 * components and versions in sorted, editable combo boxes preset to the issue's values. It then
 * blocks until the dialog closes. canClose checks the input and only then writes it into the
 * issue, so the caller finds the issue updated once the constructor returns. The window size is
 * kept in settings between uses.
 */
package com.nj.bugeye.dialogs;

import app.model.Component;
import app.model.IssueChange;
import app.model.Severity;
import app.model.Version;
import app.sync.BugStorage;
import app.ui.ButtonDialog;
import app.ui.Settings;
import app.ui.TableLayout;

import com.nj.bugeye.Icons;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NewItemDialog extends ButtonDialog
{
	public NewItemDialog(IssueChange item)
	{
		// Normal severity gets the bug icon, enhancement its own icon, and every other severity
		// the blocker icon.
		super((item.getSeverity() == Severity.NORMAL)?
				Icons.TOOL_BUG_ICON.getImage()
				:(item.getSeverity() == Severity.ENHANCEMENT)?
				Icons.NODE_ENHANCEMENT_ICON.getImage()
				:Icons.NODE_BLOCKER_ICON.getImage(), 0);
		this.issue = item;

		// A severity other than the three tested here leaves the dialog without a title.
		if (item.getSeverity() == Severity.NORMAL)
			setTitle("New Bug Report...");
		else if (item.getSeverity() == Severity.ENHANCEMENT)
			setTitle("New Enhancement...");
		else if (item.getSeverity() == Severity.BLOCKER)
			setTitle("New Empediment...");
		Object[] components = BugStorage.getInstance().getCurrentProduct().getComponents().toArray();
		Object[] versions = BugStorage.getInstance().getCurrentProduct().getVersions().toArray();
		
		// Arrays.sort uses natural ordering, so the components and versions returned must be
		// mutually comparable.
		Arrays.sort(components);
		Arrays.sort(versions);

		this.componentCombo = new JComboBox(components);
		// Each input keeps its own preferred height, while its width may range from 32 to 4096
		// pixels and starts at 300.
		this.componentCombo.setPreferredSize(new Dimension(300, componentCombo.getPreferredSize().height));
		this.componentCombo.setMinimumSize(new Dimension(32, componentCombo.getPreferredSize().height));
		this.componentCombo.setMaximumSize(new Dimension(4096, componentCombo.getPreferredSize().height));
		// Editable, so a name that is not in the list can be typed in; canClose then receives it
		// as a string instead of a Component.
		this.componentCombo.setEditable(true);
		this.componentCombo.setSelectedItem(item.getComponent());
		
		this.versionCombo = new JComboBox(versions);
		this.versionCombo.setPreferredSize(new Dimension(300, versionCombo.getPreferredSize().height));
		this.versionCombo.setMinimumSize(new Dimension(32, versionCombo.getPreferredSize().height));
		this.versionCombo.setMaximumSize(new Dimension(4096, versionCombo.getPreferredSize().height));
		this.versionCombo.setEditable(true);
		this.versionCombo.setSelectedItem(item.getVersion());
		
		this.summaryField = new JTextField();
		this.summaryField.setPreferredSize(new Dimension(300, summaryField.getPreferredSize().height));
		this.summaryField.setMinimumSize(new Dimension(32, summaryField.getPreferredSize().height));
		this.summaryField.setMaximumSize(new Dimension(4096, summaryField.getPreferredSize().height));

		this.descriptionArea = new JTextArea();
		this.descriptionArea.setLineWrap(true);
		this.descriptionArea.setWrapStyleWord(true);
		this.descriptionArea.setFont(descriptionArea.getFont().deriveFont(12f));

		JScrollPane scroller = new JScrollPane(this.descriptionArea);

		setLayout(new TableLayout(4, 2, 4, 4, 0, true, true));
		add(new JLabel("Summary"));
		add(summaryField);
		add(new JLabel("Component"));
		add(componentCombo);
		add(new JLabel("Version"));
		add(versionCombo);
		JLabel descriptionLabel = new JLabel("Description", JLabel.RIGHT);
		descriptionLabel.setAlignmentY(0f);
		add(descriptionLabel);
		add(scroller);
		
		// pack computes the layout, but the size that setVisible restores from settings replaces
		// the packed size.
		pack();
		
		setModal(true);
		setVisible(true);
	}

	@Override
	public final boolean canClose()
	{
		// Checks run in the order description, summary, component; the first empty one shows a
		// message and leaves the issue unchanged.
		if (this.descriptionArea.getText().trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this, "Please enter a description!");
			return false;
		}

		if (this.summaryField.getText().trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this, "Please enter a summary!");
			return false;
		}
		
		if (this.componentCombo.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, "Please enter a valid component name!");
			return false;
		}
		
		Component component;
		
		// A typed-in name becomes a new component
		if (componentCombo.getSelectedItem() instanceof Component)
		{
			component = (Component) this.componentCombo.getSelectedItem();
		}
		else
		{
			component = new Component(this.componentCombo.getSelectedItem().toString());
		}

		this.issue.setSummary(this.summaryField.getText());
		this.issue.setComment(this.descriptionArea.getText());
		this.issue.setComponent(component);
		// A typed-in name becomes a new version as well
		this.issue.setVersion(this.versionCombo.getSelectedItem() instanceof Version ? (Version) this.versionCombo.getSelectedItem() : new Version(this.versionCombo.getSelectedItem().toString()));

		return true;
	}
	
	@Override
	public final void setVisible(boolean visible)
	{
		if (visible)
			setSize(Settings.getInt("NewBugDialog.Width", 400),
					Settings.getInt("NewBugDialog.Height", 500));
		else
		{
			// Hiding the dialog stores its current size, so the next dialog opens at that size;
			// with nothing stored it opens at 400 by 500.
			Settings.setInt("NewBugDialog.Width", getWidth());
			Settings.setInt("NewBugDialog.Height", getHeight());
		}
		super.setVisible(visible);
	}
	
	private IssueChange issue;
	private JComboBox componentCombo;
	private JComboBox versionCombo;
	private JTextField summaryField;
	private JTextArea descriptionArea;
}
