package org.privozo.filelister;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.privozo.util.StringUtils;

/**
 * FileListerConfig is the wrapper bean of the FileLister servlets. One of these configurations will be created
 * for each serving window.
 * Its main task is to return configuration parameters
 * to the calling servlet objects.
 * These parameters include parameters supplied through the property file
 * and request specific parameters supplied through the servlet request.
 * No thread synchronization is carried out, so concurrent requests of the same window
 * (for example from the controller servlet and the download servlet)
 * may access the cached FileLister object simultaneously.
 */
public class FileListerConfig implements Serializable {

	/**
	 * Points to the first servlet page in the FileLister chain.
	 */
	public static final String INITIALSITE = "definesearch.jsp";

	/**
	 * Contains the table listing returned by the FileLister object.
	 */
	public static final String RESULTSSITE = "results.jsp";

	// associated servlets of the FileLister servlets
	static final String CONTROLLERSERVLET = "FileListerControllerServlet";

	// objects indicating certain states of the search scenario
	static final int NEWSEARCH = 0; // the user performed a new search
	static final int SEARCHWITHINRESULTS = 1; // search in result list requested
	static final int SEARCHAGAIN = 2; // search without search within results switch requested

	/**
	 * Minimum number of FileListerEntry objects kept in memory.
	 */
	static final int MINIMUMENTRIESINMEMORY = 100;

	// sort criteria used by FileLister only
	// - order is vital
	static final String[] SORTCRITERIA = {"type", "name", "directory", "size", "lastmodified"};

	// result settings
	private static final int DEFAULTRESULTCOUNT = 25;

	// sort criteria as strings for user communication
	// - order is vital
	private static final String[] SORTCRITERIAOUTPUT = {"File/Folder", "Name", "Location", "Size", "Last modified"};

	// allowed sort orders
	// - order is vital
	private static final String[] SORTORDERS = {"asc", "desc", "none"};
	// default sort order in (sort criterium, sort order) notation
	private static final String DEFAULTSORTORDER = SORTCRITERIA[1] + SORTORDERS[0];

	// the remaining JSP sites and servlets
	private static final String VIEWERSITE = "viewresults.jsp";
	private static final String VIEWERSERVLET = "FileListerViewerServlet";
	private static final String ERRORSITE = "errorsite.jsp";
	private static final String DOWNLOADSITE = "download.jsp";
	private static final String DOWNLOADSERVLET = "FileListerDownloadServlet";
	private static final String OPTIONBARSITE = "optionbar.jsp";

	// the archive mode attribute as boolean
	private boolean bIsArchiveMode = true;

	// the start directory supplied by the user
	private String sStartDirectory = "";

	// the cached FileLister object
	private FileLister fileLister = null;

	// sort criteria on which the FileLister object is currently sorted and what order,
	// concatenated in criterium plus order notation
	private ArrayList arraySortOrders = new ArrayList();

	// number of results per site
	private int iResultsPerSite = DEFAULTRESULTCOUNT;

	// the current start index of the result table
	private int iStartIndex = 0;

	// global and local configuration containers
	private PropertyFileParameters params;

	// true if a newly configured initial archiving process is running
	private boolean bIsInitialArchivingProcess = false;

	// FileLister exception
	private FileListerException fle = null;

	// reference to an ArrayList of SearchParameters objects
	private ArrayList arraySearchParams = new ArrayList();

	// zip file name
	private String sZipFileName;

	// timestamp of last search
	private long lLastTimestamp = 0;

	/**
	 * True, if advanced search is being used.
	 * False if simple search is being used.
	 * This is the initial condition.
	 */
	private boolean bIsAdvancedSearch = false;

	// last define search parameters object
	private DefineSearchParameters lastDSP;

	// windowID
	private int iWindowID;

	/**
	 * This is null when no zip exists or after resetZipBuilderThread, and the zip status getters
	 * then return empty strings.
	 */
	private ZipBuilderThread zipBuilderThread;

	// attribute indicating the current search to be done, defined by JSP definesearch.jsp
	private String sSearchType;

	// true if the next request to the controller servlet from the JSP definesearch.jsp
	// was done legally withut pressing the browser's back button
	private boolean bDefineSearchCalledLegally = true;

	/**
	 * Constructs an instance of FileListerConfig.
	 * It performs initial configuration based on property file parameters.
	 * @param request an instance of the HttpServletRequest object.
	 * @param context an instance of the ServletContext object.
	 * @param params an instance of the PropertyFileParameters object.
	 * @param iWindowID the windowID which should be used for this configuration object.
	 */
	FileListerConfig(HttpServletRequest request, ServletContext context, PropertyFileParameters params, int iWindowID) {

		this.params = params;

		this.iWindowID = iWindowID;

		// This puts "nameasc" in place so the sort list has a primary entry from the start.
		addDefaultSortOrder();
	}

	/**
	 * Constructs an instance of FileListerConfig without reading initial parameters from the
	 * servlet context or request by the user.
	 * It should be called by a configured initial archiving process only.
	 * @param params an instance of the PropertyFileParameters object.
	 */
	FileListerConfig(PropertyFileParameters params) {
		// This constructor leaves the window ID at zero and the sort order list empty.
		this.params = params;
		bIsInitialArchivingProcess = true;
	}

	/**
	 * Returns true if the last processed search parameter object explicitly allowed
	 * only directories to be found in the result set.
	 * @return the allowance of directories to be listed in the result set.
	 */
	public boolean isDirectoryListing() {
		// getLastSearchParam returns null before the first search, and the catch turns that into
		// false. It also catches a NullPointerException raised inside the call itself.
		try {
			return getLastSearchParam().isDirectoryListing();
		} catch (NullPointerException npe) {
			return false; // no search parameter supplied yet
		}
	}

	/**
	 * Returns true if the last processed search parameter object explicitly allowed
	 * only files to be found in the result set.
	 * @return the allowance of files to be listed in the result set.
	 */
	public boolean isFileListing() {
		try {
			return getLastSearchParam().isFileListing();
		} catch (NullPointerException npe) {
			return false; // no search parameter supplied yet
		}
	}

	/**
	 * Answers if the configuration allows building zip archives.
	 * @return true if zipping is allowed.
	 */
	public boolean isAllowedToZip() {
		return params.isAllowedToZip();
	}

	/**
	 * For controller servlet usage only.
	 * @return true if the search is done in archive mode.
	 */
	public boolean isArchiveMode() {
		return bIsArchiveMode;
	}

	/**
	 * Returns the current search directory as it should be shown to the user.
	 * For JSP servlet usage only.
	 * @return the search directory.
	 * @throws FileListerException if a virtual root is being used and the search directory
	 * is neither in the virtual root nor does exactly match virtual root.
	 */
	public String getSearchDirectory() throws FileListerException {
		return getDirectoryOutput(sStartDirectory);
	}

