package org.privozo.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * String-related utilities.
 */
public final class StringUtils
{
  /**
   * The names used in file size measurements.
   */
  public static final String[] MULTIPLIER_TEXTS = new String[] {"Bytes", "KB", "MB", "GB", "TB", "PB"};
  /**
   * The names used in period measurements.
   */
  private static final String[] PERIOD_TEXTS = new String[] {"d", "h", "min", "sec"};
  /**
   * The system's file separator.
   */
  public static final String FILESEPARATOR = System.getProperty("file.separator");
  /**
   * The forward slash character.
   */
  private static final String FORWARDSLASH = "/";
  /**
   * The length of the file separator.
   */
  private static final int FILESEPARATORLENGTH = FILESEPARATOR.length();
  /**
   * To format the numbers.
   */
  private static NumberFormat nf = NumberFormat.getInstance();
  /**
   * To create the MD5 digests.
   */
  private static MessageDigest digest;

  /**
   * Numbers are shown with at most three fraction digits and none are forced, so 2.0 prints as
   * "2". The digest is created lazily on the first call to hash.
   */
  static
  {
    nf.setMinimumFractionDigits(0);
    nf.setMaximumFractionDigits(3);
    digest = null;
  }

  /**
   * Private constructor. This is a utility class and should
   * not be instantiated.
   */
  private StringUtils()
  {
  }

  /**
   * Gets an instance of this class.
   *
   * @return The instance.
   */
  public static StringUtils getInstance()
  {
    // Each call returns a new object. All members are static, so the object carries no state.
    return new StringUtils();
  }

  /**
   * Sorts a list of strings without case sensitivity.
   *
   * @param list
   *            The list of String objects to work with. Note that the
   *            array itself is sorted when this method is called.
   * @return An array of ints representing the sort order.
   */
  public static int[] caseInsensitiveSort(String[] list)
  {
    // A null list yields null and an empty list yields an empty array. In both cases nothing is
    // sorted.
    if (list == null || list.length < 1)
    {
      return (list == null) ? null : new int[0];
    }
    String sTemp;
    int iTemp;
    // Element k of the result holds the original index of the string now at position k.
    int iReturnValue[] = new int[list.length];
    for (int i = 0; i < iReturnValue.length; i++)
    {
      iReturnValue[i] = i;
    }
    Collator collator = Collator.getInstance();
    // PRIMARY strength uses the default locale and treats differing case as equal, so such pairs
    // are never swapped.
    collator.setStrength(Collator.PRIMARY);
    // This is an exchange sort with O(n^2) comparisons, and equal items may change order. For
    // example, {"b","B","a"} becomes {"a","B","b"} and the result is {2,1,0}.
    for (int i = 0; i < list.length - 1; i++)
    {
      for (int j = i + 1; j < list.length; j++)
      {
        // if first is larger than the second
        if (collator.getCollationKey(list[i]).compareTo(collator.getCollationKey(list[j])) > 0)
        {
          sTemp = list[i];
          list[i] = list[j];
          list[j] = sTemp;
          iTemp = iReturnValue[i];
          iReturnValue[i] = iReturnValue[j];
          iReturnValue[j] = iTemp;
        }
      }
    }
    return iReturnValue;
  }

  /**
   * Tokenizes a string into an ArrayList.
   *
   * @param sInput
   *            The input string.
   * @param sSeparator
   *            The separator used in the string.
   * @return The ArrayList containing the parsed tokens.
   */
  public static ArrayList tokenizeToArrayList(String sInput, String sSeparator)
  {
    // A null input or separator gives an empty list, never null. Each character of sSeparator is a
    // delimiter, and runs of delimiters yield no empty tokens, so "a,,b" with "," gives [a, b].
    ArrayList al = new ArrayList();
    if (sInput == null || sSeparator == null)
    {
      return al;
    }
    StringTokenizer st = new StringTokenizer(sInput, sSeparator);
    while (st.hasMoreElements())
    {
      al.add(st.nextElement());
    }
    return al;
  }

