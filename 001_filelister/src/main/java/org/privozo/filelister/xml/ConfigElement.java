package org.privozo.filelister.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class is used to represent a configuration element for FileLister. This
 * element is taken from the corresponding <b>xml </b> tag and contains all
 * settings as defined in the <b> xml </b> data.
 */

public class ConfigElement {

  /**
   * The <b>xml</b> element.
   */

  private Element element;

  /**
   * Name of the element.
   */

  private String name;

  /**
   * Default value.
   */

  private String def;

  /**
   * Current value.
   */

  private Object value;

  /**
   * Description of the element as XML component.
   */

  private String description;

  /**
   * Class of the element.
   */

  private Class clazz;

  /**
   * Constructor: Initializes the settings for this element from the indicated
   * <b>XML</b> element.
   * 
   * @param element XMLelement.
   * @param applyDefaultSettings indicates whether the default values (defined in
   *          the <b>xml</b>) are to be used.
   */

  ConfigElement(Element element, boolean applyDefaultSettings) {

    // assign name, default value and description to the internal attributes
    this.element = element;
    // DOM getAttribute returns "" for a missing attribute, so def is never null.
    this.name = element.getNodeName();
    this.def = element.getAttribute("default");

    // try to find the description within the xml childs
    try {
      // findFirstText returns null when there is no text below the element. The resulting
      // NullPointerException sets the description to "".
      description = findFirstText(element).getData();
    } catch (NullPointerException npe) {
      description = "";
    }

    // trying to get the class instance, falling back to String
    try {
      // A missing class attribute gives "", which Class.forName rejects. Any failure falls back to
      // String.
      clazz = Class.forName(element.getAttribute("class"));
    } catch (Exception ex) {
      clazz = String.class;
    }

    // assign the specified value of this element
    setValue(applyDefaultSettings ? def : element.getAttribute("value"));
  }

  /**
   * Returns the name of the element (<b>xml</b>).
   * 
   * @return the <b>xml</b>node name.
   */

  public String getName() {
    return name;
  }

  /**
   * Returns the current value.
   * 
   * @return current value of the element.
   */

  public Object getValue() {
    return value;
  }

  /**
   * Returns the current value as a <b>String</b>.
   * 
   * @return current value of the element.
   */

  public String getValueString() {
    return toString(value);
  }

  /**
   * Sets the value for the <b>xml</b> element expected to be a header.
   * 
   * @param oValue the <b>xml</b> header value to be set.
   */

  public void setValue(Object oValue) {
    // The value is first written to the DOM attribute, so a later write() persists it. It is then
    // parsed back from the attribute, so the stored value always has the element's class. For
    // example, "5" on an Integer element becomes Integer 5.
    element.setAttribute("value", toString(oValue));
    // getAttribute returns a String, so this calls the private setValue(String) overload rather
    // than recursing.
    setValue(element.getAttribute("value"));
  }

  /**
   * Returns the default value for the <b>xml</b> header.
   * 
   * @return the <b>xml</b> header default value.
   */

  public String getDefault() {
    return def;
  }

  /**
   * Returns the description of the header.
   * 
   * @return the header description.
   */

  public String getDescription() {
    return description;
  }

  /**
   * Returns the class for this header (from <b>xml</b>).
   * 
   * @return the <b>xml</b> header class.
   */

  public Class getClazz() {
    return clazz;
  }

  /**
   * Returns the first text node within the <b>xml</b> header node.
   * 
   * @param element the <b>xml</b> header node.
   * @return the first available text node, or null if there is none.
   */

  private Text findFirstText(Node element) {
    if (element instanceof Text) {
      return (Text) element;
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      Text firstText = findFirstText(child);
      if (firstText != null) {
        return firstText;
      }
    }
    return null;
  }

  /**
   * Parses the object to a string.
   * 
   * @param value object value to be parsed.
   * @return string value of the object.
   */

  private String toString(Object value) {
    // Only Boolean, Integer and String values are handled. Any other type fails the String cast
    // below.
    if (value instanceof Boolean) {
      return ((Boolean) value).toString();
    }
    if (value instanceof Integer) {
      return ((Integer) value).toString();
    }
    return (String) value;
  }

  /**
   * Parses the specified string value according to the specified class.
   * 
   * @param sValue value to be parsed.
   */

  private void setValue(String sValue) {
    // For Boolean, only "true" in any case gives TRUE, and everything else gives FALSE. For
    // Integer, a non-numeric or empty string throws NumberFormatException.
    if (clazz.getName().equals(Boolean.class.getName())) {
      value = new Boolean(sValue);
    } else {
      if (clazz.getName().equals(Integer.class.getName())) {
        value = new Integer(sValue);
      } else {
        value = new String(sValue);
      }
    }
  }

}