	/**
	 * Call this method after reseting the search to the initial state.
	 * Define search is able to reset the last search to a given scenario.
	 */
	void createDefineSearchParameters() {

		int iSearchMode = getSearchMode();

		DefineSearchParameters dsp = null;

		// A new search also forgets the start directory and falls back to simple search.
		if (iSearchMode == NEWSEARCH) {
			sStartDirectory = "";
			bIsAdvancedSearch = false;
			dsp = new DefineSearchParameters(iSearchMode);
		} else
			dsp = new DefineSearchParameters(this.getLastSearchParam(), iSearchMode);

		bIsInitialArchivingProcess = false;

		iStartIndex = 0;

		fle = null;

		// SEARCHAGAIN keeps the mode the last search used, while the other two modes start in
		// archive mode.
		if (iSearchMode == NEWSEARCH || iSearchMode == SEARCHWITHINRESULTS)
			bIsArchiveMode = true;

		// This runs after the DefineSearchParameters above were built from the last search
		// parameters, so SEARCHAGAIN can still copy them before the list is emptied.
		// SEARCHWITHINRESULTS keeps the list, so the next search stacks on top of it.
		if (iSearchMode == NEWSEARCH || iSearchMode == SEARCHAGAIN)
			arraySearchParams.clear();

		// update last DSP
		lastDSP = dsp;
	}

	/**
	 * Returns a DefineSearchParameters object created by the <code>createDefineSearchParameters()</code> method.
	 * @return the last DefineSearchParameters object.
	 */
	public DefineSearchParameters getDefineSearchParameters() {
		return lastDSP;
	}

	/**
	 * Provides the time of the last index building process transformed
	 * in localized date and time format separated by an HTML linebreak.
	 */
	public String getIndexTime() {
		// Without a cached FileLister the result is an empty string. Date and time use the MEDIUM
		// style of the default locale.
		try {
			Date dtIndexTime = new Date(this.getFileLister().getLastIndexed());
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(dtIndexTime) + "<br>" +
					DateFormat.getTimeInstance(DateFormat.MEDIUM).format(dtIndexTime);
		} catch (NullPointerException npe) {
			return "";
		}
	}

	/**
	 * Returns the link to the FileLister RegExp help file as configured.
	 * @return the link to the regular expressions help file.
	 */
	public String getRegExpHelpLink() {
		return params.getRegExpHelpLink();
	}

	/**
	 * Provides information whether result entries of all types have been requested
	 * in the last search.
	 * @return true if all entry types have been requested.
	 */
	public boolean isListingAllEntries() {
		try {
			return getLastSearchParam().isListingAllEntries();
		} catch (NullPointerException npe) {
			return false; // no search parameter supplied yet
		}
	}

	/**
	 * Returns the controller servlet path or the results site path, depending on the argument.
	 * API method for user.
	 * @param bOfInitialSite true if the path to the controller servlet is requested,
	 * false if the path to the results site is requested.
	 * @return the path to the controller servlet or the results site.
	 */
	public String getRequestURL(boolean bOfInitialSite) {
		return appendWindowID(bOfInitialSite ? CONTROLLERSERVLET : RESULTSSITE);
	}

	/**
	 * Returns the path to the FileLister viewer servlet.
	 * API method for user.
	 * @return the path to the viewer servlet
	 */
	public String getViewerServletURL() {
		return appendWindowID(VIEWERSERVLET);
	}

	/**
	 * Returns the path of the initial site.
	 * API method for user.
	 * @return relative path to initial site.
	 */
	public String getInitialSiteURL() {
		return appendWindowID(INITIALSITE);
	}

	/**
	 * Returns the error URL.
	 * API method for user.
	 * @return the error site URL as a String object.
	 */
	public String getErrorURL() {
		return appendWindowID(ERRORSITE);
	}

	/**
	 * Returns the download URL.
	 * @return the download servlet URL as a String object.
	 */
	public String getDownloadURL() {
		return appendWindowID(DOWNLOADSERVLET);
	}

	/**
	 * Returns the option bar URL.
	 * @return the option bar URL as a String object.
	 */
	public String getOptionBarURL() {
		return appendWindowID(OPTIONBARSITE);
	}

	/**
	 * Gets the number of results per site to be showed in the result list of the JSP <b>results</b>.
	 * @return the number of results to display in one site of the result list.
	 */
	public int getResultsPerSite() {
		return iResultsPerSite;
	}

	/**
	 * Returns information whether Regular Expression search method was flagged by the
	 * user in the last search definition process.
	 * @return true if Regular Expressions search has been flagged.
	 */
	public boolean isUsingRegExp() {
		try {
			return getLastSearchParam().isUsingRegExp();
		} catch (NullPointerException npe) {
			return false; // no search parameter supplied yet
		}
	}

	/**
	 * Returns information whether case-sensitive search method was flagged by the
	 * user in the last search definition process.
	 * @return true if case-sensitive search has been flagged.
	 */
	public boolean isCaseSensitiveSearch() {
		try {
			return getLastSearchParam().isCaseSensitiveSearch();
		} catch (NullPointerException npe) {
			return false; // no search parameter supplied yet
		}
	}

	/**
	 * Returns information whether exact match search method was flagged by the
	 * user in the last search definition process.
	 * @return true if exact match search has been flagged.
	 */
	public boolean isExactMatch() {
		try {
			return getLastSearchParam().isExactMatch();
		} catch (NullPointerException npe) {
			return false; // no search parameter supplied yet
		}
	}

	/**
	 * Returns the total number of sites in the current result set.
	 */
	public int getTotalSiteCount() {
		// This rounds the result count up to whole sites. Example: 53 results at 25 per site give
		// 3 sites and 50 give 2. An empty or missing result set still counts as one site.
		if (this.getFileLister() == null || this.getFileLister().getResultCount() == 0)
			return 1; // always one site
		else if (this.getFileLister().getResultCount() % this.getResultsPerSite() == 0)
			return this.getFileLister().getResultCount() / this.getResultsPerSite();
		else
			return this.getFileLister().getResultCount() / this.getResultsPerSite() + 1;
	}

	/**
	 * Returns the current site number based on the start index.
	 */
	public int getCurrentSiteNumber() {
		// Example: start index 50 at 25 per site is site 3.
		return iStartIndex / this.getResultsPerSite() + 1;
	}

	/**
	 * For JSP servlet usage only.
	 * @return the current FileLister exception set for this configuration.
	 */
	public FileListerException getFileListerException() {
		return fle;
	}

	/**
	 * For controller servlet usage only.
	 * Sets the current FileLister exception for this configuration.
	 * @param fle a FileLister exception object.
	 */
	public void setFileListerException(FileListerException fle) {
		this.fle = fle;
	}

	/**
	 * Provides the in-memory buffer size for the FileLister object:
	 * a hundredth of the maximum number of in-memory objects, but at least 100.
	 * API method for user.
	 */
	public int getBufferSize() {
		// Example: a maximum of 50000 in-memory objects gives 500, while 5000 would give 50 and is
		// raised to 100.
		return getMaxFileListerObjects() / MINIMUMENTRIESINMEMORY < MINIMUMENTRIESINMEMORY ?
			MINIMUMENTRIESINMEMORY : getMaxFileListerObjects() / MINIMUMENTRIESINMEMORY;
	}