  /**
   * Tokenizes a string into a String array.
   *
   * @param sInput
   *            The input string.
   * @param sSeparator
   *            The separator used in the string.
   * @return The String array containing the parsed tokens.
   */
  public static String[] tokenizeToStringArray(String sInput, String sSeparator)
  {
    // The cast holds because the list only ever contains the String tokens from
    // tokenizeToArrayList.
    return (String[]) tokenizeToArrayList(sInput, sSeparator).toArray(new String[0]);
  }

  /**
   * Returns the stack trace of a Throwable as a String.
   *
   * @param t
   *            The Throwable in question.
   * @return The stack trace as a String.
   */
  public static String getStackTrace(Throwable t)
  {
    StringWriter sw = new StringWriter();
    // t must not be null.
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /**
   * Checks is a String is empty.
   *
   * @param sTestString
   *            The String to be checked.
   * @return <code>true</code> if the String is <code>null</code> or empty,
   *         else <code>false</code>.
   */
  public static boolean isEmpty(String sTestString)
  {
    // Only null or "" count as empty. A whitespace-only string such as " " does not.
    return (sTestString == null || sTestString.equals("")) ? true : false;
  }

  /**
   * Formats a long integer size into a formatted String. e.g. 9000 =&gt; 8.789 KB
   *
   * @param lSizeInBytes
   *            The size, in Bytes.
   * @return The size formatted.
   */
  public static synchronized String formatSize(long lSizeInBytes)
  {
    // The size is divided by 1024 until it drops below 1024 or reaches PB, counting the steps. For example, 9000
    // becomes 8.7890625 after one step and prints as "8.789 KB". Negative sizes never loop and
    // print as bytes.
    double dSize = lSizeInBytes;
    int iTimes1024 = 0;
    while (dSize >= 1024.0 && iTimes1024 < 5)
    {
      iTimes1024++;
      dSize /= 1024.0;
    }

    StringBuffer sb = new StringBuffer();
    switch (iTimes1024)
    {
      // Plain bytes print the original long value, so no fraction digits appear.
      case 0:
      {
        sb.append(lSizeInBytes).append(" ").append(MULTIPLIER_TEXTS[0]);
      }
      break;
      case 1:
      {
        sb.append(nf.format(dSize)).append(" ").append(MULTIPLIER_TEXTS[1]);
      }
      break;
      case 2:
      {
        sb.append(nf.format(dSize)).append(" ").append(MULTIPLIER_TEXTS[2]);
      }
      break;
      case 3:
      {
        sb.append(nf.format(dSize)).append(" ").append(MULTIPLIER_TEXTS[3]);
      }
      break;
      case 4:
      {
        sb.append(nf.format(dSize)).append(" ").append(MULTIPLIER_TEXTS[4]);
      }
      break;
      // Five or more steps all use the last unit. Long.MAX_VALUE prints as about 8,192 PB.
      default:
      {
        sb.append(nf.format(dSize)).append(" ").append(MULTIPLIER_TEXTS[5]);
      }
    }
    return sb.toString();
  }

  /**
   * Formats a long integer period into a formatted String.
   *
   * @param lMilliseconds
   *            The period, in milliseconds.
   * @return The period formatted.
   */
  public static String formatPeriod(long lMilliseconds)
  {
    return formatPeriod(lMilliseconds, PERIOD_TEXTS);
  }

  /**
   * Formats a long integer period into a formatted String.
   *
   * @param lMilliseconds
   *            The period, in milliseconds.
   * @param sTexts
   *            The texts to use.
   * @return The period formatted.
   */
  public static String formatPeriod(long lMilliseconds, String[] sTexts)
  {
    // A text array of the wrong length is replaced by the defaults. Each entry must be non-null
    // because it is trimmed.
    if (sTexts == null || sTexts.length != PERIOD_TEXTS.length)
    {
      sTexts = PERIOD_TEXTS;
    }
    // Each unit is split off once the remainder reaches it. Exactly 86400000 ms prints as
    // "1d 0.000sec".
    StringBuffer sb = new StringBuffer();
    // days
    if (lMilliseconds >= 86400000L)
    {
      long lDays = lMilliseconds / 86400000L;
      lMilliseconds -= lDays * 86400000L;
      if (lDays > 0L)
      {
        sb.append(lDays).append(sTexts[0].trim()).append(' ');
      }
    }
    // hours
    if (lMilliseconds >= 3600000L)
    {
      long lHours = lMilliseconds / 3600000L;
      lMilliseconds -= lHours * 3600000L;
      if (lHours > 0L)
      {
        sb.append(lHours).append(sTexts[1].trim()).append(' ');
      }
    }
    // minutes
    if (lMilliseconds >= 60000L)
    {
      long lMinutes = lMilliseconds / 60000L;
      lMilliseconds -= lMinutes * 60000L;
      if (lMinutes > 0L)
      {
        sb.append(lMinutes).append(sTexts[2].trim()).append(' ');
      }
    }
    // The millisecond remainder is padded to three digits, so 1005 ms prints as "1.005sec".
    sb.append(lMilliseconds / 1000L).append('.').append(String.format("%03d", lMilliseconds % 1000L)).append(sTexts[3].trim());
    return sb.toString();
  }

  /**
   * Formats a path into something that is acceptable as a
   * resource path. Forward slashes.
   *
   * @param sPath
   *            The path to be checked.
   * @return The most appropriate representation of the path.
   */
  public static String replaceBackslashes(String sPath)
  {
    if (sPath == null)
    {
      return sPath;
    }
    // On systems whose separator is "/", the path is returned unchanged, backslashes included.
    if (FILESEPARATOR.equals(FORWARDSLASH))
    {
      return sPath;
    }

    // A single-character separator other than "/" is taken to be a backslash, and only backslashes
    // are converted.
    if (FILESEPARATORLENGTH == 1)
    {
      return sPath.replace('\\', '/');
    }
    // The tokenizer treats each separator character as a delimiter and drops leading and repeated
    // separators. A trailing slash is restored only when the input ended with the separator.
    StringTokenizer st = new StringTokenizer(sPath, FILESEPARATOR);
    StringBuffer sbEscaped = new StringBuffer();
    while (st.hasMoreTokens())
    {
      sbEscaped.append(st.nextToken()).append(FORWARDSLASH);
    }
    return (sPath.endsWith(FILESEPARATOR)) ?
        sbEscaped.toString() :
        sbEscaped.substring(0, sbEscaped.length() - FORWARDSLASH.length());
  }

  /**
   * Appends a file separator character to the end of the String (if it's
   * not present yet).
   *
   * @param sDirectory
   *            The directory to be checked.
   * @param bUseForwardSlash
   *            Use the forward slash ("/") regardless of system
   *            settings?
   * @return The directory (in string form) appended.
   */
  public static String appendFileSeparator(String sDirectory, boolean bUseForwardSlash)
  {
    // A null or empty directory becomes just the separator.
    if (isEmpty(sDirectory))
    {
      sDirectory = "";
    }
    // Either kind of slash counts as already terminated, whatever bUseForwardSlash says.
    if (!sDirectory.endsWith(FORWARDSLASH) && !sDirectory.endsWith("\\"))
    {
      sDirectory = new StringBuffer(sDirectory).append((bUseForwardSlash) ? FORWARDSLASH : FILESEPARATOR).toString();
    }
    return sDirectory;
  }

  /**
   * Trims a String if it is not empty.
   *
   * @param sInput
   *            The input to be trimmed.
   * @return The trimmed String.
   */
  public static String getTrimmedString(String sInput)
  {
    if (isEmpty(sInput))
    {
      return sInput;
    }
    return sInput.trim();
  }

  /**
   * Ensures that an integer is a two-digit String.
   *
   * @param iInput
   *            The input to be checked.
   * @return The two-digit String.
   */
  public static String getTwoDigitInt(int iInput)
  {
    // Only values below 10 are padded. Values of 100 and up keep all their digits.
    if (iInput < 10)
    {
      return new StringBuffer("0").append(iInput).toString();
    }
    return new StringBuffer().append(iInput).toString();
  }

  /**
   * Removes newlines from a String.
   *
   * @param sInput
   *            The input to be checked.
   * @return The String without newlines.
   */
  public static String removeNewlines(String sInput)
  {
    return removeCharacters(sInput, '\n');
  }

  /**
   * Removes given characters from a String.
   *
   * @param sInput
   *            The input to be checked.
   * @param character
   *            The character to be used as a delimiter.
   * @return The String without the given characters.
   */
  public static String removeCharacters(String sInput, char character)
  {
    // sInput must not be null. Every occurrence of the character acts as a delimiter, and joining
    // the tokens drops them all.
    StringTokenizer st = new StringTokenizer(sInput, new StringBuffer().append(character).toString());
    StringBuffer sb = new StringBuffer();
    while (st.hasMoreTokens())
    {
      sb.append(st.nextToken());
    }
    return sb.toString();
  }

  /**
   * Capitalizes a String.
   *
   * @param sInput
   *            The String to be capitalized.
   * @return The capitalized String.
   */
  public static String capitalize(String sInput)
  {
    if (isEmpty(sInput))
    {
      return sInput;
    }
    StringBuffer sb = new StringBuffer();
    // Only the very first character is uppercased and every other one lowercased, so "hELLO wORLD"
    // becomes "Hello world".
    for (int i = 0; i < sInput.toCharArray().length; i++)
    {
      sb.append((i == 0) ? Character.toUpperCase(sInput.charAt(i)) : Character.toLowerCase(sInput.charAt(i)));
    }
    return sb.toString();
  }

  /**
   * Converts a String array to a long array.
   *
   * @param sValues
   *            The String array.
   * @return The converted long array.
   * @throws NumberFormatException
   *            Indicating that an element in the
   *            String array was not parsable.
   */
  public static long[] toLongArray(String sValues[])
      throws NumberFormatException
  {
    // Null or empty input gives an empty array. One unparsable or null element throws, and no
    // partial array is returned.
    if (sValues == null || sValues.length == 0)
    {
      return new long[0];
    }
    long[] lReturnValue = new long[sValues.length];
    for (int i = 0; i < lReturnValue.length; i++)
    {
      lReturnValue[i] = new Long(sValues[i]).longValue();
    }
    return lReturnValue;
  }

  /**
   * Converts a String array to an int array.
   *
   * @param sValues
   *            The String array.
   * @return The converted int array.
   * @throws NumberFormatException
   *            Indicating that an element in the
   *            String array was not parsable.
   */
  public static int[] toIntArray(String sValues[])
      throws NumberFormatException
  {
    // Null or empty input gives an empty array. One unparsable or null element throws, and no
    // partial array is returned.
    if (sValues == null || sValues.length == 0)
    {
      return new int[0];
    }
    int[] iReturnValue = new int[sValues.length];
    for (int i = 0; i < iReturnValue.length; i++)
    {
      iReturnValue[i] = new Integer(sValues[i]).intValue();
    }
    return iReturnValue;
  }

  /**
   * Hex-ifies an array of bytes.
   *
   * @param hash
   *            The array of bytes to be converted.
   * @return The Hex-ified String.
   */
  public static final String toHex(byte[] hash)
  {
    // Each byte has two hexadecimal digits.
    StringBuffer buf = new StringBuffer(hash.length * 2);
    // Masking with 0xff gives the unsigned byte value, so -1 becomes "ff". Padding keeps every
    // byte at two digits, for example 0x0a becomes "0a".
    for (int i = 0; i < hash.length; i++)
    {
      // Pad values below 0x10 with a leading zero
      if ((hash[i] & 0xff) < 0x10)
      {
        buf.append("0");
      }
      buf.append(Long.toString(hash[i] & 0xff, 16));
    }
    return buf.toString();
  }

  /**
   * Creates a MD5 hash of a String.
   *
   * @param data
   *            The String to be hashed.
   * @return The String hashed.
   */
  public final static synchronized String hash(String data)
  {
    // One MessageDigest instance is shared by all callers.
    if (digest == null)
    {
      try
      {
        digest = MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException nsae)
      {
        System.err.println("Failed to load the MD5 MessageDigest!");
        nsae.printStackTrace();
      }
    }

    // The digest keeps state between update and digest, so both steps must run under the same
    // lock. digest() resets it for the next caller.
    synchronized (digest)
    {
      // getBytes uses the platform default charset, so the same text can hash differently on
      // platforms with different defaults.
      digest.update(data.getBytes());
      return toHex(digest.digest());
    }
  }
}
