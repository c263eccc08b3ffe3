package org.privozo.filelister.gui;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.privozo.filelister.FileListerException;
import org.privozo.filelister.xml.FileListerXMLHandler;
import org.privozo.util.ImageUtils;
import org.privozo.util.StringUtils;
import org.xml.sax.SAXException;

/**
 * This class is responsible to display the FileLister configuration. It
 * initializes the model of the configuration and displays it using a JTable. It
 * also handles user actions, thus allowing the user to view, modify and save
 * the current configuration and to test the database connection.
 */
public class SetupFrame extends JFrame {

  /**
   * Background 1 color.
   */

  public static final Color BGCOLOR_1 = new Color(240, 240, 240);

  /**
   * Background 2 color.
   */

  public static final Color BGCOLOR_2 = new Color(230, 230, 230);

  /**
   * Font plain instance.
   */

  public static final Font FONT_PLAIN = new Font("Arial", Font.PLAIN, 12);

  /**
   * Font bold instance.
   */

  public static final Font FONT_BOLD = new Font("Dialog", Font.BOLD, 12);

  /**
   * Save menu item label.
   */

  private static final String SAVE = "Save";

  /**
   * "Save anyway" label.
   */

  private static final String SAVEANYWAY = "Save anyway";

  /**
   * Restore menu item label.
   */

  private static final String RESTORE = "Restore";

  /**
   * Load defaults menu item label.
   */

  private static final String LOADDEFAULTS = "Load Defaults";

  /**
   * Exit menu item label.
   */

  private static final String EXIT = "Exit";

  /**
   * Connection test menu item label.
   */

  private static final String TESTCONNECTION = "Test Connection";

  /**
   * Main menubar.
   */

  private JMenuBar jmbMenubar = new JMenuBar();

  /**
   * Menu for save, restore, default load, connection test and exit.
   */

  private JMenu jmActions = new JMenu("Actions");

  /**
   * Menu item to save the current properties.
   */

  private JMenuItem jmiSave = new JMenuItem(SAVE, KeyEvent.VK_S);

  /**
   * Menu item to restore the available properties.
   */

  private JMenuItem jmiRestore = new JMenuItem(RESTORE, KeyEvent.VK_R);

  /**
   * Menu item to load the default properties.
   */

  private JMenuItem jmiLoadDefaults = new JMenuItem(LOADDEFAULTS, KeyEvent.VK_D);

  /**
   * Menu item to test the database connection using the current configuration.
   */

  private JMenuItem jmiConnectionTest = new JMenuItem(TESTCONNECTION, KeyEvent.VK_T);

  /**
   * Menu item to exit the setup.
   */

  private JMenuItem jmiExit = new JMenuItem(EXIT, KeyEvent.VK_E);

  /**
   * JTable for configuration display.
   */

  private FileListerTable jtProperties;

  /**
   * Text area for property description display.
   */

  private FileListerTextArea jtDescriptions;

  /**
   * The model of the current configuration.
   */

  private FileListerTableModel model;

  /**
   * The directory to store the property file.
   */

  private String propertyDir = "../";

  /**
   * The XML property file.
   */

  private File propertyFile;

  /**
   * Class constructor: Initializes the GUI using its superclass and makes the
   * component visible at the end of this method.
   * 
   * @param propertyDir the directory were the configuration file resides.
   */

  public SetupFrame(String propertyDir) {

    // create the property file object for the configuration
    propertyFile = new File(StringUtils.appendFileSeparator(propertyDir, true) + FileListerXMLHandler.CONFIGFILE);

    // load the data which is to be edited, errors are already
    // processed here
    loadPropertyFileAndInitializeModel();

    // initialize frame GUI
    try {
      // The model must be loaded before jbInit, because jbInit builds the FileListerTable from it.
      // A failed load has already ended the application, so jbInit never sees a missing model.
      jbInit();
    } catch (Exception e) {
      // A frame that could not be built can't be used or closed, so the application ends here.
      e.printStackTrace();
      System.exit(1);
    }

    // show the frame
    show();
  }