	/**
	 * Returns true if advanced search is requested,
	 * false if simple search is requested.
	 * For JSP servlet usage only.
	 * @return the search mode during JSP calls.
	 */
	public boolean isAdvancedSearch() {
		return bIsAdvancedSearch;
	}

	/**
	 * Sets the current search mode.
	 * For controller servlet usage only.
	 * @param sURLInput a search mode as String object.
	 * Can be one of the valid search mode values <i>simple</i> or <i>advanced</i>.
	 */
	public void setSearchMode(String sURLInput) {
		// Other values leave the mode unchanged, and a null argument throws NullPointerException.
		if (sURLInput.equals("simple"))
			setAdvancedSearch(false);
		else if (sURLInput.equals("advanced"))
			setAdvancedSearch(true);
	}

	/**
	 * Returns the window ID assigned to this configuration object.
	 * API method for user.
	 * @return a window ID.
	 */
	public int getWindowID() {
		return iWindowID;
	}

	/**
	 * Returns a selectable list of sort criteria to be processed by an option input method of a
	 * HTML FORM.
	 * For JSP <b>definesearch</b> servlet usage only.
	 * @param iSortOrderNumber the number of the sort order, starting at 1.
	 * For numbers greater than 1 an empty option is prepended.
	 */
	public String getSortOrderOutput(int iSortOrderNumber) {

		StringBuffer sb = new StringBuffer();

		if (iSortOrderNumber > 1)
			sb.append("<option value=\"none\"></option>");

		for (int i=0; i<SORTCRITERIA.length; i++) {
			sb.append("<option value=\"").append(SORTCRITERIA[i]).append("\"");
			// The size check keeps get() in range. When no sort order exists at this position, no
			// option is marked, so for numbers above 1 the leading empty option shows.
			if (this.arraySortOrders.size() >= iSortOrderNumber &&
				((String) this.arraySortOrders.get(iSortOrderNumber-1)).startsWith(SORTCRITERIA[i]))
				sb.append(" selected=\"on\"");
			sb.append(">").append(SORTCRITERIAOUTPUT[i]).append("</option>");
		}

		return sb.toString();
	}

	/**
	 * Returns a String object containing information about the current zip builder thread's progress.
	 * For JSP <b>makezip</b> servlet usage only.
	 */
	public String getZipProgressPercentage() {
		// The progress value is a fraction, shown times 100 with one decimal. For example, 0.4567
		// becomes "45.7%" with the locale's decimal separator.
		if (getZipBuilderThread() == null) return "";
		NumberFormat nf = NumberFormat.getInstance();
		// set number of digits after comma
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		return new StringBuffer().append(nf.format(100.0 * getZipBuilderThread().getProgressPercentage())).append("%").
			toString();
	}

	/**
	 * Returns a String object containing all warnings occured during or after the last zip compression.
	 */
	public String getZipWarnings() {
		if (getZipBuilderThread() == null) return "";
		ArrayList arrayWarnings = getZipBuilderThread().getWarnings();
		if (arrayWarnings.isEmpty()) return "";
		StringBuffer sbWarnings = new StringBuffer("Warnings:\n");
		for (int i=0; i<arrayWarnings.size(); i++) {
			sbWarnings.append((String) arrayWarnings.get(i));
			// The newline goes only between warnings, so the text ends without one.
			if (i < arrayWarnings.size()-1)
				sbWarnings.append("\n");
		}
		return sbWarnings.toString();
	}

	/**
	 * Returns a String object containing:
	 * <ul>
	 * <li>the current zip archive's file size,</li>
	 * <li>its current packing ratio in percent,</li>
	 * </ul>
	 */
	public String getZipArchiveSize() {
		if (getZipBuilderThread() == null) return "";
		// for number formatting
		NumberFormat nf = NumberFormat.getInstance();
		// set number of digits after comma
		nf.setMinimumFractionDigits(0);
		// Example: a ratio of 0.5 is shown as "50% packed".
		nf.setMaximumFractionDigits(1);
		return new StringBuffer("...archive size: ").
			append(StringUtils.formatSize(getZipBuilderThread().getCurrentArchiveSize())).
			append(" (").append(nf.format(100.0 * getZipBuilderThread().getOverallPackingRatio())).
			append("% packed)").toString();
	}

	/**
	 * Returns the number of files done and their cumulative size.
	 */
	public String getZipFilesDone() {
		if (getZipBuilderThread() == null) return "";
		return new StringBuffer().
			append(getZipBuilderThread().getFilesDone()).append(" files done (").
			append(getZipBuilderThread().getSizeDone()).append(")").toString();
	}

	/**
	 * Returns the name of the file currently being added.
	 */
	public String getZipCurrentlyAdding() {
		if (getZipBuilderThread() == null) return "";
		return new StringBuffer("currently adding: ").append(getZipBuilderThread().getCurrentlyAdding()).toString();
	}

	/**
	 * Returns the time elapsed since the start of the current zip builder thread.
	 */
	public String getZipTimeElapsed() {
		if (getZipBuilderThread() == null) return "";
		return getZipBuilderThread().getTimeElapsed();
	}


	/**
	 * Returns the content of the meta refresh tag pointing to the download URL:
	 * immediately if the archive is ready to stream, after two seconds otherwise.
	 * For JSP <b>makezip</b> servlet usage only.
	 */
	public String getMetaRefreshContent() {
		// Example for window 3: "0; URL=FileListerDownloadServlet?window=3" once the archive is
		// ready, and "2; ..." while it is still being built.
		return new StringBuffer(isReadyToStream() ? "0" : "2").append("; URL=").
			append(getDownloadURL()).toString();
	}

	/**
	 * Returns either 100% for serving the progress bar in complete state,
	 * or getZipProgressPercentage() otherwise.
	 * For JSP <b>makezip</b> servlet usage only.
	 */
	public String getProgressBarWidth() {
		return isReadyToStream() ? "100%" : getZipProgressPercentage();
	}


	/**
	 * For controller servlet usage only.
	 * Creates a new SearchParameters object to be used in the actual search
	 * and adds it to an internal ArrayList of prior SearchParameters objects,
	 * if there are any.
	 * @param request the standard HttpServletRequest instance.
	 * @throws FileListerException if search mode parameters are missing or erroneous.
	 */
	void createSearchParameters(HttpServletRequest request) throws FileListerException {
		try {
			// The page sends its timestamp back. A missing or unparsable value ends up in the
			// catch below.
			long lCurrentTimestamp = new Long(request.getParameter("timestamp")).longValue();

			if (lCurrentTimestamp == lLastTimestamp) { // define search was called from JSP definesearch
				setSearchType(request.getParameter("search"));
				createDefineSearchParameters();  // reset DefineSearchParameters object
			} else
				lLastTimestamp = lCurrentTimestamp;
		} catch (Exception ex) {
			// Any failure in this block, including one from the reset above, is swallowed. The
			// current time then becomes the last timestamp.
			lLastTimestamp = System.currentTimeMillis();
		}

		// create new obligating SearchParameters object
		SearchParameters searchParams = new SearchParameters(request);

		// process additional result mode
		String sSearchMode = request.getParameter("searchmode");

		// The new SearchParameters entry goes on the list only after the mode and directory
		// checks, so a rejected search leaves no filters behind.
		if (StringUtils.isEmpty(sSearchMode))
			throw new FileListerException(2);
		else if (sSearchMode.equals("directory"))
			bIsArchiveMode = false;
		else if (sSearchMode.equals("archive"))
			bIsArchiveMode = true;
		else
			throw new FileListerException(3);

		// build start directory
		buildStartDirectory(request.getParameter("directory"));
		arraySearchParams.add(searchParams);
	}

