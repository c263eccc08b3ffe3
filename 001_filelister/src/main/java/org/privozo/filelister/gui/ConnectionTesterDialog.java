/*
 * Builds a modal dialog that tests a JDBC connection and reports the result in a read-only text
 * area. The constructor sizes and places the dialog relative to its parent and builds the layout
 * with jbInit. It then does all the database work on the calling thread before returning. It
 * connects with the driver, connection string, user name and password from the settings, then runs
 * the table-listing query from a query builder class named in the settings. A disabled checkbox is
 * ticked if the configured table appears in that query's results, and any exception's message is
 * added to the report.
 */
package org.privozo.filelister.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.privozo.filelister.SQLQueryBuilder;
import org.privozo.filelister.xml.ConfigElement;
import org.privozo.filelister.xml.JDBC;

/**
 * A <code>SetupFrame</code> dialog used to test the JDBC connection
 *
 */

public class ConnectionTesterDialog extends JDialog {
    private JLabel jlTitle = new JLabel();
    private JTextArea jtTestResults = new JTextArea();
    private JCheckBox jcbTableExists = new JCheckBox();

    public ConnectionTesterDialog (JDBC settings, Point parentLocation, Dimension parentSize) {
        //Init GUI
        try {
            // The dialog is smaller than its parent: a parent of 880x600 gives a dialog of
            // 800x400.
            setSize((int) (parentSize.getWidth() / 1.1), (int) (parentSize.getHeight() / 1.5));
            // Offsets follow the parent's size: for 880x600 the dialog starts 200 px right of and
            // 100 px below the parent's top-left corner.
            setLocation(
                    parentLocation.x + (int) (parentSize.getWidth() / 4.4),
                    parentLocation.y + (int) (parentSize.getHeight() / 6));

            // If building the layout fails, the trace is printed and the connection test still
            // runs.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

		//Try to get database connection
        Connection con = null;
        try {		

			//Get settings
			ConfigElement driverclassElement = settings.getConfigElement("driverclass");
			ConfigElement connectionstringElement = settings.getConfigElement("connectionstring");
			ConfigElement usernameElement = settings.getConfigElement("username");
			ConfigElement passwordElement = settings.getConfigElement("password");
			ConfigElement tablenameElement = settings.getConfigElement("tablename");

			// The settings are written first so they stay in the report whichever branch runs
			// later, since both branches append to this text.
			jtTestResults.setText(new StringBuffer(
			        "Driver class: ").append(driverclassElement.getValue()).append("\n").append(
			        "Connection string: ").append(connectionstringElement.getValue()).append("\n").append(
			        "User name: ").append(usernameElement.getValue()).append("\n").append(
			        "Password: ").append(passwordElement.getValue()).append("\n").append(
			        "Table name: ").append(tablenameElement.getValue()).append("\n\n").toString());

            //Try to get connection
			Class.forName((String) driverclassElement.getValue());
			// The driver class is loaded just above, so it can register with DriverManager before
			// this lookup.
			con = DriverManager.getConnection(
                    (String) connectionstringElement.getValue(), (String) usernameElement.getValue(), (String) passwordElement.getValue());
			Statement st = con.createStatement();

            //Try to run ShowTables command
            SQLQueryBuilder queryBuilder = (SQLQueryBuilder) Class.forName((String) settings.getConfigElement("querybuilderclass").getValue()).newInstance();
            // The query builder is created reflectively with its no-argument constructor, so a
            // wrong class name fails here and is reported like a connection failure.
            ResultSet rs = st.executeQuery(queryBuilder.getListAllTablesString((String) tablenameElement.getValue()));

            while (rs.next())   {
                // The match is exact and case-sensitive; a null first column throws and is
                // reported as a failure.
                if (rs.getString(1).equals(tablenameElement.getValue()))    {
                    jcbTableExists.setSelected(true);
                    break;
                }    
            }

            // These closes run only on success; the failure branch closes just the connection.
            rs.close();
            st.close();
            con.close();

			//Connection was established
			jtTestResults.setText(new StringBuffer(jtTestResults.getText()).append(
			        "Connection successfully established.").toString());

        } catch (Exception ex) {
            //Connection failed
            jtTestResults.setText(new StringBuffer(jtTestResults.getText()).append(
			        "Establishing of connection failed!\n\nReason is:\n").append(
			        ex.getMessage()).toString());
            // closing the connection also closes its statement
            try {
                // con is still null if the failure happened before connecting, for example when
                // the driver class cannot be loaded.
                if (con != null) con.close();
            } catch (Exception ex2) {}
        }
    }

    private void jbInit() throws Exception {
        this.setBackground(SetupFrame.BGCOLOR_2);
        this.setModal(true);
        this.setResizable(true);
        this.setTitle("Connection Tester");

        jlTitle.setHorizontalAlignment(SwingConstants.CENTER);
        jlTitle.setText("Test Results:");
        jlTitle.setBackground(SetupFrame.BGCOLOR_2);
        jlTitle.setFont(SetupFrame.FONT_BOLD);

        jtTestResults.setText("");
        jtTestResults.setBackground(SetupFrame.BGCOLOR_1);
        jtTestResults.setFont(SetupFrame.FONT_PLAIN);
        jtTestResults.setEditable(false);

        jcbTableExists.setHorizontalAlignment(SwingConstants.CENTER);
        jcbTableExists.setText("Table exists?");
        jcbTableExists.setBackground(SetupFrame.BGCOLOR_2);
        jcbTableExists.setFont(SetupFrame.FONT_BOLD);
        // Disabled, so the user cannot change it; only the constructor's table check sets it.
        jcbTableExists.setEnabled(false);

        getContentPane().add(jlTitle, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jtTestResults), BorderLayout.CENTER);
        getContentPane().add(jcbTableExists, BorderLayout.SOUTH);

    }
}
