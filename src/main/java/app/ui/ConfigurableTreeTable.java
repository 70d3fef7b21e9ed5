/*
 * A tree table whose column order, visibility and widths are kept in Settings under keys that
 * start with the table's name. The constructor applies the saved layout, then registers the table
 * with Settings, and saveState writes the layout back. Hover renderers map a mouse row to a tree
 * node through getNodeForRow.
 */
package app.ui;

import java.util.Arrays;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.treetable.TreeTableModel;

public class ConfigurableTreeTable extends JXTreeTable implements
		SettingsAware
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new configurable tree table
	 */
	public ConfigurableTreeTable(final String prefix, final TreeTableModel model, final String defaultColumnOrder)
	{
		super(model);

		this.setBorder(BorderFactory.createEmptyBorder());
		addHighlighter(HighlighterFactory.createAlternateStriping());

		this.setColumnControlVisible(true);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.setHorizontalScrollEnabled(true);
		// The name is the key prefix for every setting, so it must be set before the column
		// settings are loaded.
		this.setName(prefix);

		this.loadColumnSettings(defaultColumnOrder);

		this.setAutoCreateColumnsFromModel(false);
		
		Settings.register(this);
	}

	/**
	 * Load column order and width from the settings
	 */
	public final void loadColumnSettings(final String defaultColumnOrder)
	{
		// For prefix "Tasks" the key is "Tasks.ColumnOrder", a comma-separated list of column
		// identifiers; the default list is used when none is stored.
		final String[] columns = Settings.getString(this.getName() + ".ColumnOrder", defaultColumnOrder).split( //$NON-NLS-1$
				","); //$NON-NLS-1$

		if (columns.length > 0)
		{
			final HashSet<String> visible = new HashSet<String>(Arrays.asList(columns));
			
			this.setColumnSequence(columns);

			for (TableColumn column : this.getColumns())
			{
				final TableColumnExt ext = this.getColumnExt(column.getIdentifier());
				
				// Columns missing from the list are hidden; listed ones take the width stored
				// under "Tasks.Width[id]", or keep their current width.
				if (!visible.contains(column.getIdentifier()))
				{
					ext.setVisible(false);
				}
				else
				{
					ext.setPreferredWidth(Settings.getInt(this.getName() + ".Width[" + column.getIdentifier() + "]", ext.getWidth()));
				}
			}
		}
	}

	/**
	 * Stores the settings for columns
	 */
	public final void saveState()
	{
		final StringBuffer columns = new StringBuffer();

		for (TableColumn column : this.getColumns())
		{
			Settings.setInt(this.getName() + ".Width[" + column.getIdentifier() + "]", column.getWidth());
			
			if (columns.length() > 0)
			{
				columns.append(",");
			}
			// Identifiers are joined in current column order, for example "Name,Status", to match
			// the format loadColumnSettings splits.
			columns.append(column.getIdentifier());
		}
		
		Settings.setString(this.getName() + ".ColumnOrder", columns.toString()); //$NON-NLS-1$
	}
	
	/**
	 * Returns the tree node for the specified row
	 * 
	 * @param row
	 *            the row in question
	 */
	public final Object getNodeForRow(final int row)
	{
		// Callers such as HoverCellRenderer pass a view row from rowAtPoint; a row with no path
		// gives null.
		final TreePath path = this.getPathForRow(this.convertRowIndexToModel(row));
		return path != null ? path.getLastPathComponent() : null;
	}
}
