package org.privozo.util.csv;

/**
 * A CSVPrint is meant as the base interface between the
 * "presentation" and the "data mining" classes.<br>
 * For example, when tokens are read, the data involved are relayed to
 * the presentation class (most likely a GUI) to be displayed via this
 * object.
 */
public interface CSVPrint
{
  /**
   * The default Unix line separator.
   */
  public static final String LINEBREAK_UNIX = "\n";
  /**
   * The default Windows line separator.
   */
  public static final String LINEBREAK_WINDOWS = "\r\n";
  /**
   * The default Macintosh line separator.
   */
  public static final String LINEBREAK_MAC = "\r";

  /**
   * Features a full line.
   *
   * @param sLine
   *            The full line to be displayed.
   */
  void println(String sLine);

  /**
   * Features a line.
   */
  void println();

  /**
   * Features a series of strings. At the end of the strings, a
   * newline character is printed.
   *
   * @param sLine
   *            The line to be displayed.
   */
  void println(String[] sLine);

  /**
   * Features the contents of an Excel spreadsheet.
   *
   * @param sSpreadSheetContents
   *            The two-dimensional array of strings to be output.
   */
  void println(String[][] sSpreadSheetContents);

  /**
   * Features a comment line.
   *
   * @param sLine
   *            The line to be displayed.
   */
  void printlnComment(String sLine);

  /**
   * Features text. No newline character is printed at the end.
   *
   * @param sText
   *            The text to be displayed.
   */
  void print(String sText);
}
