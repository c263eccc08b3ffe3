/*
 * Tests the Swing setup editor and its table model on a copy of the shipped config in a fresh
 * temporary directory. Frame tests edit and save through the menu and answer the question shown on
 * closing with unsaved edits, running Swing steps on the event thread. Model tests call
 * FileListerTableModel and its XML handler directly to check value correction on save, reloading
 * defaults, rejection of illegal values and the connection tester dialog. Helpers find rows by the
 * name in column 0 and components by a depth-first search.
 */
package org.privozo.filelister.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.privozo.filelister.FileListerException;
import org.privozo.filelister.TestEnvironment;

public class SetupFrameTest extends TestCase
{
	private File root;
	private File confDir;
	private File configFile;

	public SetupFrameTest(String sTestName)
	{
		super(sTestName);
	}

	protected void setUp() throws Exception
	{
		// setUp runs before every test, so each gets its own tree and config, and saves never
		// reach another test.
		root = TestEnvironment.makeDirectory("flsetup");
		confDir = TestEnvironment.writeConfig(new String[]{"virtualroot", root.getPath(), "tablename", "setup_test"});
		configFile = new File(confDir, "filelister.xml");
	}

	public void testEditAndSaveInTheFrame() throws Exception
	{
		SetupFrame frame = new SetupFrame(confDir.getPath());
		try
		{
			Assert.assertTrue(frame.isShowing());
			Assert.assertNotNull("icon", frame.getIconImage());
			final FileListerTable table = (FileListerTable)find(frame.getContentPane(), FileListerTable.class);
			final int iRow = row((FileListerTableModel)table.getModel(), "system.maxfilelisterobjects");
			// Menu items are taken by position: item 0 of the first menu is used as Save, item 2
			// as Load Defaults.
			final JMenuItem jmiSave = frame.getJMenuBar().getMenu(0).getItem(0);
			// a user edits the cell and clicks Save on the event thread
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					table.editCellAt(iRow, 1);
					((JTextComponent)table.getEditorComponent()).setText("1234");
					// stopCellEditing commits the typed text to the model, so the table counts as
					// edited before Save is clicked.
					table.getCellEditor().stopCellEditing();
					Assert.assertTrue(table.isEdited());
					jmiSave.doClick();
				}
			});
			Assert.assertFalse(table.isEdited());
			// The typed 1234 is saved as 1200, and the table then shows the saved value.
			Assert.assertTrue(read().indexOf("default=\"10000\" value=\"1200\"") > 0);
			Assert.assertEquals(new Integer(1200), table.getModel().getValueAt(iRow, 1));
			final JMenuItem jmiLoadDefaults = frame.getJMenuBar().getMenu(0).getItem(2);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					jmiLoadDefaults.doClick();
					jmiSave.doClick();
				}
			});
			// Loading defaults and saving writes the default 10000 back as the value.
			Assert.assertTrue(read().indexOf("default=\"10000\" value=\"10000\"") > 0);
		}
		finally
		{
			frame.dispose();
		}
	}

	public void testClosingWithUnsavedEditsAsks() throws Exception
	{
		final SetupFrame frame = new SetupFrame(confDir.getPath());
		try
		{
			final FileListerTable table = (FileListerTable)find(frame.getContentPane(), FileListerTable.class);
			// closing the window with unsaved edits asks, and No keeps the window
			table.setEdited(true);
			// invokeLater lets the test thread go on to find and answer the question while the
			// closing event is handled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				}
			});
			// Waits up to 100 × 100 ms for the question window to show.
			for(int i = 0; i < 100 && (frame.getOwnedWindows().length == 0 || !frame.getOwnedWindows()[0].isShowing()); i++)
				Thread.sleep(100);
			final JOptionPane question = (JOptionPane)find((Container)frame.getOwnedWindows()[0], JOptionPane.class);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Setting the option pane's value answers it with No.
					question.setValue(new Integer(JOptionPane.NO_OPTION));
				}
			});
			// The empty task runs only after events already queued, so the frame has handled the
			// answer before the check.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			Assert.assertTrue(frame.isShowing());
		}
		finally
		{
			frame.dispose();
		}
	}

	public void testSaveCorrectsValuesAndDefaultsReload() throws Exception
	{
		FileListerTableModel model = new FileListerTableModel(configFile);
		set(model, "system.maxfilelisterobjects", "250");
		set(model, "directory.virtualroot", root.getPath() + "/.");
		set(model, "zip.creationdirectory", root.getPath());
		model.getXMLHandler().save(model);

		// After saving, 250 reads back as 200, and both paths come back as the plain root path
		// with a trailing slash.
		model.reload(configFile, false);
		Assert.assertEquals(new Integer(200), get(model, "system.maxfilelisterobjects"));
		Assert.assertEquals(root.getPath() + "/", get(model, "directory.virtualroot"));
		Assert.assertEquals(root.getPath() + "/", get(model, "zip.creationdirectory"));

		// Reloading with true gives the default values instead of the saved ones.
		model.reload(configFile, true);
		Assert.assertEquals(new Integer(10000), get(model, "system.maxfilelisterobjects"));
		Assert.assertEquals("/tmp", get(model, "directory.virtualroot"));
		Assert.assertEquals(Boolean.TRUE, get(model, "zip.isallowedtozip"));
	}

	public void testIllegalEditLeavesFileAlone() throws Exception
	{
		// Both saves below must throw, and the file text must then be exactly as before.
		String sBefore = read();
		assertSaveFails(48, "index.aging", "soon");
		assertSaveFails(5, "directory.virtualroot", new File(root, "missing").getPath());
		Assert.assertEquals(sBefore, read());
	}

	public void testConnectionTester() throws Exception
	{
		FileListerTableModel model = new FileListerTableModel(configFile);
		Connection con = TestEnvironment.getConnection();
		con.createStatement().executeUpdate("drop table if exists setup_test");
		// The table is dropped first, so the dialog reports success with the check box clear;
		// after the table is made, the box is ticked.
		Container dialog = test(model);
		Assert.assertTrue(text(dialog).endsWith("Connection successfully established."));
		Assert.assertFalse(((JCheckBox)find(dialog, JCheckBox.class)).isSelected());
		con.createStatement().executeUpdate("create table setup_test (id int)");
		dialog = test(model);
		Assert.assertTrue(((JCheckBox)find(dialog, JCheckBox.class)).isSelected());
		con.createStatement().executeUpdate("drop table setup_test");
		con.close();

		set(model, "jdbc.password", "wrong");
		model.getXMLHandler().save(model);
		dialog = test(new FileListerTableModel(configFile));
		// The report for a failed connection includes the password it used.
		Assert.assertTrue(text(dialog).indexOf("Establishing of connection failed!") > 0);
		Assert.assertTrue(text(dialog).indexOf("Password: wrong") >= 0);
	}

	private Container test(FileListerTableModel model)
	{
		ConnectionTesterDialog dialog = new ConnectionTesterDialog(model.getXMLHandler().getJDBC(),
			new Point(0, 0), new Dimension(550, 450));
		// The dialog is disposed at once; its content pane can still be read for the checks.
		dialog.dispose();
		return dialog.getContentPane();
	}

	private void assertSaveFails(int iCode, String sName, String sValue) throws Exception
	{
		// A new model from the file for each call keeps one illegal value from carrying into the
		// next check.
		FileListerTableModel model = new FileListerTableModel(configFile);
		set(model, sName, sValue);
		try
		{
			model.getXMLHandler().save(model);
			Assert.fail("saved " + sName + " = " + sValue);
		}
		catch(FileListerException fle)
		{
			Assert.assertEquals(new FileListerException(iCode).getMessage(), fle.getMessage());
		}
	}

	private String read() throws Exception
	{
		return new String(Files.readAllBytes(configFile.toPath()), "UTF-8");
	}

	private static int row(FileListerTableModel model, String sName)
	{
		for(int i = 0; i < model.getRowCount(); i++)
			if(sName.equals(model.getValueAt(i, 0)))
				return i;
		// A misspelled name fails the test here rather than editing the wrong row.
		throw new IllegalArgumentException(sName);
	}

	private static void set(FileListerTableModel model, String sName, String sValue)
	{
		model.setValueAt(sValue, row(model, sName), 1);
	}

	private static Object get(FileListerTableModel model, String sName)
	{
		return model.getValueAt(row(model, sName), 1);
	}

	private static String text(Container dialog)
	{
		return ((JTextArea)find(dialog, JTextArea.class)).getText();
	}

	private static Component find(Container container, Class type)
	{
		for(int i = 0; i < container.getComponentCount(); i++)
		{
			Component c = container.getComponent(i);
			if(type.isInstance(c))
				return c;
			// Searches depth-first in component order; a subtree holding a match is searched a
			// second time to return that match.
			if(c instanceof Container && find((Container)c, type) != null)
				return find((Container)c, type);
		}
		return null;
	}
}
