package org.privozo.filelister.gui;

import javax.swing.JTextArea;

/**
 * The <code>JTextArea</code> that contains the property descriptions in <code>SetupFrame</code>
 *
 */
public class FileListerTextArea extends JTextArea {
	/**
	 * The array is indexed by table row. setDescriptions must run before setDescription, and the
	 * index must lie within the array.
	 */
	private String[] sDescriptions;	//The descriptions for the properties

	/**
	 * Constructor for the <code>JTextArea</code> in SetupFrame
	 */

	public FileListerTextArea() {
		setBackground(SetupFrame.BGCOLOR_2);
		setEditable(false);
		setFont(SetupFrame.FONT_PLAIN);
		setText("");
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	/**
	 * Sets the descriptions for the properties in the <code>JTable</code>
	 *
	 * @param sDescriptions	The descriptions for the properties as a <code>String</code> array
	 */

	void setDescriptions(String[] sDescriptions) {
		this.sDescriptions = sDescriptions;
	}

	/**
	 * Sets the description for a specific property <p>
	 *
	 * @param iIndex	The property index to be described
	 */

	void setDescription(int iIndex) {
		this.setText(sDescriptions[iIndex]);
	}

}