	/**
	 * Returns the start directory as File object.
	 */
	File getStartDirectory() {
		return new File(sStartDirectory);
	}

	/**
	 * For controller servlet usage only.
	 * @return true if absolute paths should be shown, as configured.
	 */
	boolean isShowingAbsolutePaths() {
		return params.isShowingAbsolutePaths();
	}

	/**
	 * Returns a reference to the existing ArrayList object
	 * holding the SearchParameters objects previously created.
	 * @return a reference to a stack of SearchParameters instances.
	 */
	ArrayList getSearchParameters() {
		return arraySearchParams;
	}

	/**
	 * Passes a new FileLister object to the cached one.
	 * For controller servlet usage only.
	 * @param fileLister a new FileLister instance.
	 */
	void setFileLister(FileLister fileLister) {
		this.fileLister = fileLister;
	}

	/**
	 * For servlet usage only.
	 * Gets the FileLister object currently cached for servlet internals.
	 * @return a FileLister instance.
	 */
	public FileLister getFileLister() {
		return fileLister;
	}

	/**
	 * Returns the download site.
	 * For controller servlet usage only.
	 * @return the download site as String object.
	 */
	String getDownloadSite() {
		return appendWindowID(DOWNLOADSITE);
	}

	/**
	 * Returns the viewer site.
	 * For controller servlet usage only.
	 * @return the viewer site as String object.
	 */
	String getViewerSite() {
		return appendWindowID(VIEWERSITE);
	}

	/**
	 * For controller servlet usage only.
	 * Re-sorts the cached FileLister object by the passed sort criterium and sort order.
	 * @param sURLInput the sort criterium followed by the sort order:<pre>
	 * &lt;criterium&gt;&lt;sort order&gt;</pre>
	 * The sort order string can have three possible values:
	 * asc, desc and
	 * none (which removes the criterium from the stack of sort criteria;
	 * if the stack becomes empty, the default sort order is used).
	 * @throws FileListerException if the argument is empty or contains invalid data.
	 */
	void sortByColumn(String sURLInput) throws FileListerException {

		// The check against get(0) below relies on the sort list being non-empty. The request
		// constructor, setSortCriteria and reloadFileLister each put the default back when the
		// list would otherwise be empty.
		if (StringUtils.isEmpty(sURLInput))
			throw new FileListerException(11);

		// ignore a request for the current primary sort order
		if (sURLInput.equals(arraySortOrders.get(0)))
			return;

		else if (isValidSortCriterium(sURLInput) && isValidSortOrder(sURLInput))
			reloadFileLister(sURLInput);
		else
			throw new FileListerException(11);
	}

	/**
	 * Returns a reference to the current stack of sort orders.
	 * @return an ArrayList of sort order strings.
	 */
	ArrayList getSortOrders() {
		return arraySortOrders;
	}

	/**
	 * Provides the string that will appear in a sort order link on a HTML page.
	 * It associates itself with the passed column name.
	 * @param sColumnName a column name (sort criterium).
	 * @return the sort criterium followed by the next sort order in the cycle
	 * asc, desc, none; asc if the criterium is not sorted by yet.
	 */
	public String getNextSortOrder(String sColumnName) {
		String sNextEntry = null;
		for (int i=0; i<arraySortOrders.size(); i++) {
			sNextEntry = (String) arraySortOrders.get(i);
			if (sNextEntry.startsWith(sColumnName)) {
				// The cycle is asc to desc to none and back to asc.
				if (sNextEntry.endsWith(SORTORDERS[0]))
					return sColumnName + SORTORDERS[1];
				else if (sNextEntry.endsWith(SORTORDERS[1]))
					return sColumnName + SORTORDERS[2];
				else if (sNextEntry.endsWith(SORTORDERS[2]))
					return sColumnName + SORTORDERS[0];
			}
		}
		return sColumnName + SORTORDERS[0];
	}

	/**
	 * Determines whether the currently passed sort criterium is used to sort
	 * the results.
	 * API method for user.
	 * @param sColumnName a String object representing the sort criterium.
	 * @return true if the passed column name is in the stack of sort criteria.
	 */
	public boolean isSortCriterium(String sColumnName) {
		for (int i=0; i<arraySortOrders.size(); i++) {
			if (((String) arraySortOrders.get(i)).startsWith(sColumnName))
				return true;
		}
		return false;
	}

	/**
	 * Provides the sort direction of a given sort criterium.
	 * API method for user.
	 * @param sColumnName a String object for which you want to
	 * view the associated sort direction.
	 * @return the sort order suffix of the criterium, or <i>none</i> if it is not sorted by.
	 */
	public String getSortDirection(String sColumnName) {
		String sNextEntry = null;
		for (int i=0; i<arraySortOrders.size(); i++) {
			sNextEntry = (String) arraySortOrders.get(i);
			// This returns the part after the column name, so "sizedesc" gives "desc".
			if (sNextEntry.startsWith(sColumnName))
				return sNextEntry.substring(sColumnName.length());
		}
		// A criterium not in the list reports none.
		return SORTORDERS[2];
	}

	/**
	 * Returns the inverse sort order of a given sort criterium.
	 * API method for user.
	 * @param sColumnName the sort criterium for which you want
	 * the inverse sort order.
	 * @return the sort criterium followed by the inverse sort order,
	 * or followed by <i>none</i> if it is not sorted by.
	 */
	public String getInverseSortOrder(String sColumnName) {

		String sNextEntry = null;

		for (int i=0; i<arraySortOrders.size(); i++) {
			sNextEntry = (String) arraySortOrders.get(i);
			if (sNextEntry.startsWith(sColumnName)) {
				// asc and desc swap, and a criterium not in the list gets none.
				if (sNextEntry.endsWith(SORTORDERS[0]))
					return sColumnName + SORTORDERS[1];
				else if (sNextEntry.endsWith(SORTORDERS[1]))
					return sColumnName + SORTORDERS[0];
			}
		}
		return sColumnName + SORTORDERS[2];
	}

	/**
	 * Returns the priority of the passed sort criterium.
	 * @param sColumnName a sort criterium.
	 * @return the one-based position of the criterium in the stack of sort criteria,
	 * or zero if it is not found.
	 */
	public int getSortPriority(String sColumnName) {
		for (int i=0; i<arraySortOrders.size(); i++) {
			if (((String) arraySortOrders.get(i)).startsWith(sColumnName))
				return i + 1;
		}
		return 0;
	}

