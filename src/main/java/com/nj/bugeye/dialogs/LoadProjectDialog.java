/*
 * Modal dialog for choosing which product's issues are loaded and whether closed issues are
 * included. canClose saves both choices as settings. The static getters read them back with
 * defaults, so other code can use the filter without opening the dialog.
 */
package com.nj.bugeye.dialogs;

import app.sync.BugStorage;
import app.ui.ButtonDialog;
import app.ui.Settings;
import app.ui.TableLayout;

import com.nj.bugeye.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LoadProjectDialog extends ButtonDialog
{
	public LoadProjectDialog()
	{
		super(Icons.TOOL_PROJECT_ICON.getImage(), 0);
		setTitle("Load Project");
		this.productCombo = new JComboBox();
		this.includeClosedBox = new JCheckBox();
		
		productCombo.setEditable(false);

		List products = BugStorage.getInstance().listProductNames();
		// If the storage returns no product list, the constructor ends here and the dialog is
		// never laid out or shown.
		if (products == null)
			return;
		for (Object product : products)
			productCombo.addItem(product);
		// The combo is not editable, so a saved name that is not among the products leaves the
		// first added product selected, and an empty list leaves nothing selected.
		productCombo.setSelectedItem(getDefaultProduct());
		
		includeClosedBox.setSelected(isIncludeClosedDefault());

		productCombo.setMinimumSize(new Dimension(300, productCombo.getPreferredSize().height));

		JPanel setupPanel = new JPanel();
		setupPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 0));
		setupPanel.setLayout(new TableLayout(2, 2, 4, 4, 0, true, false));
		
		setupPanel.add(new JLabel("Product", JLabel.RIGHT));
		setupPanel.add(productCombo);
		
		setupPanel.add(new JLabel("Include Closed", JLabel.RIGHT));
		setupPanel.add(includeClosedBox);

		add(setupPanel, BorderLayout.CENTER);
		pack();
		setModal(true);
		setVisible(true);
	}

	@Override
	public final boolean canClose()
	{
		// Without a product to choose, only Cancel closes the dialog.
		if (productCombo.getSelectedItem() == null)
			return false;
		Settings.setString("BugFilter.Product", productCombo.getSelectedItem().toString());
		Settings.setString("BugFilter.IncludeClosed", Boolean.toString(includeClosedBox.isSelected()));
		return true;
	}
	
	public static final String getDefaultProduct()
	{
		return Settings.getString("BugFilter.Product", "");
	}
	
	public static final boolean isIncludeClosedDefault()
	{
		// parseBoolean gives true only for "true" in any letter case, so an unset key yields true
		// and any other stored text yields false.
		return Boolean.parseBoolean(Settings.getString("BugFilter.IncludeClosed", "true"));
	}

	private JComboBox productCombo;
	private JCheckBox includeClosedBox;
}
