package org.privozo.filelister.gui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;

/**
 * The JTable in SetupFrame
 *
 */

public class FileListerTable extends JTable {

	private boolean bIsEdited = false;	//True, if edits in the JTable have been made
	FileListerTextArea jtDescriptions;	//TextArea where the descriptions are placed

	/**
	 * The public constructor <p>
	 *
	 * Constructs a FileListerTable for the FileLister setup tool GUI.
	 *
	 * @param model			The data to show in the JTable
	 * @param jtDescriptions	The TextArea where the properties' descriptions should appear
	 */

	public FileListerTable(final FileListerTableModel model, FileListerTextArea jtDescriptions) {
		setModel(model);
		setBackground(SetupFrame.BGCOLOR_1);
		this.jtDescriptions = jtDescriptions;
		this.jtDescriptions.setDescriptions(model.getXMLHandler().getDescriptions());

		getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	//Always select only one line
		getColumnModel().setColumnSelectionAllowed(false);	//Allows selection of a row only
		tableHeader.setReorderingAllowed(false);	//Header cannot be re-ordered
		tableHeader.setFont(SetupFrame.FONT_BOLD);

		this.addMouseListener(new MouseAdapter() {	//Switches the checkboxes on/off when clicked

			public void mouseClicked(MouseEvent e) {
				int iRow = getRowAtPoint(e.getPoint());
				int iColumn = getColumnAtPoint(e.getPoint());
				// Every column uses the one FileListerCellRenderer set in reloadRenderer, which is
				// why this cast holds.
				JComponent comp = ((FileListerCellRenderer) getCellRenderer(iRow, iColumn)).getComponentAt(iRow, iColumn);

				// Only a single plain left click toggles a box; a double click or a click with a
				// modifier key changes nothing. The model keeps Boolean cells non-editable, so
				// this is their only way to change. The box is flipped first, and its new state is
				// then copied into the model.
				if (comp instanceof JCheckBox && e.getClickCount() == 1 && e.getModifiers() == java.awt.event.InputEvent.BUTTON1_MASK) {
					JCheckBox checkbox = (JCheckBox) comp;
					checkbox.setSelected(! checkbox.isSelected());
					getModel().setValueAt(new Boolean(checkbox.isSelected()), iRow, iColumn);
					setEdited(true);
					e.consume();
				}
			}

		});

		this.addMouseMotionListener(new MouseMotionAdapter() {	//Shows the description of the row under the mouse

			public void mouseMoved(MouseEvent e) {
				FileListerTable.this.jtDescriptions.setDescription(getRowAtPoint(e.getPoint()));
			}

		});

		// This has to come after setModel, because the renderer sizes itself from the model.
		reloadRenderer();	//Re-loads the TableCellRenderers

		setCellEditor(new FileListerCellEditor());	//Sets the TableCellEditor
	}

	/**
	 * Ends the editing in a cell and indicates any changes have been applied <p>
	 */

	public void editingStopped(ChangeEvent e) {
		super.editingStopped(e);
		((FileListerCellRenderer) getCellRenderer(0,1)).updateValueComponents();
		setEdited(true);
	}

	/**
	 * Returns true, if any changes have been recognized in <code>FileListerTable</code> <p>
	 */

	public boolean isEdited() { return bIsEdited; }

	/**
	 * The method to indicate whether <code>FileListerTable</code> has been edited.
	 *
	 * @param bIsEdited	The new edit state
	 */

	public void setEdited(boolean bIsEdited) { this.bIsEdited = bIsEdited; }

	/**
	 * Re-loads and renders the JComponents for the TableCellRenderer
	 */

	public void reloadRenderer() {
		// A fresh renderer is built so its component array matches the model's current size. One
		// instance serves every column.
		FileListerCellRenderer renderer = new FileListerCellRenderer((FileListerTableModel) getModel());
		for(int i = 0; i < this.getColumnCount(); i++)
			getColumn(getColumnName(i)).setCellRenderer(renderer);
	}

	/**
	 * The method to get the row number for a particular point <p>
	 *
	 * <code>-1</code> is returned, if the point is outside the components' range.
	 *
	 * @param p	The point that is to be tested for
	 */

	final int getRowAtPoint(Point p) {
		// The row is found by dividing by a fixed row height. For example, 40 px below the top
		// with 16 px rows gives row 2. The point is in the table's own coordinates, so scrolling
		// is already counted in it.
		int iRelY = p.y;
		if (iRelY < 0 || iRelY >= getHeight())
			return -1;
		else
			return iRelY/getRowHeight();
	}

	/**
	 * The method to get the column that a particular point is in <p>
	 *
	 * @param p	The point that is to be tested for
	 */

	final int getColumnAtPoint(Point p) {
		return getColumnModel().getColumnIndexAtX(p.x);
	}

}