	/**
	 * Produces a String of user-friendly label-value pairs describing the
	 * last search properties and result.
	 * @return a user-friendly descriptor string for the JSP <b>results</b> and
	 * viewer site.
	 * @throws FileListerException if a virtual root is being used and the search directory
	 * is neither in the virtual root nor does exactly match virtual root.
	 */
	public String getConfigDescriptor() throws FileListerException {
		StringBuffer sb = new StringBuffer("Search String: ").append(getSearchStringDescriptor());

		// The directory and search strings are escaped because the descriptor is inserted into
		// HTML.
		sb.append("<br>Search in: ").append(escapeHtml(this.getSearchDirectory()));

		// At least one search parameter entry and a cached FileLister are needed here, since both
		// are read without a null check.
		SearchParameters params = getLastSearchParam();

		// A size of -1 or below means no bound, the same rule getSizeDescriptor uses.
		if (params.getMinimumSize() >= 0 || params.getMaximumSize() >= 0)
			sb.append("<br>Size: ").append(getSizeDescriptor(params));

		if (params.getStartingDate() != null || params.getEndingDate() != null)
			sb.append("<br>Date: ").append(getDateDescriptor(params));

		sb.append("<br>Results: ");

		int iNRecords = this.getFileLister().getResultCount();

		// process entry query count
		if (iNRecords == 0)
			sb.append("(none)");
		else {
			// Example at 25 per site: start 50 with 53 results gives "51 - 53 out of 53", and a
			// single result gives "1 out of 1".
			if (iNRecords > 1) // show a range for more than one record
				sb.append(getStartIndex() + 1).append(" - ");

			// the last site might be incomplete
			sb.append(iNRecords > getStartIndex() + getResultsPerSite() ?
				getStartIndex() + getResultsPerSite() : iNRecords).append(" out of ").append(iNRecords);
		}
		return sb.toString();
	}

	/**
	 * Returns the passed directory relative to the virtual root, if a virtual root is used
	 * and no absolute paths should be shown; the passed directory unchanged otherwise.
	 * If the directory equals the virtual root, <i>/</i> is returned.
	 * API method for user.
	 * @param sDirectory a directory String object.
	 * @return the directory as it should be shown to the user.
	 * @throws FileListerException if a virtual root is being used and the search directory
	 * is neither in the virtual root nor does exactly match virtual root.
	 */
	public String getDirectoryOutput(String sDirectory) throws FileListerException {
		// Paths are returned as given when there is no virtual root or absolute paths are
		// configured.
		if (!hasVirtualRoot() || isShowingAbsolutePaths()) return sDirectory;

		String sTempDir = sDirectory;
		String sTempRoot = getVirtualRoot();

		// Both sides use forward slashes on Windows so the prefix comparison below works.
		if (FileLister.ISWINDOWS) { // replace backslashes by forward slashes for Windows clients
			sTempDir = StringUtils.replaceBackslashes(sDirectory);
			sTempRoot = StringUtils.replaceBackslashes(getVirtualRoot());
		}

		sTempDir = StringUtils.appendFileSeparator(sTempDir, true);

		if (sTempDir.equals(sTempRoot))
			return "/"; // will work (doesn't contain backslashes) on all platforms
		else if (sTempDir.startsWith(sTempRoot)) {
			// Example: a prepared directory "/data/pub/docs/" with root "/data/pub/" gives
			// "/docs/". A leading slash is added when the remainder lacks one.
			String sReturnValue = StringUtils.replaceBackslashes(sTempDir.substring(sTempRoot.length()));
			return sReturnValue.startsWith("/") ? sReturnValue : "/" + sReturnValue;
		} else if (sTempRoot.endsWith(sTempDir))
			return "/";

		// A directory that is a trailing part of the root, such as a lone "/", was already mapped
		// to "/" above. Any other directory outside the root is error 32.
		throw new FileListerException(32,
			new FileNotFoundException("directory mismatch: search directory = " +
				sTempDir + ", virtual root directory = " + sTempRoot));
	}

	/**
	 * Jumps to the result site specified by the number parsed out of the <code>sURLInput</code> data.
	 * Calls navigate() with a first or last parameter if required.
	 * For controller servlet usage only.
	 * @param sURLInput the parsed URL parameter.
	 */
	void jumpToSite(String sURLInput) throws FileListerException {

		int iTargetSiteNumber = 1;

		try {
			// Non-numeric input raises error 12.
			iTargetSiteNumber = new Integer(sURLInput).intValue();
		} catch (Exception ex) {
			throw new FileListerException(12);
		}

		// When everything fits on one site, the start index stays. Otherwise site numbers up to 1
		// go to the first site, and numbers beyond the last full site go to the last one. Example
		// with 53 results at 25 per site: site 2 starts at 25, and site 3 exceeds 53 / 25 = 2, so
		// it goes to the last site, which starts at 50.
		if (this.getResultsPerSite() >= this.getFileLister().getResultCount())
			return;
		else if (iTargetSiteNumber <= 1)
			navigate("first");
		else if (iTargetSiteNumber > this.getFileLister().getResultCount() / this.getResultsPerSite())
			navigate("last");
		else {
			iStartIndex = (iTargetSiteNumber - 1) * this.getResultsPerSite();
			getFileLister().prepareEntries(iStartIndex);
		}
	}

	/**
	 * For controller servlet usage only.
	 * Sets the number of results per site of the results JSP.
	 * @param sURLInput the data entry in a HTML select list.
	 * @throws FileListerException if the parsed data normally
	 * couldn't have arrived from the results JSP.
	 */
	void setResultsPerSite(String sURLInput) throws FileListerException {

		// Only the values the results page offers are accepted: 10, 25, 50 and the current buffer
		// size. Afterwards the start index is rounded down to a multiple of the new size. For
		// example, start 25 becomes 20 at 10 per site and 0 at 50 per site.
		if (StringUtils.isEmpty(sURLInput))
			throw new FileListerException(11);
		else if (sURLInput.equals("10") || sURLInput.equals("25") || sURLInput.equals("50") ||
			sURLInput.equals(new StringBuffer().append(this.getBufferSize()).toString()))
			iResultsPerSite = new Integer(sURLInput).intValue();
		else
			throw new FileListerException(11);

		// adjust iStartIndex to be a multiple of iResultsPerSite
		if (getStartIndex() % getResultsPerSite() != 0)
			iStartIndex -= getStartIndex() % getResultsPerSite();
	}

	/**
	 * Returns the current zero-based start index of the table to be parsed by the creator
	 * of the current result site.
	 */
	public int getStartIndex() {
		return iStartIndex;
	}

	/**
	 * Returns the configured link prefix.
	 */
	public String getLinkPrefix() {
		return params.getLinkPrefix();
	}

