package org.privozo.filelister.xml;

import org.w3c.dom.Element;

/**
 * Root element inside the main <b> XML </b> configuration node. Manages the
 * declared jdbc element tree.
 */

public class JDBC extends AbstractConfigElementList {

  /**
   * Constructor: Initializes the superclass.
   * 
   * @param element main configuration node.
   * @param applyDefaultSettings indicates whether the default values (defined in
   *          the <b>xml</b>) are to be used.
   */

  public JDBC(Element element, boolean applyDefaultSettings) {
    // All parsing happens in the base class. The element is the jdbc node that the handler looks
    // up by name.
    super(element, applyDefaultSettings);
  }

}
