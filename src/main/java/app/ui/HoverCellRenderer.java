package app.ui;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;

/**
 * A table cell renderer that splits a cell into parts and tracks the part
 * under the mouse
 * <p>
 */
public abstract class HoverCellRenderer extends
		javax.swing.table.DefaultTableCellRenderer implements MouseListener,
		MouseMotionListener
{
	/** The data value of the cell */
	private Object value;

	/** The backing table */
	private ConfigurableTreeTable table;

	/** The node of the hovering cell */
	private Object hoveredNode;

	/** The part index within the hovering cell */
	private int hoverIndex;

	/**
	 * Creates a new hover cell renderer to handle the drawing and event
	 * handling of the hover effect
	 */
	public HoverCellRenderer(final ConfigurableTreeTable table)
	{
		super();
		this.table = table;

		// Listens on the whole table, so one renderer tracks the mouse for every cell it renders.
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
	}

	/**
	 * Paint the cell item with all effects
	 */
	@Override
	public final void paint(final Graphics g)
	{
		// The default painting draws background and border only, because the text was cleared in
		// getTableCellRendererComponent.
		super.paint(g);

		// The hover index is passed only when this cell's value is the hovered node itself (by
		// identity), otherwise -1.
		if (this.paintParts(g, this.getSize().width, this.getSize().height,
				this.value, this.value == this.hoveredNode ? this.hoverIndex
						: -1))
		{
			return;
		}

		// Reached only when paintParts declines, and the default content is painted over whatever
		// it drew.
		super.paint(g);
	}

	/**
	 * Gets the number of parts for the specified node
	 * 
	 * @param value
	 *            the node in question
	 * @return the number of parts
	 */
	protected abstract int partCount(final Object value);

	/**
	 * Paint the specified parts of the node
	 * 
	 * @param g
	 *            The Graphics object to paint on
	 * @param width
	 *            the width of the cell
	 * @param height
	 *            the height of the cell
	 * @param value
	 *            the value of the cell
	 * @param hoverIndex
	 *            the hover index for feedback, if any
	 * @return true, if the content was painted by this renderer; otherwise
	 *         the default content is painted again
	 */
	protected abstract boolean paintParts(final Graphics g, int width,
			int height, Object value, final int hoverIndex);

	/**
	 * Selects the specified part of the node
	 * 
	 * @param value
	 *            the node
	 * @param partIndex
	 *            the index of the part
	 */
	protected abstract void selectPart(final Object value,
			final int partIndex);

	/**
	 * Gets the default table cell renderer component to show the data
	 * representation
	 */
	@Override
	public final java.awt.Component getTableCellRendererComponent(
			final JTable table1, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row,
			final int column)
	{
		super.getTableCellRendererComponent(table1, value, isSelected,
				hasFocus, row, column);

		// Text is cleared so the parts drawn in paint are the only content.
		this.setText(null);
		// Kept for paint, since the same component is reused for every cell of this renderer.
		this.value = value;

		return this;
	}

	/**
	 * Updates the hovered node and part index for the specified point and
	 * repaints the table on changes
	 * 
	 * @param p
	 *            the mouse position
	 */
	private void updateHover(final Point p)
	{
		final Object oldHoveredNode = this.hoveredNode;
		final int oldHoverIndex = this.hoverIndex;

		final int row = this.table.rowAtPoint(p);
		final int col = this.table.columnAtPoint(p);

		// Points outside all rows and columns leave the hover state unchanged.
		if (row >= 0 && row < this.table.getRowCount() && col >= 0
				&& col < this.table.getColumnCount())
		{
			// Only columns whose class-default renderer is this instance take part.
			if (this.table.getDefaultRenderer(this.table.getColumnClass(col)) == this)
			{
				this.hoveredNode = this.table.getNodeForRow(row);

				final Rectangle cellRect = this.table.getCellRect(row, col,
						false);
				final Object node = this.table.getNodeForRow(row);

				if (node == null || this.partCount(node) == 0)
				{
					this.hoveredNode = null;
				}
				else
				{
					// The offset's share of the cell width, rounded down: in a 70 pixel cell with
					// 7 parts an offset of 35 gives index 3, and the last pixel the last part.
					this.hoverIndex = (p.x - cellRect.x) * this.partCount(node)
							/ cellRect.width;
				}

				// Repaints only when the node or the index changed, not on every mouse move.
				if (this.hoveredNode != oldHoveredNode
						|| this.hoverIndex != oldHoverIndex)
				{
					this.table.repaint();
				}
			}
			else
			{
				this.hoveredNode = null;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public final void mouseClicked(final MouseEvent e)
	{
		this.updateHover(e.getPoint());

		// Only the first mouse button selects.
		if (this.hoveredNode != null && this.partCount(this.hoveredNode) != 0
				&& e.getButton() == MouseEvent.BUTTON1)
		{
			if (this.hoveredNode != null)
			{
				this.selectPart(this.hoveredNode, this.hoverIndex);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent
	 * )
	 */
	public final void mouseDragged(final MouseEvent e)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public final void mouseMoved(final MouseEvent e)
	{
		this.updateHover(e.getPoint());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public final void mouseEntered(final MouseEvent e)
	{
		this.updateHover(e.getPoint());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public final void mouseExited(final MouseEvent e)
	{
		this.updateHover(e.getPoint());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public final void mousePressed(final MouseEvent e)
	{
		this.updateHover(e.getPoint());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public final void mouseReleased(final MouseEvent e)
	{
		this.updateHover(e.getPoint());
	}
}
