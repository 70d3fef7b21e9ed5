/*
 * Modal dialog for the storage connection's URL, user ID and password. The fields start from saved
 * settings, with fixed defaults for unset keys, and canClose writes all three back under the same
 * keys. The dialog is modal and is made visible at the end of the constructor, so construction
 * returns only after the user closes it, and the caller can then read the settings.
 */
package com.nj.bugeye.dialogs;

import app.ui.ButtonDialog;
import app.ui.GradientPanel;
import app.ui.Settings;
import app.ui.TableLayout;

import com.nj.bugeye.Icons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ConnectDialog extends ButtonDialog
{
	public ConnectDialog()
	{
		super(Icons.TOOL_CONNECT_ICON.getImage(), 0);
		setTitle("Connect");
		this.urlField = new JTextField();
		this.userIdField = new JTextField();
		this.passwordField = new JPasswordField();

		this.urlField.setText(Settings.getString("Storage.URL", "http://localhost"));
		this.userIdField.setText(Settings.getString("Storage.UID", "uid"));
		this.passwordField.setText(Settings.getString("Storage.PWD", "pwd"));

		JTabbedPane tabs = new JTabbedPane();
		
		// Gives the URL field at least 300 pixels of width while keeping the height the field asks
		// for.
		this.urlField.setMinimumSize(new Dimension(300, this.urlField.getPreferredSize().height));

		JPanel setupPanel;
		setupPanel = new GradientPanel(Color.white, tabs.getBackground(), 0);
		setupPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 0));
		setupPanel.setLayout(new TableLayout(3, 2, 4, 4, 0, true, false));
		setupPanel.add(new JLabel("URL", JLabel.RIGHT));
		setupPanel.add(this.urlField);
		setupPanel.add(new JLabel("User ID", JLabel.RIGHT));
		setupPanel.add(this.userIdField);
		setupPanel.add(new JLabel("Password", JLabel.RIGHT));
		setupPanel.add(this.passwordField);
		tabs.addTab("BugZilla HTTP", setupPanel);
		
		add(tabs, BorderLayout.NORTH);
		pack();
		setModal(true);
		setVisible(true);
	}
	
	@Override
	public final boolean canClose()
	{
		Settings.setString("Storage.URL" , this.urlField.getText());
		Settings.setString("Storage.UID", this.userIdField.getText());
		// getPassword returns a char array, which is turned into a string here so it can be stored
		// like the other two values.
		Settings.setString("Storage.PWD", new String(this.passwordField.getPassword()));
		return true;
	}

	private JTextField urlField;
	private JTextField userIdField;
	private JPasswordField passwordField;
}