	/**
	 * For controller servlet usage only.
	 * Navigates within the final result set.
	 * @param sURLInput either of the following strings:
	 * <b>first</b>, <b>previous</b>, <b>next</b> or <b>last</b>
	 * @throws FileListerException if the parsed string doesn't start with
	 * one of the previous strings in a case-sensitive way or if preparing the entries
	 * at the new start index fails.
	 */
	void navigate(String sURLInput) throws FileListerException {

		// Values are matched by prefix, so any string beginning with one of the four words is
		// accepted.
		if (sURLInput.startsWith("first"))
			iStartIndex = 0;
		else if (sURLInput.startsWith("previous")) {
			// Example at 25 per site: previous from 10 gives -15, which is raised to 0.
			iStartIndex -= getResultsPerSite();
			if (iStartIndex < 0) iStartIndex = 0;
		} else if (sURLInput.startsWith("next")) {
			// Example at 25 per site with 53 results: next from 50 gives 75, which lies past the
			// end, so the start falls back to 50.
			iStartIndex += getResultsPerSite();
			if (iStartIndex >= getFileLister().getResultCount())
				iStartIndex = getStartIndexOfLastPage();
		} else if (sURLInput.startsWith("last"))
			iStartIndex = getStartIndexOfLastPage();
		else
			throw new FileListerException(11);

		// The FileLister prepares entries from the new start index after every move.
		getFileLister().prepareEntries(iStartIndex);
	}

	/**
	 * For controller servlet usage only.
	 * Returns an index aging parameter, defined in the .properties file.
	 */
	int getIndexAging() {
		return params.getIndexAging(true);
	}

	/**
	 * For controller servlet usage only.
	 * Returns a virtual root directory to cut off in the result table, defined in the .properties file.
	 * @return the virtual root.
	 */
	String getVirtualRoot() {
		return params.getVirtualRootDirectory(true);
	}

	/**
	 * For controller servlet usage only.
	 * @return true if getVirtualRoot() returns a non-empty value.
	 */
	boolean hasVirtualRoot() {
		// An empty virtual root setting means no virtual root is used.
		return !getVirtualRoot().equals("");
	}

	/**
	 * For controller servlet usage only.
	 * @return the LinkedList of no-go areas specified in the .properties file.
	 */
	LinkedList getNoGoAreas() {
		return params.getNoGoAreas(true);
	}

	/**
	 * For controller servlet usage only.
	 * @return true if the initial archiving process is under way.
	 */
	boolean isInitialArchivingProcess() {
		return bIsInitialArchivingProcess;
	}

	/**
	 * For controller servlet usage only.
	 * Returns a maximum number of FileListerEntry objects to be stored in main memory.
	 */
	int getMaxFileListerObjects() {
		return params.getMaxFileListerObjects(true);
	}

	/**
	 * For controller servlet usage only.
	 * @return the JDBC table name for constructing the indexer or indexing statement.
	 */
	String getJDBCTableName() {
		return params.getJDBCTableName();
	}

	/**
	 * For controller servlet usage only.
	 * Returns an SQL Query Builder associated with the wrapped parameter object.
	 * @return an SQL Query Builder reference.
	 */
	SQLQueryBuilder getQueryBuilder() {
		return params.getSQLQueryBuilder();
	}

	/**
	 * For controller servlet usage only.
	 * Gets the ZIP file creation directory defined in the property file.
	 * @return the creation directory path.
	 */
	String getZipCreationDirectory() {
		return params.getZipCreationDirectory(true);
	}

	/**
	 * For controller servlet usage only.
	 * @return the zip compression level defined in the property file.
	 */
	int getZipLevel() {
		return params.getZipPackageStrength(true);
	}

	/**
	 * For controller servlet usage only.
	 * Flags the visible FileListerEntry elements (files or directories) previously selected for compression
	 * as checked and all others as unchecked.
	 * @param iSelectedIndexes the absolute indexes of the checked objects.
	 */
	void setSelectedIndexesForZip(int[] iSelectedIndexes) {
		// This needs a cached FileLister.
		FileListerEntry[] visibleEntries = fileLister.getVisibleFileListerEntries();
		for (int i=0; i< visibleEntries.length; i++) {
			if (iSelectedIndexes != null) {
				boolean bFound = false;
				for (int j=0; j<iSelectedIndexes.length; j++) {
					// Selected indexes are absolute positions in the result set, and visible entry
					// i sits at start index + i. A null array unchecks every visible entry.
					if (iSelectedIndexes[j] == (getStartIndex() + i)) {
						visibleEntries[i].setSelectedForZip(true);
						bFound = true;
						break;
					}
				}
				if (!bFound)
					visibleEntries[i].setSelectedForZip(false);
			} else
				visibleEntries[i].setSelectedForZip(false);
		}
	}

	/**
	 * Sets whether advanced or simple search is used.
	 * For controller servlet usage only.
	 * @param bIsAdvancedSearch true for advanced search,
	 * false for simple search.
	 */
	void setAdvancedSearch(boolean bIsAdvancedSearch) {
		this.bIsAdvancedSearch = bIsAdvancedSearch;
	}

	/**
	 * Sets the sort criteria for initial search requests, each in ascending order.
	 * If no valid criterium is passed, the default sort order is used.
	 * @param sSortCriteria the sort criteria
	 */
	void setSortCriteria(String[] sSortCriteria) {
		// Entries that do not start with a known criterium are dropped. Each kept entry is
		// ascending, with priority in the given order. A null array throws.
		arraySortOrders.clear();

		for (int i=0; i<sSortCriteria.length; i++) {
			if (isValidSortCriterium(sSortCriteria[i]))
				arraySortOrders.add(sSortCriteria[i] + SORTORDERS[0]); // add ascending sort order
		}
		if (arraySortOrders.isEmpty())
			addDefaultSortOrder();
	}

	void setZipBuilderThread(ZipBuilderThread zipBuilderThread) {
		this.zipBuilderThread = zipBuilderThread;
	}

	ZipBuilderThread getZipBuilderThread() {
		return zipBuilderThread;
	}

	boolean isZipBuilding() {
		// This is true only while a thread exists and is still running.
		if (getZipBuilderThread() != null && getZipBuilderThread().isAlive())
			return true;
		else
			return false;
	}

	/**
	 * A running thread is only marked for clean-up, while a finished one is finalized directly and
	 * anything it throws is ignored. The reference is dropped in both cases.
	 */
	public void resetZipBuilderThread() {
		if (getZipBuilderThread() == null) return;
		else if (getZipBuilderThread().isAlive())
			getZipBuilderThread().markForCleanUp();
		else {
			try {
				getZipBuilderThread().finalize();
			} catch (Throwable t) {}
		}
		setZipBuilderThread(null);
	}

	public boolean isReadyToStream() {
		try {
			// Without a zip thread the archive is not ready.
			return getZipBuilderThread().isReadyToStream();
		} catch (NullPointerException npe) {
			return false;
		}
	}

	public String getVersion() {
		return "FileLister v0.5";
	}

	/**
	 * For controller servlet usage only.
	 * Returns the search type attribute of the JSP <b>definesearch</b>.
	 * @return the search type, for example <b>withinresults</b> or <b>searchagain</b>
	 */
	public String getSearchType() {
		return sSearchType;
	}

