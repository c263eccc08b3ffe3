package org.privozo.filelister.gui;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * A <code>TableCellRenderer</code> for the JTable in <code>SetupFrame</code>
 *
 */

class FileListerCellRenderer implements TableCellRenderer  {

	private FileListerTableModel model;		//The model for the JTable
	private EmptyBorder emptyBorder;				//An EmptyBorder that is used multiple times
	/**
	 * The array is sized from the model once, at construction. If the model's row count changes, a
	 * new renderer is needed; FileListerTable.reloadRenderer builds one.
	 */
	private JComponent[][] components;		//The components that are used in the JTable

	/**
	 * Constructor for the <code>TableCellRenderer</code>. <p>
	 *
	 * Initialises and stores the <code>JComponents</code> for later use.
	 *
	 * @param model	The model for the JTable it will be rendered in
	 */

	FileListerCellRenderer(FileListerTableModel model) {
		this.model = model;
		this.components = new JComponent[model.getRowCount()][model.getColumnCount()];

		//Initialise the property name components (left hand JLabels)
		for (int i=0; i<components.length; i++) {
			// Column 0 values must be Strings, because the label casts them.
			components[i][0] = new MyTitleJLabel(this, model.getValueAt(i,0));
		}

		//Initialise the property value components (right hand JLabels, JCheckBoxes)
		updateValueComponents();

		//Initialise the EmptyBorder
		emptyBorder = new EmptyBorder(0,0,0,0);
	}

	/**
	 * The method to get the JComponent for a particular table cell <p>
	 *
	 * @param table		The table that is to be rendered
	 * @param value		The value of the cell
	 * @param bIsSelected	True, if the cell is selected
	 * @param bHasFocus		True, if the cell has the focus
	 * @param iRow			The row of the cell
	 * @param iColumn		The column of the cell
	 */

	public Component getTableCellRendererComponent(JTable table, Object value, boolean bIsSelected, boolean bHasFocus, int iRow, int iColumn) {
		// The stored component for the cell is returned as it is. The passed value, selection and
		// focus are ignored, so what is drawn is whatever updateValueComponents last built.
		return getComponentAt(iRow, iColumn);
	}

	/**
	 * The method to get a particular JComponent for a table cell <p>
	 *
	 * @param iRow		The row of the cell
	 * @param iColumn	The column of the cell
	 */

	JComponent getComponentAt(int iRow, int iColumn) {
		return components[iRow][iColumn];
	}

	/**
	 * The method to update the initialised JComponents <p>
	 */

	void updateValueComponents()	{
		// Only column 1 is rebuilt, and only for rows that existed when the array was made. The
		// value's type picks the component: Boolean becomes a checkbox, Integer a label with its
		// decimal text, and anything else is cast to String.
		for (int i=0; i<this.components.length; i++)	{
			Object oValue = model.getValueAt(i, 1);
			if(oValue instanceof Boolean)
				this.components[i][1] = new MyJCheckBox(this, oValue);
			else if(oValue instanceof Integer)
				this.components[i][1] = new MyIntegerJLabel(this, oValue);
			else
				this.components[i][1] = new MyStringJLabel(this, oValue);
		}
	}

	/**
	 * Returns the width (in pixels) of the longest property name <p>
	 */

	int getMaximumNameSize() {
		int iNextStringWidth;
		int iMaximumNameSize = 0;
		// This needs at least one row. All name labels share the bold font, so the metrics of the
		// first label measure every name.
		FontMetrics fm = components[0][0].getFontMetrics(components[0][0].getFont());

		for (int i=0; i<components.length; i++) {
			iNextStringWidth = fm.stringWidth(((MyTitleJLabel) components[i][0]).getText());
			if (iNextStringWidth > iMaximumNameSize)
				iMaximumNameSize = iNextStringWidth;
		}
		return iMaximumNameSize;
	}

	/**
	 * An extended JCheckBox <p>
	 *
	 * This JCheckBox has a reference to a FileListerCellRenderer,
	 * which is used to render the JCheckBoxes in the JTable.
	 *
	 */

	private static class MyJCheckBox extends JCheckBox {

		final FileListerCellRenderer renderer;	//The renderer it uses

		MyJCheckBox(FileListerCellRenderer renderer, Object booleanObject) {
			// The value must be a Boolean. The box starts without text and checked or unchecked to
			// match it.
			super("", ((Boolean) booleanObject).booleanValue());
			this.renderer = renderer;
			setHorizontalAlignment(SwingConstants.CENTER);
			setBackground(SetupFrame.BGCOLOR_1);
		}
	}

	/**
	 * An extended JLabel <p>
	 *
	 * This JLabel has a reference to a FileListerCellRenderer,
	 * which is used to render the property names in the left column of the JTable.
	 *
	 */

	private static class MyTitleJLabel extends JLabel {

		final FileListerCellRenderer renderer;	//The renderer it uses

		MyTitleJLabel(FileListerCellRenderer renderer, Object stringValue) {
			super((String) stringValue);
			this.renderer = renderer;
			setBackground(SetupFrame.BGCOLOR_1);
			setFont(SetupFrame.FONT_BOLD);
		}
	}

	/**
	 * An extended JLabel <p>
	 *
	 * This JLabel has a reference to a FileListerCellRenderer,
	 * which is used to render String values in the right column of the JTable.
	 *
	 */

	private static class MyStringJLabel extends JLabel {

		final FileListerCellRenderer renderer;	//The renderer it uses

		MyStringJLabel(FileListerCellRenderer renderer, Object stringValue) {
			super((String) stringValue);
			this.renderer = renderer;
			setBackground(SetupFrame.BGCOLOR_1);
			setBorder(renderer.emptyBorder);
			setFont(SetupFrame.FONT_PLAIN);
		}
	}

	/**
	 * An extended JLabel <p>
	 *
	 * This JLabel has a reference to a FileListerCellRenderer,
	 * which is used to render Integer values in the right column of the JTable.
	 *
	 */

	private static class MyIntegerJLabel extends JLabel {

		final FileListerCellRenderer renderer;	//The renderer it uses

		MyIntegerJLabel(FileListerCellRenderer renderer, Object integerValue) {
			super(((Integer) integerValue).toString());
			this.renderer = renderer;
			setBackground(SetupFrame.BGCOLOR_1);
			setBorder(renderer.emptyBorder);
			setFont(SetupFrame.FONT_PLAIN);
		}
	}
}
