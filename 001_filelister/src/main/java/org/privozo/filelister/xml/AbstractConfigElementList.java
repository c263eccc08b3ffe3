package org.privozo.filelister.xml;

import java.util.ArrayList;

import org.privozo.filelister.gui.FileListerTableModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This list is the base class for all <br>
 * <b>xml </b> configuration elements like <br>
 * <i> system </i> . It contains a name (the name of the <b> xml </b> node) and
 * methods to retrieve the sub elements of this node. <br>
 * A <i> system </i> element, for example, contains elements like
 * <i> maxfilelisterobjects </i> , <i> loglevel </i> and others.
 */

abstract class AbstractConfigElementList extends ArrayList {

  /**
   * Name of the <b>xml</b> node.
   */

  private String sName;

  /**
   * Implementation of the core setup.
   * 
   * @param element the root element of the <i>xml</i> list.
   * @param applyDefaultSettings indicates whether the default values (defined in
   *          the <b>xml</b>) are to be used.
   */

  AbstractConfigElementList(Element element, boolean applyDefaultSettings) {
    // The node name becomes the prefix of every property name in this list, for example "system"
    // gives "system.loglevel".
    this.sName = element.getNodeName();

    // Every direct child is visited in document order, so list indices follow the order of the
    // elements in the XML.
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      try {
        // Text and comment nodes are not Elements. The failed cast drops them, so only element
        // children become ConfigElements.
        add(new ConfigElement((Element) child, applyDefaultSettings));
      } catch (ClassCastException cce) {

        //  non-element children (text, comments) are skipped
      }
    }
  }

  /**
   * Retrieve the property name of the indicated configuration element.
   * 
   * @param index the index of the retrieved element.
   * @return the name of the property.
   */

  public String getPropertyName(int index) {
    // An index out of range returns null instead of throwing.
    if (index >= 0 && index < size()) {

      return new StringBuffer(sName).append(".")
      .append(((ConfigElement) get(index)).getName())
      .toString();
    } else {
      return null;
    }
  }

  /**
   * Retrieve the value of the indicated configuration element.
   * 
   * @param index the index of the retrieved element.
   * @return the expected return value.
   */

  public Object getPropertyValue(int index) {
    if (index >= 0 && index < size()) {
      return ((ConfigElement) get(index)).getValue();
    } else {
      return null;
    }
  }

  /**
   * Retrieve the value of the indicated configuration element using the name of
   * the element.
   * 
   * @param elementName the name of the searched property value.
   * @return the searched property value.
   */

  public String getPropertyValue(String elementName) {
    // With duplicate element names the first one found wins, both here and in getConfigElement.
    for (int i = 0; i < size(); i++) {
      ConfigElement ce = (ConfigElement) get(i);
      if (ce.getName().equals(elementName)) {
        return ce.getValueString();
      }
    }
    return null;
  }

  /**
   * Retrieve the name of the configuration element (the name of the
   * <b>xml</b>node).
   * 
   * @return the <b>xml</b>node name.
   */

  public String getName() {
    return sName;
  }

  /**
   * Retrieve the element specified by its name. If there is no such element null
   * is returned.
   * 
   * @param elementName the name of the searched element.
   * @return the searched configuration element.
   */

  public ConfigElement getConfigElement(String elementName) {
    for (int i = 0; i < size(); i++) {
      ConfigElement ce = (ConfigElement) get(i);
      if (ce.getName().equals(elementName)) {
        return ce;
      }
    }
    return null;
  }

  /**
   * Set the values of the elements in this configuration tree. This method is
   * called when the values are edited within the setup tool and the protperty
   * file is to be saved.
   * 
   * @param model the model with the chnages.
   */

  public void setValues(FileListerTableModel model) {
    for (int j = 0; j < model.getRowCount(); j++) {
      // Column 0 holds names like "system.loglevel". A row belongs to this list when it starts
      // with the list name, and the name plus the dot is stripped before matching.
      String sPropertyName = (String) model.getValueAt(j, 0);
      if (sPropertyName.startsWith(getName())) {
        sPropertyName = sPropertyName.substring(getName().length() + 1);
        for (int i = 0; i < size(); i++) {
          ConfigElement ce = (ConfigElement) get(i);
          // Every element with the matching name is updated, not only the first.
          if (ce.getName().equals(sPropertyName)) {
            ce.setValue(model.getValueAt(j, 1));
          }
        }
      }
    }
  }

}
