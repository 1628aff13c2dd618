/*
 * Draws the result column as the text "成功" in green for true and "失败" in red for false. One text
 * field instance is reused for every cell.
 */
package ui.blecheck;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class ResultColRender extends JTextField implements TableCellRenderer {

	private static final long serialVersionUID = -5099494959845001674L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,  
            int column) {  
		// Unboxes the model's Boolean; a null value would throw here.
		boolean result = (boolean)value;
		
		if(result) {
			setForeground(Color.GREEN);
			setText("成功");
		}else {
			setForeground(Color.RED);
			setText("失败");
		}
        return this;  
	}
	
}
