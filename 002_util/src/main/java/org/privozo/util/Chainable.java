/*
 * Contract for entries that hold a reference to their successor.
 */
package org.privozo.util;

public interface Chainable {

  public void setNextEntry(Chainable nextEntry);
  public Chainable getNextEntry();

}
