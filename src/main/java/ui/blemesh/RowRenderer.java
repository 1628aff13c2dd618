/*
 * Table cell renderer that paints unselected rows alternately with rowColors[0] for even rows and
 * rowColors[1] for odd rows. Selected rows keep the selection background set by the superclass.
 */
package ui.blemesh;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// 隔行换色
public class RowRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -3405117963528290937L;

	/**
	 * Needs at least two entries, and only the first two are used.
	 */
	private Color[] rowColors;

	public RowRenderer(Color[] rowColors) {
		this.rowColors = rowColors;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The superclass sets text and the selection colors first, and the background is then
		// overridden.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected) {
			setBackground(rowColors[row % 2]);
		}
		return this;
	}
}
