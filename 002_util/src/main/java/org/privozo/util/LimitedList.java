package org.privozo.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *  Class providing a "limited" List, which can not hold more elements than specified!<br><br>
 *
 *
*/
public class LimitedList extends ArrayList implements Serializable, Cloneable {


  /**
   * The creation time is taken when the object is built. A clone carries the same value, since
   * ArrayList.clone copies fields.
   */
  private long lCreationTime = System.currentTimeMillis();

  /**
   * This is only an offset for the numbering reported by isInList and getEndIndex. get and add
   * still use ArrayList's zero-based indexes.
   */
  private int iStartIndex;

  private int iMaxSize;


  /**
   *  Constructs an empty list with a specified maximum amount of elements.<br><br>
   *  Invokes <CODE>LimitedList(iMaxSize, 0)</CODE>.
   *
   *  @param  iMaxSize  The maximum amount of elements to be hold.
   *
   *  @see  #LimitedList(int, int)
   *
  */
  public LimitedList(int iMaxSize) {
    // The numbering starts at 0.
    this(iMaxSize, 0);
  }


  /**
   *  Constructs an empty list with a specified maximum amount of elements and a specified start-index.
   *
   *  @param  iMaxSize  The maximum amount of elements to be hold.
   *  @param  iStartIndex Start index of first element in list.
   *
   *  @see  #LimitedList(int, int)
   *
  */
  public LimitedList(int iMaxSize, int iStartIndex) {
    this.iMaxSize = iMaxSize;
    this.iStartIndex = iStartIndex;
  }


  /**
   *  Appends the specified element to the end of this list.
   *
   *  @param  entry Element to be appended to the list.
   *
   *  @return <CODE>true</CODE> if element was added to list, else <CODE>false</CODE>.
   *
   *  @throws java.lang.ArrayIndexOutOfBoundsException
   *
  */
  public boolean add(Object entry) throws ArrayIndexOutOfBoundsException {
    // When full, this throws instead of returning false. Otherwise it returns ArrayList's result,
    // which is always true.
    if(!isFull()) {
      return super.add(entry);
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }
  }


  /**
   *  Inserts the specified element at the specified index in this list.
   *
   *  @param  iIndex Index at which the specified element is to be inserted.
   *  @param  entry Element to be inserted.
   *
   *  @throws java.lang.ArrayIndexOutOfBoundsException
   *
  */
  public void add(int iIndex, Object entry) throws ArrayIndexOutOfBoundsException {
    // iIndex is ArrayList's zero-based position, not shifted by iStartIndex.
    if(!isFull()) {
      super.add(iIndex, entry);
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }
  }


  /**
   *  Checks if the specified <CODE>iIndex</CODE> is within index scope of this list.
   *
   *  @param  iIndex  Index to be checked.
   *
   *  @return  <CODE>true</CODE> if specified <CODE>iIndex</CODE> is a valid index in list, else <CODE>false</CODE>.
   *
  */
  public boolean isInList(int iIndex) {
    // The valid range is start inclusive to end exclusive. For example, start 10 with 3 elements
    // accepts 10 to 12.
    if(iIndex >= iStartIndex && iIndex < getEndIndex()) {
      return true;
    } else {
      return false;
    }
  }


  /**
   *  Returns the start-index of this list.
   *
   *  @return  Start index of this list.
   *
  */
  public int getStartIndex() {
    return iStartIndex;
  }


  /**
   *  Returns the end-index of this list.
   *
   *  @return  End index of this list.
   *
  */
  public int getEndIndex() {
    // This is exclusive: one past the last numbered element.
    return  iStartIndex + size();
  }


  /**
   *  Returns the maximum size of this list.
   *
   *  @return  Maximum amount of elements hold by this list.
   *
  */
  public int getMaxSize() {
    return iMaxSize;
  }


  /**
   *  Checks of this list is full.
   *
   *  @return  <CODE>true</CODE> if list is full, else <CODE>false</CODE>.
   *
  */
  public boolean isFull() {
    // With a maximum size of 0 or less the list counts as full at once, so every add throws.
    if(size() >= iMaxSize) {
      return true;
    } else {
      return false;
    }
  }


  /**
   *  Returns the time in milliseconds when this list was created.
   *
   *  @return  Creation time of this list in milliseconds.
   *
  */
  public long getCreationTime() {
    return lCreationTime;
  }

}
