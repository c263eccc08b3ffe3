package org.privozo.filelister.xml;

import org.w3c.dom.Element;

/**
 * Root element inside the main <b> XML </b> configuration node. Manages the
 * declared index element tree.
 */

public class Index extends AbstractConfigElementList {

  /**
   * Constructor: Initializes the superclass.
   * 
   * @param element main configuration node.
   * @param applyDefaultSettings indicates whether the default values (defined in
   *          the <b>xml</b>) are to be used.
   */

  public Index(Element element, boolean applyDefaultSettings) {
    // All parsing happens in the base class. The element is the index node that the handler looks
    // up by name.
    super(element, applyDefaultSettings);
  }

}
