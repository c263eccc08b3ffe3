/*
 * In-place sorts of Comparable arrays over an inclusive range start..end, all ordering from
 * largest to smallest. quickSort and mergeSort split the range, through partition and mergeHalfs
 * respectively. They hand ranges of at most seven elements to bubbleSort. insertSort works through
 * linearSearch, and selectionSort through findBiggest. shellSort works on its own.
 */
package org.privozo.util;

public class JeffSort {

  //*********************************************
  //*********************************************
  // Quick Sort
  //*********************************************
  //*********************************************
  public static void quickSort(Comparable toSort[], int start, int end)
  {
     // Catches ranges of at most seven elements, and also empty ranges where end is below start,
     // since bubbleSort's loops then do nothing.
     if (end-start <= 6)
     {
        bubbleSort(toSort, start, end);
        return;
     }
     // The pivot already sits at its final index, so both recursive calls leave it out.
     int pivot = partition(toSort, start, end);
     quickSort(toSort, start, pivot-1);
     quickSort(toSort, pivot+1, end);
  }

  public static void quickSort(Comparable toSort[])
  {
     // An empty array gives end -1, which the small-range branch absorbs.
     quickSort(toSort, 0, toSort.length-1);
  }

  /**
   * Takes toSort[start] as pivot and moves every greater element before it, returning the pivot's
   * final index. For [3,5,1,4] it yields [5,4,3,1] and returns 2.
   */
  public static int partition(Comparable toSort[], int start, int end)
  {
     int loc = start;
     Comparable pivot = toSort[start];
     for (int i=start+1;i<=end;i++)
     {
        // Positions start..loc-1 hold greater elements, loc holds the pivot, and loc+1..i-1 hold
        // the rest. A greater element goes to loc. The element at loc+1 moves out to i, and the
        // pivot shifts to loc+1.
        if (toSort[i].compareTo(pivot) > 0)
        {
           toSort[loc] = toSort[i];
           toSort[i] = toSort[loc+1];
           toSort[loc+1] = pivot;
           loc++;
        }
     }
     return loc;
  }

  //*********************************************
  //*********************************************
  // Insert Sort
  //*********************************************
  //*********************************************
  public static void insertSort(Comparable toSort[], int start, int end)
  {
    // Before each call, start..i-1 is already descending. linearSearch then inserts toSort[i] into
    // that prefix.
    for ( int i = start+1 ; i <= end ; i++ )
    {
      linearSearch(toSort,start,i);
    }
  }

  /**
   * This expects toFind[start..end-1] to be in descending order already. It moves toFind[end] in
   * front of the first element not greater than it and shifts the rest one place right.
   */
  public static void linearSearch(Comparable toFind[], int start, int end)
  {
    int loc= start;
    Comparable temp = toFind[end];
    // loc ends just after the last element greater than temp. The scan stops no later than
    // toFind[end], which is temp itself. For [9,5,3,7] it stops with loc 1 and produces [9,7,5,3].
    for ( int i = start+1; temp.compareTo(toFind[i-1]) < 0; i++ )
      loc = i;
    for ( int j = end; j > loc; j-- )
      toFind[j] = toFind[j-1];
    toFind[loc] = temp;
  }

  //*********************************************
  //*********************************************
  // Bubble Sort
  //*********************************************
  //*********************************************
  public static void bubbleSort(Comparable toSort[], int start, int end)
  {
    // Each inner pass carries the smallest unplaced element to the right end. The outer loop
    // always runs end-start+1 full passes, with no early exit.
    for (int i=start; i<=end;i++)
    {
      for (int k=start;k<end;k++)
      {
        Comparable temp = toSort[k];
        if (temp.compareTo(toSort[k+1]) < 0)
        {
          toSort[k] = toSort[k+1];
          toSort[k+1] = temp;
        }
      }
    }
  }

  //*********************************************
  //*********************************************
  // Selection sort
  //*********************************************
  //*********************************************
  public static void selectionSort(Comparable toSort[], int start, int end)
  {
    for (int i = start; i <= end ; i++ )
    {
       // Puts the largest of i..end at position i. Each pass fixes one more position from the
       // left.
       int loc = findBiggest( toSort , i, end);
       Comparable temp = toSort[i];
       toSort[i] = toSort[loc];
       toSort[loc] = temp;
    }
  }

  /**
   * Returns the index of the largest element from start to end. On ties the earliest index is
   * kept.
   */
  public static int findBiggest(Comparable toFind[], int start, int end)
  {
    int biggest = start;
    Comparable temp = toFind[start];
    for ( int i = start; i <= end ; i++ )
    {
      if (temp.compareTo(toFind[i]) < 0)
      {
         temp = toFind[i];
         biggest = i;
      }
    }
    return biggest;
  }

  //*********************************************
  //*********************************************
  // Shell sort
  //*********************************************
  //*********************************************
  public static void shellSort(Comparable A[], int start, int end)
  {
    // The gap starts at half of the range's length and halves each round. The round with gap 1 is
    // a plain insertion pass that leaves the elements in descending order.
    int breadth = (end-start+1)/2;
    // For a range of ten elements the gaps are 5, 2 and 1.
    while (breadth > 0)
    {
      for (int i = start+breadth-1;i<= end;i++)
      {
        Comparable temp = A[i];
        int h=i;
        // Shifts elements smaller than temp one gap to the right. The bound h >= start+breadth
        // keeps h-breadth inside the range.
        while (h >= start+breadth && A[h-breadth].compareTo(temp) < 0 )
        {
          A[h] = A[h-breadth];
          h-=breadth;
        }
        A[h] = temp;
      }
      breadth/=2;
    }
  }

  //*********************************************
  //*********************************************
  // Merge sort
  //*********************************************
  //*********************************************
  public static void mergeSort(Comparable A[], int start, int end)
  {
    if ((end-start) <= 6)
    {
      bubbleSort(A, start, end);
      return;
    }
    // For the range 0..9, mid is 4, so the halves are 0..4 and 9 minus 4, that is 5..9, five
    // elements each.
    int mid = (start + end )/2;
    mergeSort(A,start,mid);
    mergeSort(A,mid+1,end);
    mergeHalfs(A,start,end,mid);
  }

  /**
   * Merges the descending runs left..mid and mid+1..right. The left element is taken only when it
   * is strictly greater, so on equal elements the right run's one comes first.
   */
  public static void mergeHalfs(Comparable A[] , int left, int right, 
                             int mid)
  {
    int i = left;
    int j = mid+1;
    int k = left;
    // The buffer matches A's length so k can use A's own indices. Only left..right is copied back.
    int tempLength = A.length;
    Comparable temp[] = new Comparable[tempLength];
    while (i<= mid && j <= right)
    {
      if (A[i].compareTo(A[j]) > 0)
      {
        temp[k] = A[i];
        i++;
      } else {
        temp[k] = A[j];
        j++;
      }
      k++;
    }
    // After the main loop at most one run still has elements. Only one of these two loops copies
    // anything.
    while (i <= mid)
    {
      temp[k] = A[i];
      i++;
      k++;
    }
    while (j <= right)
    {
      temp[k] = A[j];
      j++;
      k++;
    }
    for (int ii = left;ii <= right;ii++)
      A[ii] = temp[ii];
  }

}