	/**
	 * For controller servlet usage only.
	 * Sets the search type attribute of the JSP <b>definesearch</b>.
	 * @param sURLInput the search type, for example <b>withinresults</b> or <b>searchagain</b>
	 */
	void setSearchType(String sURLInput) {
		this.sSearchType = sURLInput;
	}

	/**
	 * For controller servlet usage only.
	 * Marks the next call of the initial site as legal.
	 */
	void setInitialSiteWasCalledLegally() {
		bDefineSearchCalledLegally = true;
	}

	/**
	 * For controller servlet usage only.
	 * Checks whether the user has hit the back button
	 * in the browser during a search within results.
	 * In that case, the last SearchParameters object
	 * is removed from the list.
	 * @param request the servlet request.
	 */
	public void doBackButtonInBrowserCheck(HttpServletRequest request) {
		// A request counts as a back-button visit only when definesearch is requested during a
		// search within results and no legal call was flagged since the last check. The flag is
		// cleared on every call, so setInitialSiteWasCalledLegally covers exactly one following
		// check.
		if (!StringUtils.isEmpty(request.getParameter("definesearch")) && !StringUtils.isEmpty(
			getSearchType()) && getSearchType().equals("withinresults") && !bDefineSearchCalledLegally)
			removeLastSearchParametersFromList();
		bDefineSearchCalledLegally = false;
	}

	/**
	 * For controller servlet usage only.
	 * Attempts to delete last stack memeber of the SearchParameters object list.
	 */
	void removeLastSearchParametersFromList() {
		try {
			// On an empty list the removal throws and is ignored, so the call does nothing.
			arraySearchParams.remove(arraySearchParams.size()-1);
		} catch (Exception ex) {}
	}

	/**
	 * For controller servlet usage only.
	 * Replaces the last DefineSearchParameters object with one built from the request
	 * and switches to the new search mode.
	 * @param sNewMode the search mode to switch to.
	 * @param request the servlet request.
	 */
	void processModeChange(String sNewMode, HttpServletRequest request) throws FileListerException {
		// obligating new SearchParameters object
		SearchParameters params = new SearchParameters(request);
		// The new DefineSearchParameters are built as for SEARCHAGAIN, and the stack of
		// SearchParameters is left unchanged.
		lastDSP = new DefineSearchParameters(params, FileListerConfig.SEARCHAGAIN);
		buildStartDirectory(request.getParameter("directory"));
		setSearchMode(sNewMode);
	}

	/**
	 * Returns the start index of the last page of the result set.
	 * @return the start index of the last page.
	 */
	private int getStartIndexOfLastPage() {
		// Example at 25 per site: 53 results give 50, and exactly 50 results give 25.
		if (this.getFileLister().getResultCount() % this.getResultsPerSite() == 0)
			return this.getFileLister().getResultCount() - this.getResultsPerSite();
		else
			return this.getFileLister().getResultCount() - this.getFileLister().getResultCount() % this.getResultsPerSite();
	}

	/**
	 * Constructs the start directory to be used in the search process.
	 * A virtual root is inserted if needed.
	 */
	private void buildStartDirectory(String sURLInput) throws FileListerException {

		// default to the root directory
		if (StringUtils.isEmpty(sURLInput)) sURLInput = "/";

		File startDirectory = null;

		// try the directory below the virtual root first, then the directory as passed
		if (hasVirtualRoot()) {
			// The input is first tried as a path below the virtual root, then as a path on its
			// own. Either form must still lie inside the root after resolving.
			startDirectory = new File(getVirtualRoot() + sURLInput);

			if (!startDirectory.exists() || !startDirectory.isDirectory()) {
				startDirectory = new File(sURLInput);
				if (!startDirectory.exists() || !startDirectory.isDirectory()) {
					// The cached result list is cleared before the error is thrown, just as in
					// resolveStartDirectory.
					if (getFileLister() != null) getFileLister().clear();
					throw new FileListerException(16);
				}
			}

			// the resolved search directory must lie inside the virtual root
			String sPreviousDirectory = sStartDirectory;
			resolveStartDirectory(startDirectory);

			// The check runs on the resolved path rather than the raw input, so an input whose
			// resolved path leaves the virtual root is refused with error 17, and the previous
			// start directory is put back.
			if (!StringUtils.appendFileSeparator(sStartDirectory, true).startsWith(getVirtualRoot())) {
				sStartDirectory = sPreviousDirectory;
				throw new FileListerException(17);
			}
		} else {
			startDirectory = new File(sURLInput);

			if (!startDirectory.exists() || !startDirectory.isDirectory()) {
				if (getFileLister() != null) getFileLister().clear();
				throw new FileListerException(16);
			}
			resolveStartDirectory(startDirectory);
		}
	}

	private void resolveStartDirectory(File dir) throws FileListerException {
		try {
			// sStartDirectory is only replaced when resolving succeeds; on failure it keeps its
			// previous value.
			sStartDirectory = FileLister.getRealPath(dir);
		} catch (Exception ex) {
			if (getFileLister() != null) getFileLister().clear();
			throw new FileListerException(16, ex);
		}
	}

	/**
	 * Determines whether the passed string starts with a valid sort criterium.
	 * @param sTestString the string to test.
	 * @return true if there is a sort criterium that the FileLister object could take.
	 */
	private boolean isValidSortCriterium(String sTestString) {
		// Only the prefix is checked, so a criterium followed by any suffix passes.
		for (int i=0; i<SORTCRITERIA.length; i++) {
			if (sTestString.startsWith(SORTCRITERIA[i]))
				return true;
		}
		return false;
	}

	/**
	 * Determines whether the passed string ends with a valid sort order.
	 * @param sTestString the string to test.
	 * @return true if there is a sort order that the FileLister object could take.
	 */
	private boolean isValidSortOrder(String sTestString) {
		// Only the suffix is checked; sortByColumn applies this test and the prefix test
		// separately.
		for (int i=0; i<SORTORDERS.length; i++) {
			if (sTestString.endsWith(SORTORDERS[i]))
				return true;
		}
		return false;
	}

	/**
	 * Reloads the Index with a specific sort objective.
	 * @param sURLInput the requested sort criterium and requested sort order.
	 */
	private void reloadFileLister(String sURLInput) throws FileListerException {
		// An identical entry already in the list means that order is in effect, so nothing is
		// reloaded.
		if (arraySortOrders.contains(sURLInput))
			return;

		// synchronize other elements in the array with the passed sort order parameter
		String[] sCriteria = (String[]) arraySortOrders.toArray(new String[0]);

		// A "none" request removes the matching criterium. The loop stops after the first removal
		// because removing shifts the later indexes. As a result, the list only ever holds asc and
		// desc entries.
		if (sURLInput.endsWith(SORTORDERS[2])) {
			for (int i=0; i<sCriteria.length; i++) {
				// the first 4 characters identify the criterium
				if (sCriteria[i].startsWith(sURLInput.substring(0,4))) {
					arraySortOrders.remove(i);
					// add the default if there are no more criteria
					if (arraySortOrders.size() == 0) addDefaultSortOrder();
					break;
				}
			}
		} else {
			// An existing criterium keeps its priority and only changes direction, while a new one
			// is appended with the lowest priority. Example: ["nameasc"] plus "sizedesc" gives
			// ["nameasc", "sizedesc"].
			boolean bFound = false;
			for (int i=0; i<sCriteria.length; i++) {
				// the first 4 characters identify the criterium
				if (sCriteria[i].startsWith(sURLInput.substring(0,4))) {
					arraySortOrders.set(i, sURLInput);
					bFound = true;
					break;
				}
			}
			if (!bFound) arraySortOrders.add(sURLInput);
		}

		// Any change of sort order leaves the configuration in archive mode.
		bIsArchiveMode = true;

		// With zero or one result the order cannot change, so the index is not reloaded.
		if (fileLister.getResultCount() > 1)
			fileLister.reloadIndex();
	}

