package org.privozo.filelister.xml;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.privozo.filelister.FileListerException;
import org.privozo.filelister.PropertyFileParameters;
import org.privozo.filelister.gui.FileListerTableModel;
import org.privozo.util.xml.XMLDataHandler;
import org.xml.sax.SAXException;

/**
 * Handles the FileLister <b>XML</b> configuration data. Loads the elements
 * into tree elements and manages their persistence.
 */

public class FileListerXMLHandler extends XMLDataHandler {

  /**
   * The currently used configuration file name.
   */

  public static final String CONFIGFILE = "filelister.xml";

  /**
   * The configuration <b>JDBC</b> element.
   */

  private JDBC jdbc;

  /**
   * The configuration <b>Directory</b> element.
   */

  private Directory directory;

  /**
   * The configuration <b>Index</b> element.
   */

  private Index index;

  /**
   * The configuration <b>System</b> element.
   */

  private System system;

  /**
   * The configuration <b>Link</b> element.
   */

  private Link link;

  /**
   * The configuration <b>Zip</b> element.
   */

  private Zip zip;

  /**
   * Constructor: creates the configuration tags.
   * 
   * @param xmlFile <b>XML</b> file.
   * @param applyDefaultSettings indicates whether the default values are to be
   *          used.
   * @throws IOException input/output errors.
   * @throws SAXException parsing errors.
   */

  public FileListerXMLHandler(File xmlFile, boolean applyDefaultSettings)
      throws IOException,
        SAXException {

    // call the superclass
    super(xmlFile);

    // initialize configuration headers
    jdbc = new JDBC(getUniqueElement("jdbc"), applyDefaultSettings);
    // Each list takes the single node with its name. The parse mode in applyDefaultSettings is
    // passed through to every element.
    directory = new Directory(getUniqueElement("directory"), applyDefaultSettings);
    index = new Index(getUniqueElement("index"), applyDefaultSettings);
    system = new System(getUniqueElement("system"), applyDefaultSettings);
    link = new Link(getUniqueElement("link"), applyDefaultSettings);
    zip = new Zip(getUniqueElement("zip"), applyDefaultSettings);
  }

  /**
   * Returns the associated data to the configuration headers.
   * 
   * @return data.
   */

  public Object[][] getData() {
    // There is one row per config element across all six lists. Column 0 is the prefixed name and
    // column 1 is the typed value.
    Object[][] oReturnValue = new Object[getElementCount()][2];
    int iCtr = 0;
    for (int i = 0; i < jdbc.size(); i++) {
      oReturnValue[iCtr][0] = jdbc.getPropertyName(i);
      // The counter advances only after column 1 is filled, so both columns land in the same row.
      oReturnValue[iCtr++][1] = jdbc.getPropertyValue(i);
    }
    for (int i = 0; i < directory.size(); i++) {
      oReturnValue[iCtr][0] = directory.getPropertyName(i);
      oReturnValue[iCtr++][1] = directory.getPropertyValue(i);
    }
    // System comes before index here, unlike in the constructor. getDescriptions uses the same
    // order, so row i and description i refer to the same element.
    for (int i = 0; i < system.size(); i++) {
      oReturnValue[iCtr][0] = system.getPropertyName(i);
      oReturnValue[iCtr++][1] = system.getPropertyValue(i);
    }
    for (int i = 0; i < index.size(); i++) {
      oReturnValue[iCtr][0] = index.getPropertyName(i);
      oReturnValue[iCtr++][1] = index.getPropertyValue(i);
    }
    for (int i = 0; i < link.size(); i++) {
      oReturnValue[iCtr][0] = link.getPropertyName(i);
      oReturnValue[iCtr++][1] = link.getPropertyValue(i);
    }
    for (int i = 0; i < zip.size(); i++) {
      oReturnValue[iCtr][0] = zip.getPropertyName(i);
      oReturnValue[iCtr++][1] = zip.getPropertyValue(i);
    }
    return oReturnValue;
  }

  /**
   * Returns the configuration descriptions.
   * 
   * @return descriptions.
   */

  public String[] getDescriptions() {
    String[] sReturnValue = new String[getElementCount()];
    int iCtr = 0;
    for (int i = 0; i < jdbc.size(); i++) {
      sReturnValue[iCtr++] = formatDescription(((ConfigElement) jdbc.get(i)).getDescription());
    }
    for (int i = 0; i < directory.size(); i++) {
      sReturnValue[iCtr++] = formatDescription(((ConfigElement) directory.get(i)).getDescription());
    }
    // This order must stay identical to getData, or descriptions would be shown for the wrong
    // rows.
    for (int i = 0; i < system.size(); i++) {
      sReturnValue[iCtr++] = formatDescription(((ConfigElement) system.get(i)).getDescription());
    }
    for (int i = 0; i < index.size(); i++) {
      sReturnValue[iCtr++] = formatDescription(((ConfigElement) index.get(i)).getDescription());
    }
    for (int i = 0; i < link.size(); i++) {
      sReturnValue[iCtr++] = formatDescription(((ConfigElement) link.get(i)).getDescription());
    }
    for (int i = 0; i < zip.size(); i++) {
      sReturnValue[iCtr++] = formatDescription(((ConfigElement) zip.get(i)).getDescription());
    }
    return sReturnValue;
  }

  /**
   * Saves the edited data onto <b>XML</b> file.
   * 
   * @param model table model.
   * @throws IOException input/output problems.
   * @throws FileListerException invalid values within the configuration.
   */

