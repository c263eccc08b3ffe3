package org.privozo.filelister.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * A <code>TableCellEditor</code> for the JTable in <code>SetupFrame</code>
 *
 */

class FileListerCellEditor extends DefaultCellEditor  {

	/**
	 * Constructor for the <code>TableCellEditor</code>. <p>
	 */

	FileListerCellEditor() {
		super(new JTextField());
		// One click starts editing, where a text-field editor otherwise waits for two.
		setClickCountToStart(1);	//Number of clicks for starting edit mode
	}
}
