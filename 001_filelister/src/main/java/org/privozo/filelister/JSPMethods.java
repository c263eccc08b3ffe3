package org.privozo.filelister;

import org.privozo.util.StringUtils;

/**
 * This class provides some static methods that can be used within the JSP
 * pages.
 */
public class JSPMethods {

	/**
	 * Returns a String that indicates the characteristics of the next search mode.
	 * (advanced or simple)
	 *
	 * @param	fileListerConfig	the config object
	 * @return			advanced or simple as String
	 */
	public static String getModeDescriptor(FileListerConfig fileListerConfig){
		// Returns the opposite of the current mode, because it labels the switch to the other
		// mode. In advanced search this gives "simple".
		return fileListerConfig.isAdvancedSearch() ? "simple" : "advanced";
	}

	/**
	 * Returns the title of the page to be shown
	 *
	 * @param	fileListerConfig		a reference to the {@link FileListerConfig} object.
	 * @return 				the title
	 */
	public static String getSiteTitle(FileListerConfig fileListerConfig){
		// Any result count of zero or less gives "No Results".
		return fileListerConfig.getFileLister().getResultCount() > 0 ? "View Results" : "No Results";
	}
	
	/**
	 * Returns the right action to be posted to.
	 *
	 * @param	fileListerConfig	a reference to {@link FileListerConfig}.
	 * @return			the name of the action that will be called.
	 */
	public static String getActionTag(FileListerConfig fileListerConfig){
		// When zipping is allowed the form posts to the download URL; otherwise it posts back to
		// the request URL.
		return fileListerConfig.isAllowedToZip() ? fileListerConfig.getDownloadURL() : fileListerConfig.getRequestURL(false);
	}

	/**
	 * @param	lSizeInBytes	the size to be returned
	 * @param	bIsDirectory	true, if the searched item is a directory.
	 * @return					the size as String that will be shown in the table
	 */
	public static String formatSize(long lSizeInBytes, boolean bIsDirectory){
		// Only a directory of size zero shows an empty cell. Files of size zero and directories
		// with a size are still formatted.
		return bIsDirectory && lSizeInBytes == 0 ? "" : StringUtils.formatSize(lSizeInBytes);
	}

	/**
	 * Returns the link of each name column to be shown in the table
	 *
	 * @param	fle				The entry to be shown.
	 * @param	fileListerConfig	The current FileLister-Configuration.
	 * @return					The link to be displayed as a String
	 */
	public static String getNameColumnLink(FileListerEntry fle, FileListerConfig fileListerConfig) throws FileListerException{
		// Without a link prefix, no link is built and the page gets an empty string. Otherwise the
		// prefix, directory output and name are joined, with a slash after the directory where
		// it has none (absolute paths).
		if(StringUtils.isEmpty(fileListerConfig.getLinkPrefix()))
			return "";
		else
			return new StringBuffer(fileListerConfig.getLinkPrefix()).append(StringUtils.appendFileSeparator(fileListerConfig.getDirectoryOutput(
					fle.getDirectory()), true)).append(fle.getName()).toString();
	}

	/**
	 * Returns the link for each directory column to be shown in the table.
	 *
	 * @param	fle				The {@link FileListerEntry} to be shown.
	 * @param	fileListerConfig	The current FileLister configuration.
	 * @return					The link to be displayed as a String.
	 */
	public static String getDirectoryColumnLink(FileListerEntry fle, FileListerConfig fileListerConfig) throws FileListerException{
		// Same rule as the name link, but the entry name is left off, so the link points to the
		// containing directory.
		if(StringUtils.isEmpty(fileListerConfig.getLinkPrefix()))
			return "";
		else
			return new StringBuffer(fileListerConfig.getLinkPrefix()).append(fileListerConfig.getDirectoryOutput(
					fle.getDirectory())).toString();
	}

	/**
	 * Returns the sort link of each columns header.
	 *
	 * @param	fileListerConfig	the FileLister-configuration
	 * @param	sColumnName	the column name to be shown
	 * @return				the link to the sorted column
	 */
	public static String getColumnLink(FileListerConfig fileListerConfig, String sColumnName){
		return getNavigationLink(fileListerConfig, fileListerConfig.getNextSortOrder(sColumnName));
	}

	/**
	 * Returns the navigation link to another navigation subset of a search result
	 *
	 * @param	fileListerConfig				The FileLister-Configuration.
	 * @param	sNextSortOrder	The sortorder to be used for the subset
	 * @return					A link that will be displayed as a navigation link.
	 */
	public static String getNavigationLink(FileListerConfig fileListerConfig, String sNextSortOrder){
		// Appends with "&" rather than "?", so the request URL must already carry a query string.
		return new StringBuffer(fileListerConfig.getRequestURL(false)).append("&column=").append(sNextSortOrder).toString();
	}

	/**
	 * Returns the src-Parameter of an image tag. It concatenates the
	 * path to the image directory with the image name.
	 *
	 * @param	sName	The name of the image to be used
	 * @return			The path to the images concatenated with the image's name
	 */
	public static String getImageSrc(String sName){
		// For example, "up" gives "images/up.gif", a path relative to the page.
		return new StringBuffer("images/").append(sName).append(".gif").toString();
	}

	// Private constructor to disallow instances.
	private JSPMethods(){}
}
