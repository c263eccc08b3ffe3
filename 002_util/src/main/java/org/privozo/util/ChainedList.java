package org.privozo.util;

import java.io.Serializable;

/**
 *  Class implementing a chained list.<br><br>
 *
 *
*/
public class ChainedList implements Serializable {

  /**
   * Entries leave in the order they were added: add appends after last, and remove takes from
   * first.
   */
  private Chainable first;

  private Chainable last;

  private int iEntryCount;

  /**
   *  Constructor to be invoked when instantiating a "chained list".
   *
   *  @param  first First entry in the list
  */
  public ChainedList(final Chainable first) throws NullPointerException {

    // A list never starts empty, so the count begins at 1 and first and last both point to the
    // given entry.
    if(first == null) {
      throw new NullPointerException("First element of the chain must not be null!");
    }
    last = first;
    this.first = first;
    iEntryCount = 1;
  }

  /**
   * Emptiness is decided by the entry count alone, not by whether first is null.
   */
  public boolean hasMoreElements() {
    if(getEntryCount() > 0) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isEmpty() {
    return !hasMoreElements();
  }

  /**
   *  Adds an entry at the end of the "chained list"
   *
   *  @param  entry Entry to be added
  */
  public synchronized void add(final Chainable entry) {
    // An emptied list starts over with the new entry as its first one
    if(isEmpty()) {
      first = entry;
    } else {
      // Appending links the current last entry to the new one, which changes that entry's next
      // link.
      last.setNextEntry(entry);
    }
    last = entry;
    iEntryCount += 1;
  }

  /**
   *  Removes an entry from the beginning of the "chained list" and returns it.
   *
   *  @return Entry to be removed or <CODE>null</CODE> of list is empty.
  */
  public synchronized Chainable remove() {
    // An empty list returns null rather than throwing.
    if(isEmpty()) {
      return null;
    } else {
      Chainable oldFirst = first;
      // The removed entry keeps its own next link; only the list's head moves on.
      first = first.getNextEntry();
      iEntryCount -= 1;
      return oldFirst;
    }
  }

  /**
   *  Gets the first entry in the "chained list"
   *
   *  @return <CODE>Chainable</CODE> entry
  */
  public Chainable getFirstElement() {
    return first;
  }
  
  /**
   *  Gets the last entry in the "chained list"
   *
   *  @return <CODE>Chainable</CODE> entry
  */
  public Chainable getLastElement() {
    return last;
  }

  /**
   *  Gets the amount of entries in the list
   *
   *  @return number of entries
  */
  public synchronized int getEntryCount() {
    return iEntryCount;
  }

}