	/**
	 * Converts the list of sort criteria in a human-readable format.
	 * @return a human-readable descriptor.
	 */
	private String getSortDescriptor() {
		StringBuffer sb = new StringBuffer();

		for (int i=0; i<arraySortOrders.size(); i++) {
			sb.append(i != 0 ? "/" : "");
			String sNextEntry = (String) arraySortOrders.get(i);
			// Example: "nameasc" is shown as "name" and "sizedesc" as "size desc". The list holds
			// only asc and desc entries, so the second branch always strips "desc".
			sb.append(sNextEntry.endsWith(SORTORDERS[0]) ?
				sNextEntry.substring(0, sNextEntry.length() - SORTORDERS[0].length()) :
				sNextEntry.substring(0, sNextEntry.length() - SORTORDERS[1].length()) + " " + SORTORDERS[1]);
		}
		return sb.toString();
	}

	/**
	 * Returns the search strings of all stacked SearchParameters objects in a user-friendly way,
	 * separated by slashes.
	 */
	private String getSearchStringDescriptor() {

		String sReturnValue = "";
		for (int i=0; i<getSearchParameters().size(); i++) {
			if (i != 0)
				sReturnValue += " / ";
			String sNext = ((SearchParameters) getSearchParameters().get(i)).getSearchString();
			// Empty search strings show as "(none)". Stacked searches are listed oldest first.
			sReturnValue += StringUtils.isEmpty(sNext) ? "(none)" : escapeHtml(sNext);
		}

		return sReturnValue;
	}

	/**
	 * Encodes HTML special characters of a plain text string for output in an HTML page.
	 * @param sText the plain text.
	 * @return the encoded text, or an empty string if the text is null.
	 */
	private static String escapeHtml(String sText) {
		// Null becomes an empty string, and the five characters that matter in HTML text and
		// attributes become entities.
		if (sText == null) return "";
		StringBuffer sb = new StringBuffer(sText.length());
		for (int i=0; i<sText.length(); i++) {
			char c = sText.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the last SearchParameters object in the prior search parameters stack.
	 * @return the last SearchParameters object created, or null if there is none.
	 */
	private SearchParameters getLastSearchParam() {
		if (arraySearchParams.size() == 0)
			return null;
		else return (SearchParameters) arraySearchParams.get(arraySearchParams.size()-1);
	}

	/**
	 * Returns the last visible index on the current page,
	 * limited to the last index of the result set.
	 */
	private int getLastVisibleIndex() {
		int iLastVisibleIndex = getStartIndex() + getResultsPerSite();
		if (iLastVisibleIndex >= this.getFileLister().getResultCount())
			iLastVisibleIndex = this.getFileLister().getResultCount() - 1;
		return iLastVisibleIndex;
	}

	/**
	 * Translates a given SearchParametersObject's maximum and minimum size parameters
	 * in a human-readable descriptor String.
	 * @return a size range if both are set, a bounded condition if only one of both is set.
	 */
	private String getSizeDescriptor(SearchParameters params) {
		StringBuffer sb = new StringBuffer();

		// Only a minimum gives ">= x", only a maximum gives "<= y", and both give "x - y". Each
		// size is multiplied by its multiplier before formatting.
		if (params.getMinimumSize() > SearchParameters.NOTSPECIFIED) {
			if (params.getMaximumSize() <= SearchParameters.NOTSPECIFIED) sb.append(">= ");
			sb.append(StringUtils.formatSize(params.getMinimumSize() * params.getMinimumMultiplier()));
			if (params.getMaximumSize() > SearchParameters.NOTSPECIFIED) sb.append(" - ");
		}

		if (params.getMaximumSize() > SearchParameters.NOTSPECIFIED) {
			if (params.getMinimumSize() <= SearchParameters.NOTSPECIFIED) sb.append("<= ");
			sb.append(StringUtils.formatSize(params.getMaximumSize() * params.getMaximumMultiplier()));
		}

		return sb.toString();
	}

	/**
	 * Translates a given SearchParametersObject's starting and ending date parameters
	 * in a human-readable descriptor String.
	 * @return a date range if both are set, a bounded condition if only one of both is set.
	 */
	private String getDateDescriptor(SearchParameters params) {
		StringBuffer sb = new StringBuffer();

		// The same pattern applies as for sizes, with dates in the SHORT style of the default
		// locale.
		if (params.getStartingDate() != null) {
			if (params.getEndingDate() == null) sb.append(">= ");
			sb.append(DateFormat.getDateInstance(DateFormat.SHORT).format(params.getStartingDate()));
			if (params.getEndingDate() != null) sb.append(" - ");
		}

		if (params.getEndingDate() != null) {
			if (params.getStartingDate() == null) sb.append("<= ");
			sb.append(DateFormat.getDateInstance(DateFormat.SHORT).format(params.getEndingDate()));
		}

		return sb.toString();
	}

	/**
	 * Adds the default sort order to the sort order array, which is sort criterium <i>Name</i>,
	 * sort order <i>ascending</i>.
	 */
	private void addDefaultSortOrder() {
		arraySortOrders.add(DEFAULTSORTORDER);
	}

	/**
	 * Example: window 3 turns "results.jsp" into "results.jsp?window=3", so every page and servlet
	 * link carries this configuration's window ID.
	 */
	private String appendWindowID(String sToWhat) {
		return new StringBuffer(sToWhat).append("?window=").append(getWindowID()).toString();
	}

	/**
	 * Returns the search mode derived from the search type.
	 * @return one of the class constants <i>NEWSEARCH</i>, <i>SEARCHWITHINRESULTS</i> or
	 * <i>SEARCHAGAIN</i>.
	 */
	private int getSearchMode() {
		// A missing, empty or unknown search type counts as a new search.
		int iSearchMode = FileListerConfig.NEWSEARCH;

		if (!StringUtils.isEmpty(getSearchType())) {
			if (getSearchType().equals("withinresults"))
				iSearchMode = FileListerConfig.SEARCHWITHINRESULTS;
			else if (getSearchType().equals("searchagain"))
				iSearchMode = FileListerConfig.SEARCHAGAIN;
		}

		return iSearchMode;
	}
}