  /**
   * Entry point for the stand alone setup tool including its look-and-feel.
   * 
   * @param args the argument list.
   */

  public static void main(String[] args) {

    // set the look and feel to Kunststoff, falling back to Metal
    try {
      // Kunststoff is tried first. Metal is used only if Kunststoff reports itself unsupported,
      // and a failure there is just printed.
      UIManager.setLookAndFeel(new KunststoffLookAndFeel());
    } catch (UnsupportedLookAndFeelException ulfe) {
      try {
        UIManager.setLookAndFeel(new MetalLookAndFeel());
      } catch (UnsupportedLookAndFeelException ulfe2) {
        ulfe2.printStackTrace();
      }
    }

    // set the property directory
    String propertyDir = "../WEB-INF";
    // The first command line argument, if given, replaces the default directory "../WEB-INF".
    // Further arguments are ignored.
    if (args != null && args.length > 0) {
      propertyDir = args[0];
    }

    // create the setup frame
    new SetupFrame(propertyDir);
  }

  /**
   * Initialize the component: GUI and functionality.
   * 
   * @exception Exception exception within the initialization process.
   */

  private void jbInit() throws Exception {

    // set frame features
    setIconImage(ImageUtils.getImageFromFileOrFromJar(
        this.getClass(), "./filelister-0.5.jar", "setupgui.gif"));
    // The frame has a fixed 550 x 450 size at (150, 100) and cannot be resized.
    setBackground(BGCOLOR_2);
    setResizable(false);
    setSize(550, 450);
    setLocation(150, 100);
    setTitle("FileLister v0.5: Configuration Window");
    // Closing the window goes through closeApplication, so the same unsaved-change prompt applies
    // as for the Exit menu item, and answering No keeps the window open.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {

                        /**
                         * Invoked when the window is being closed.
                         */

                        public void windowClosing(WindowEvent we) {

                          // close application
                          closeApplication();
                        }
                      });
    // The menu bar is attached before it is filled. The order of the items below sets their order
    // in the Actions menu, with separators around Test Connection.
    setJMenuBar(jmbMenubar);

    // add menu to menu bar
    jmbMenubar.add(jmActions);

    // add menu items to menu
    jmActions.add(jmiSave);
    jmActions.add(jmiRestore);
    jmActions.add(jmiLoadDefaults);
    jmActions.addSeparator();
    jmActions.add(jmiConnectionTest);
    jmActions.addSeparator();
    jmActions.add(jmiExit);

    // set menubar and menu mnemonics
    jmActions.setMnemonic('A');

    // set the menu action methods
    jmiSave.addActionListener(new ActionListener() {

                                /**
                                 * This method gets invoked, from the first menu.
                                 * 
                                 * @param ae an ActionEvent to store the
                                 *             property as a XML file.
                                 */

                                public void actionPerformed(ActionEvent ae) {

                                  // Nothing is written unless the table reports an edit. After a
                                  // successful save the edited flag is cleared first. The model is
                                  // then reloaded from the file, so the table shows the values as
                                  // adjusted by the checks in save.
                                  try {

                                    // activate stored changes from edit
                                    jtProperties.editingCanceled(new ChangeEvent(this));

                                    // check if the content is changed before
                                    // trying to save
                                    if (jtProperties.isEdited()) {

                                      // save the current configuration into
                                      // the XML file
                                      model.getXMLHandler().save(model);

                                      // set the 'edited' flag to 'false'
                                      jtProperties.setEdited(false);

                                      // reload the configuration file
                                      reloadConfigFile(false);
                                    }
                                  } catch (IOException ioe) {
                                    // An i/o error during save is not fatal (exit is false). The
                                    // edited flag stays set, so the user can retry or exit with
                                    // the warning.
                                    showErrorMessage(new StringBuffer(
                                                         "Couldn't save the configuration due to an unexpected i/o error:\n")
                                    .append(ioe.getMessage())
                                    .toString(), false);
                                  } catch (FileListerException fle) {
                                    // The root cause message, if there is one, is added on its own
                                    // line below the main message.
                                    showErrorMessage(new StringBuffer(
                                                         "Couldn't save the configuration due to an illegal change in the configuration:\n")
                                    .append(fle.getMessage())
                                    .append(fle.getRootCause() != null
                                            ? new StringBuffer("\n")
                                            .append(fle.getRootCause().getMessage())
                                            .toString()
                                            : "")
                                    .toString(), false);
                                  }
                                }
                              });

    // Ctrl+S triggers Save.
    jmiSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
    jmiRestore.addActionListener(new ActionListener() {

                                   /**
                                    * This method gets invoked, from the first menu.
                                    * 
                                    * @param ae an ActionEvent to restore the
                                    *             most recently saved
                                    *             configuration.
                                    */

                                   public void actionPerformed(ActionEvent ae) {

                                     // reload the configuration file
                                     reloadConfigFile(false);
                                   }
                                 });

    // Ctrl+R triggers Restore, which rereads the saved file and discards unsaved table edits.
    jmiRestore.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
    jmiLoadDefaults.addActionListener(new ActionListener() {

                                        /**
                                         * This method gets invoked, from the
                                         * first menu.
                                         * 
                                         * @param ae an ActionEvent to load
                                         *             the default configuration.
                                         */

                                        public void actionPerformed(ActionEvent ae) {

                                          // reload the configuration file with
                                          // the default values, and mark the table
                                          // edited so that Save writes them
                                          reloadConfigFile(true);
                                          jtProperties.setEdited(true);
                                        }
                                      });

    // Ctrl+D triggers Load Defaults, which fills the table from the default attributes instead of
    // the value attributes.
    jmiLoadDefaults.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
    jmiConnectionTest.addActionListener(new ActionListener() {

                                          /**
                                           * This method gets invoked, from the
                                           * first menu.
                                           * 
                                           * @param ae an ActionEvent to open
                                           *             the connection tester
                                           *             dialog to test the
                                           *             database settings.
                                           */

                                          public void actionPerformed(ActionEvent ae) {

                                            // check if the content is changed
                                            // before trying to open the
                                            // connection tester dialog
                                            if (jtProperties.isEdited()) {
                                              // The dialog gets the JDBC list from the handler.
                                              // The shown code updates that list only on save or
                                              // reload, so unsaved table edits would not be what
                                              // gets tested.
                                              JOptionPane
                                                  .showMessageDialog(SetupFrame.this,
                                                                     "Please save the configuration prior to \nrunning the connection test!",
                                                                     "Configuration unsaved",
                                                                     JOptionPane.INFORMATION_MESSAGE);
                                            } else {

                                              // create connection tester
                                              // dialog and display it
                                              ConnectionTesterDialog ctd = new ConnectionTesterDialog(model.getXMLHandler().getJDBC(),
                                                  getLocation(),
                                                  getSize());
                                              ctd.show();

                                              // set focus to the dialog
                                              ctd.requestFocus();

                                              // cancel any running cell edit
                                              jtProperties
                                                  .editingCanceled(new ChangeEvent(this));
                                            }
                                          }
                                        });

    // Ctrl+T triggers Test Connection.
    jmiConnectionTest.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
    jmiExit.addActionListener(new ActionListener() {

                                /**
                                 * This method gets invoked, from the first menu.
                                 * 
                                 * @param ae ActionEvent to exit the
                                 *             application.
                                 */

                                public void actionPerformed(ActionEvent ae) {

                                  // close application
                                  closeApplication();
                                }
                              });

    // Alt+F4 triggers Exit, so it passes through the same unsaved-change check as closing the
    // window.
    jmiExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));

    // create table for property display
    jtProperties = new FileListerTable(model, jtDescriptions = new FileListerTextArea());

    // The table and the description area share one column. Weights 0.8 and 0.2 give them about 80%
    // and 20% of the height.
    getContentPane().setLayout(new GridBagLayout());
    getContentPane().add(new JScrollPane(jtProperties),
                         new GridBagConstraints(0, 0, 1, 1, 1.0, 0.8, GridBagConstraints.CENTER,
                                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    getContentPane().add(new JScrollPane(jtDescriptions),
                         new GridBagConstraints(0, 1, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER,
                                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Shows an error message dialog and depending on the parameter it closes the
   * application (after the user acknowledges the error).
   * 
   * @param errorMessage error as a string.
   * @param exit indicates if the application is to be closed.
   */

  private void showErrorMessage(String errorMessage, boolean exit) {

    // create and display an error message
    JOptionPane.showMessageDialog(this, errorMessage, "Configuration error", JOptionPane.ERROR_MESSAGE);

    // check if the application is to be closed
    if (exit) {
      // Exit status 1 marks fatal configuration errors. closeApplication uses 0 for a normal exit.
      System.exit(1);
    }
  }

  /**
   * Load the property file used to initialize the table rows and to restore its
   * content.
   */

  private void loadPropertyFileAndInitializeModel() {

    // check if the property file exists
    if (!propertyFile.exists()) {

      // create file chooser to let the user select a property file
      PropertyFileChooser fileChooser = new PropertyFileChooser();

      // show file chooser dialog and retrieve the user's selection
      int selection = fileChooser.showDialog(null, "Select");

      // check if user cancelled the selection
      if (selection == JFileChooser.CANCEL_OPTION) {
        // Cancelling the chooser is fatal, because the setup has nothing to edit. Any other result
        // besides approve keeps the missing path, and loading it below is still attempted.
        showErrorMessage("Setup doesn't work without the config file.\nAction aborted.", true);
      } else if (selection == JFileChooser.APPROVE_OPTION) {
        // The chosen file replaces the default path, and later saves and reloads use it too.
        propertyFile = fileChooser.getSelectedFile();
      }
    }

    // create the model of configuration
    try {
      // Both read and parse failures end the application, because every later action needs a
      // model.
      model = new FileListerTableModel(propertyFile);
    } catch (IOException ioe) {
      showErrorMessage(
          "Unexpected i/o error occurred while reading the file.\n"
          + "Please make sure that it's accessible for the setup process!",
          true);
    } catch (SAXException saxe) {
      showErrorMessage(
          "The config file couldn't be parsed.\n"
          + "Please make sure you use the original config file delivered with the distribution!",
          true);
    }
  }

  /**
   * Reload the initial values of the property table. The parameter determines
   * whether to read the values of from the last saved configuration or whether
   * the default property is to be used.
   * 
   * @param defaults indicates if the defaults are to be used.
   */

  private void reloadConfigFile(boolean defaults) {

    // Unlike save errors, reload errors are fatal: after a failed reload the model's contents can
    // no longer be relied on.
    try {

      // reset the underlying model with the data from the currently stored
      // configuration or with the default values
      model.reload(propertyFile, defaults);
      // The renderer is refreshed after the model is reset so the table shows the reloaded values.
      jtProperties.reloadRenderer();
    } catch (IOException ioe) {
      showErrorMessage(
          "Unexpected i/o error occurred while reloading the file.\n"
          + "Please make sure that it's accessible for the setup process!",
          true);
    } catch (SAXException saxe) {
      showErrorMessage(
          "The config file couldn't be parsed.\n"
          + "Please make sure you use the original config file delivered with the distribution!",
          true);
    }
  }

  /**
   * Close the application. If the configuration was changed and has not been
   * saved yet, a dialog is opened to let the user confirm that the application
   * is to be closed.
   */

  final void closeApplication() {

    // check if the content is changed before trying to close the application
    if (jtProperties.isEdited()) {

      // ask for user feedback
      int userSelection = JOptionPane.showConfirmDialog(this, "The configuration has changed!\n"
                                                        + "Are you sure you want to exit?", "Configuration unsaved", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

      // exit application if the user agreed
      if (userSelection == JOptionPane.YES_OPTION) {
        // Answering No leaves the application running with the unsaved edits kept.
        System.exit(0);
      }
    } else {
      // With no pending edits the application exits at once with status 0, without asking.
      System.exit(0);
    }
  }
}