  public void save(FileListerTableModel model) throws IOException, FileListerException {

    // The table values are copied into the DOM first. They are then read back through
    // PropertyFileParameters and overwritten with the checked results. The file is written only
    // after all of that. Any failure while copying, such as a number that does not parse, becomes
    // a FileListerException.
    try {
      jdbc.setValues(model);
      directory.setValues(model);
      index.setValues(model);
      system.setValues(model);
      link.setValues(model);
      zip.setValues(model);
    } catch (Throwable t) {
      throw new FileListerException(48, t);
    }

    // read back the properties through the parameter checks
    PropertyFileParameters props = new PropertyFileParameters(this);

    // check the initialconnectionpool size
    jdbc.getConfigElement("initialconnectionpoolsize").setValue(
                                                                new Integer(props
                                                                    .getInitialConnections(false)));

    // check the pooledconnectionincrement size
    jdbc.getConfigElement("pooledconnectionincrement").setValue(
                                                                new Integer(props
                                                                    .getConnectionIncrement(false)));

    // check the virtual root directory
    directory.getConfigElement("virtualroot").setValue(props.getVirtualRootDirectory(false));

    // check the noGoAreas size
    String[] sNoGoAreas = (String[]) props.getNoGoAreas(false).toArray(new String[0]);
    // The checked no-go areas are joined with commas and no trailing comma: ["a","b"] gives "a,b",
    // and an empty list gives "".
    StringBuffer sbNoGoAreas = new StringBuffer();
    for (int j = 0; j < sNoGoAreas.length; j++) {
      sbNoGoAreas.append(sNoGoAreas[j]).append(j < sNoGoAreas.length - 1 ? "," : "");
    }
    directory.getConfigElement("nogoarea").setValue(sbNoGoAreas.toString());

    // check the maximum allowed objects to be sent as objects
    system.getConfigElement("maxfilelisterobjects").setValue(
                                                             new Integer(props
                                                                 .getMaxFileListerObjects(false)));

    // check the maximum allowed index aging value
    index.getConfigElement("aging").setValue(new Integer(props.getIndexAging(false)));

    // check the zip creation directory
    zip.getConfigElement("creationdirectory").setValue(props.getZipCreationDirectory(false));

    // check the maximum allowed package strength
    zip.getConfigElement("packagingstrength").setValue(
                                                       new Integer(props.getZipPackageStrength(false)));

    // update values
    write();
  }

  /**
   * Returns the amount of mapped headers. It is used to size the data and
   * description arrays.
   * 
   * @return the amount of mapped headers.
   */

  private int getElementCount() {
    // This sum sizes the arrays in getData and getDescriptions, so it must cover exactly the lists
    // they iterate.
    return jdbc.size() + directory.size() + index.size() + system.size() + link.size() + zip.size();
  }

  /**
   * Formats the description in order to become a multiline tip text.
   * 
   * @param sXML the description source.
   * @return the formatted description (tip text).
   */

  private String formatDescription(String sXML) {
    StringBuffer sb = new StringBuffer();
    // Each line is trimmed and split on spaces, and runs of spaces collapse to one. An empty
    // description yields "".
    StringTokenizer st = new StringTokenizer(sXML.trim(), "\n");
    String sNextLine = "";
    int iNewLineStart = -1;

    // format the description based on the added spare '\'
    while (st.hasMoreTokens()) {

      // retrieve the next line and beautify its spaces
      sNextLine = st.nextToken().trim();
      // The first backslash in a line becomes a line break. For example, "Max  objects \ per call"
      // gives "Max objects\nper call". Lines without a backslash are joined with spaces.
      StringTokenizer st2 = new StringTokenizer(sNextLine, " ");
      StringBuffer sb2 = new StringBuffer();
      while (st2.hasMoreTokens()) {
        sb2.append(st2.nextToken()).append(" ");
      }
      sNextLine = sb2.toString();

      // search the '\'
      if ((iNewLineStart = sNextLine.indexOf('\\')) >= 0) {

        // append the beginning of the line (until '\')
        sb.append(sNextLine.substring(0, iNewLineStart).trim());

        // append linebreak
        sb.append("\n");

        // append remainder of this line
        sb.append(sNextLine.substring(iNewLineStart + 1).trim());
      } else {

        // append complete line
        sb.append(sNextLine).append(" ");
      }
    }

    return sb.toString();
  }

  /**
   * Retrieves the <b>jdbc</b> configuration header.
   * 
   * @return <b>jdbc</b> configuration header.
   */

  public JDBC getJDBC() {
    return jdbc;
  }

  /**
   * Retrieves the <b>directory</b> configuration header.
   * 
   * @return <b>directory</b> configuration header.
   */

  public Directory getDirectory() {
    return directory;
  }

  /**
   * Retrieves the <b>index</b> configuration header.
   * 
   * @return <b>index</b> configuration header.
   */

  public Index getIndex() {
    return index;
  }

  /**
   * Retrieves the <b>system</b> configuration header.
   * 
   * @return <b>system</b> configuration header.
   */

  public System getSystem() {
    return system;
  }

  /**
   * Retrieves the <b>link</b> configuration header.
   * 
   * @return <b>link</b> configuration header.
   */

  public Link getLink() {
    return link;
  }

  /**
   * Retrieves the <b>zip</b> configuration header.
   * 
   * @return <b>zip</b> configuration header.
   */

  public Zip getZip() {
    return zip;
  }

}
