package org.privozo.filelister.gui;

import java.io.File;
import java.io.IOException;

import javax.swing.table.DefaultTableModel;

import org.privozo.filelister.xml.FileListerXMLHandler;
import org.xml.sax.SAXException;

/**
 * A <code>TableModel</code> for the JTable in <code>SetupFrame</code>
 *
 */

public class FileListerTableModel extends DefaultTableModel {

	//The names of the columns
	private static final String[] COLUMNNAMES = {"Property names", "Property values"};

	/**
	 * The handler is replaced on every load, so this always belongs to the most recently loaded
	 * file.
	 */
	private FileListerXMLHandler xmlHandler;	//The XML Handler for this Model

	/**
	 * Constructor for the <code>TableModel</code>. <p>
	 */

	public FileListerTableModel(File propertyFile) throws IOException, SAXException {
		super();
		load(propertyFile, false);
	}

	/**
	 * Returns the number of columns in this table model.
	 *
	 * @return Two
	 */

	public int getColumnCount() {
		// The count is fixed at two, whatever data vector was set.
		return COLUMNNAMES.length;
	}

	/**
	 * Returns the name of a specific column in the tableModel.
	 *
	 * @param iColumn	The column which name is asked for
	 * @return The name of a column as specified in <code>COLUMNNAMES</code>
	 */

	public String getColumnName(int iColumn) {
		return COLUMNNAMES[iColumn];
	}

	/**
	 * Specifies whether a specific cell should be editable or not <p>
	 *
	 * All the value cells in the Table are editable, except for those cells
	 * that contain <code>Boolean</code> values (using the JCheckBoxes instead).
	 * The property names are not editable.
	 *
	 * @param iRow		The row of the cell that is to be tested
	 * @param iColumn	The column of the cell that is to be tested
	 * @return True, if a cell is editable; otherwise false.
	 */

	public boolean isCellEditable(int iRow, int iColumn) {
		if (iColumn == 0) {
			return false;
		} else {
			// Editability follows the cell's current value. A Boolean cell is never opened in the
			// editor; FileListerTable toggles it on click instead.
			return this.getValueAt(iRow, iColumn) instanceof Boolean ? false : true;
		}
	}

	/**
	 * Returns the XML Handler that handles the property file
	 */

	public FileListerXMLHandler getXMLHandler()	{
		return xmlHandler;
	}

	/**
	 * Reloads the table model <p>
	 *
	 * Re-reads the property file specified and loads it into the table model.
	 *
	 * @param propertyFile	The property file that is to be loaded
	 * @param bLoadDefaults	True, if default values are loaded for each property
	 */

	public void reload(File propertyFile, boolean bLoadDefaults) throws IOException, SAXException {

		for (int i=0; i < this.getRowCount(); i++) {
			this.removeRow(0);
		}

		// A renderer sized for the old row count does not follow this change.
		// FileListerTable.reloadRenderer builds a matching one.
		load(propertyFile, bLoadDefaults);
		fireTableDataChanged();
	}

	/**
	 * Loads the table model <p>
	 *
	 * Reads the property file specified and loads it into the table model.
	 *
	 * @param propertyFile	The property file that is to be loaded
	 * @param bLoadDefaults	True, if default values are loaded for each property
	 */

	private void load(File propertyFile, boolean bLoadDefaults) throws IOException, SAXException {
		this.xmlHandler = new FileListerXMLHandler(propertyFile, bLoadDefaults);
		// Each row from getData() is expected to hold a property name in column 0 and its value in
		// column 1. The renderer relies on that layout.
		this.setDataVector(xmlHandler.getData(), COLUMNNAMES);
	}
}
