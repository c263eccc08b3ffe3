package org.privozo.filelister;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.privozo.util.StringUtils;

public class SearchParameters implements Serializable
{
    /**
     * a static value for supposed undefined minimum or maximum size values 
     */
    static final int NOTSPECIFIED = -1;

    /**
     * the multiplier constant values for byte, kb, mb, gb, tb and pb
     */
    private static final long[] MULTIPLIER_VALUES = {1, 1024, 1048576, 1073741824, 1099511627776L, 1125899906842624L};
    
    /**
     * SHORT date, MEDIUM time formatter 
     */
    private static DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

    /**
     * if true = directories will be listed
     */
    private boolean bListDirectories = false;

    /**
     * if true = files will be listed
     */
    private boolean bListFiles = false;

    /**
     * if true = database queries will be executed with help of regular expressions
     */
    private boolean bUseRegExp;
    
    /**
     * determines if the search input is case sensitive
     */
    private boolean bCaseSensitiveSearch;

    /**
     * if true = files / directories must exactly match the search string
     */
    private boolean bExactMatch;

    /**
     * the favorite user search string
     */
    private String sSearchString;

    /**
     * listing entries having at least this size (in bytes)
     */
    private long lMinimumSize = NOTSPECIFIED;

    /**
     * a multiplier for the minimum size (1, 1024, 1024 * 1024, 1024 * 1024 * 1024, ...)
     */
    private long lMinimumMultiplier = getDefaultMultiplier();

    /**
     * listing entries being this size or less
     */
    private long lMaximumSize = NOTSPECIFIED;

    /**
     * a multiplier for the maximum size (1, 1024, 1024 * 1024, 1024 * 1024 * 1024, ...)
     */
    private long lMaximumMultiplier = getDefaultMultiplier();

    /**
     * a starting date for the items' lastmodified information
     */
    private Date dtStartingDate = null;

    /**
     * an ending date for the items' lastmodified information
     */
    private Date dtEndingDate = null;


    /**
     * a constructor using a HttpServletRequest to initialize all search parameters
     * 
     * @param request                   the http request object to get the search parameters from
     * @throws FileListerException      if any parameter has invalid input 
     */
    SearchParameters(HttpServletRequest request) throws FileListerException
    {
        setSearchString(request.getParameter("searchwhat"));
        // Whatever StringUtils.isEmpty counts as empty is replaced by "", so an empty search lists
        // all entries.
        if (StringUtils.isEmpty(getSearchString())) setSearchString("");
        setUsingRegExp(getBooleanInput(request.getParameter("useregexp")));
        setCaseSensitiveSearch(getBooleanInput(request.getParameter("casesensitive")));
        setExactMatch(getBooleanInput(request.getParameter("exactmatch")));
        // The request constructor never calls initializeDefaultValues, so both listing flags start
        // false; an unrecognised value such as "all" sets neither and fails the check below.
        setFileListingMode(request.getParameter("searchwhere"));
        // Minimum and maximum are parsed independently; nothing here checks that the minimum is at
        // most the maximum.
        setSizeAndMultiplier(request.getParameter("size_min"), request.getParameter("size_min_multiplier"), true);
        setSizeAndMultiplier(request.getParameter("size_max"), request.getParameter("size_max_multiplier"), false);
        // Writes the sort criteria into the session's FileListerConfig, not into this object.
        setSortOrders(request);
        setStartingDate(getDateInput(request.getParameter("startingdate"), true));
        setEndingDate(getDateInput(request.getParameter("endingdate"), false));
    }


    /**
     * a blank constructor filling all search parameters with their default values
     */
    SearchParameters()
    {
        initializeDefaultValues();
    }


    // public getters (they're used in HTML pages with JSP to obtain the current user selected search parameters) 
    
    public boolean isDirectoryListing()
    {
        return bListDirectories;
    }


    public boolean isFileListing()
    {
        return bListFiles;
    }


    public boolean isUsingRegExp()
    {
        return bUseRegExp;
    }


    public boolean isCaseSensitiveSearch()
    {
        return bCaseSensitiveSearch;
    }
    
    
    public boolean isExactMatch()
    {
        return bExactMatch;
    }
    
    
    public String getSearchString()
    {
        return sSearchString;
    }
    

    public boolean isListingAllEntries()
    {
        return StringUtils.isEmpty(this.sSearchString);
    }

    
    public String getMinimumSizeOutput()
    {
        return (this.lMinimumSize >= 0) ? new StringBuffer().append(this.lMinimumSize).toString() : "";
    }

    
    public String getMaximumSizeOutput()
    {
        return (this.lMaximumSize >= 0) ? new StringBuffer().append(this.lMaximumSize).toString() : "";
    }


    public String getStartingDateOutput()
    {
        // Output uses the default-locale SHORT format, while input parsing tries US and then
        // German.
        return (dtStartingDate == null) ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(dtStartingDate);
    }


    public String getEndingDateOutput()
    {
        return (dtEndingDate == null) ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(dtEndingDate);
    }


    public String getMinimumMultiplierOutput()
    {
        return getMultiplierOptionList(this.lMinimumMultiplier);
    }


    public String getMaximumMultiplierOutput()
    {
        return getMultiplierOptionList(this.lMaximumMultiplier);
    }
    
    
    // package scope getters and setters
    
    void setDirectoryListing(boolean bListDirectories)
    {
        this.bListDirectories = bListDirectories;
    }


    void setFileListing(boolean bListFiles)
    {
        this.bListFiles = bListFiles;
    }


    void setUsingRegExp(boolean bUseRegExp)
    {
        this.bUseRegExp = bUseRegExp;
    }


    void setCaseSensitiveSearch(boolean bCaseSensitiveSearch)
    {
        this.bCaseSensitiveSearch = bCaseSensitiveSearch;
    }


    void setExactMatch(boolean bExactMatch)
    {
        this.bExactMatch = bExactMatch;
    }


    void setSearchString(String sSearchString)
    {
        this.sSearchString = sSearchString;
    }


    long getMinimumSize()
    {
        return this.lMinimumSize;
    }


    void setMinimumSize(long lMinimumSize)
    {
        // E.g. -7 is stored as -1, while 0 stays a real bound.
        this.lMinimumSize =  (lMinimumSize < NOTSPECIFIED) ? NOTSPECIFIED : lMinimumSize;
    }


    long getMaximumSize()
    {
        return this.lMaximumSize;
    }


    void setMaximumSize(long lMaximumSize)
    {
        this.lMaximumSize = (lMaximumSize < NOTSPECIFIED) ? NOTSPECIFIED : lMaximumSize;
    }


    Date getStartingDate()
    {
        return this.dtStartingDate;
    }


    void setStartingDate(Date dtStartingDate)
    {
        this.dtStartingDate = dtStartingDate;
    }


    Date getEndingDate()
    {
        return this.dtEndingDate;
    }


    void setEndingDate(Date dtEndingDate)
    {
        this.dtEndingDate = dtEndingDate;
    }


    long getMinimumMultiplier()
    {
        return this.lMinimumMultiplier;
    }


    void setMinimumMultiplier(long lMinimumMultiplier)
    {
        // Multipliers below 1 revert to the default of 1024.
        this.lMinimumMultiplier = (lMinimumMultiplier >= 1) ? lMinimumMultiplier : getDefaultMultiplier();
    }


    long getMaximumMultiplier()
    {
        return this.lMaximumMultiplier;
    }


    void setMaximumMultiplier(long lMaximumMultiplier)
    {
        this.lMaximumMultiplier = (lMaximumMultiplier >= 1) ? lMaximumMultiplier : getDefaultMultiplier();
    }

    
    // package scope methods

    /**
     * default initialization of the search parameters
     */
    void initializeDefaultValues()
    {
        setDirectoryListing(true);
        setFileListing(true);
        setCaseSensitiveSearch(false);
        setExactMatch(false);
        setUsingRegExp(false);
        setSearchString("");
        setMinimumSize(NOTSPECIFIED);
        setMinimumMultiplier(getDefaultMultiplier());
        setMaximumSize(NOTSPECIFIED);
        setMaximumMultiplier(getDefaultMultiplier());
        setStartingDate(null);
        setEndingDate(null);
    }


    /**
     * get a boolean value from a URL parameter stored as string 
     * 
     * @param sURLInput      the boolean input string 
     * @return               true or false
     */
    boolean getBooleanInput(String sURLInput)
    {
        // Only the exact lowercase "true" gives true; "TRUE", "on" and null all give false.
        return (!StringUtils.isEmpty(sURLInput) && sURLInput.equals("true")) ? true : false;
    }


    /**
     * get the default search mutliplier (1024 bytes by default)
     * 
     * @return   the default multiplier value 
     */
    static long getDefaultMultiplier()
    {
        // Index 1 is 1024, the KB entry.
        return MULTIPLIER_VALUES[1];
    }


    // private methods

    /**
     * retrieve the selected file listing mode (files, directories or both)
     * 
     * @param sURLInput                 the input from the HTML form
     * @throws FileListerException      if no file listing mode input has been provided
     */
    private void setFileListingMode(final String sURLInput) throws FileListerException
    {
        if (StringUtils.isEmpty(sURLInput))
        {
            throw new FileListerException(0);
        }
        else
        {
            if (sURLInput.equals("both"))
            {
                setDirectoryListing(true);
                setFileListing(true);
            }
            else if (sURLInput.equals("files"))
            {
                setDirectoryListing(false);
                setFileListing(true);
            }
            else if (sURLInput.equals("directories"))
            {
                setDirectoryListing(true);
                setFileListing(false);
            }
        }

        if (!this.bListDirectories && !this.bListFiles)
        {
            throw new FileListerException(1);
        }
    }


    /**
     * parsing and verifying the textarea and combobox input for minimum or maximum size
     * 
     * @param sInput                    the textarea input containing the size
     * @param sMultiplier               the multiplier value from the respective combobox
     * @param bIsMinimumSize            true for minimum size input, false for maximum size
     * @throws FileListerException      if the search size information is invalid
     */
    private void setSizeAndMultiplier(final String sInput, final String sMultiplier, boolean bIsMinimumSize) throws FileListerException
    {
        // no size input?
        if (StringUtils.isEmpty(sInput))
        {
            // in that case, simply reset minimum / maximum size to its non specified constant
            if (bIsMinimumSize)
            {
                setMinimumSize(NOTSPECIFIED);
            }
            else
            {
                setMaximumSize(NOTSPECIFIED);
            }
            return;
        }
        
        // input for multiplier existing?
        try
        {
            // Multiplier is checked only when a size was given, and it must equal a table entry
            // exactly: "1000" is rejected, and a missing or non-numeric value fails parsing; both
            // give code 43.
            long lMultiplier = new Long(sMultiplier).longValue();
            boolean bFound = false;
            for (int i = 0; i < MULTIPLIER_VALUES.length; i++)
            {
                if (MULTIPLIER_VALUES[i] == lMultiplier)
                {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) throw new FileListerException(43);
            if (bIsMinimumSize)
            {
                setMinimumMultiplier(lMultiplier);
            }
            else
            {
                setMaximumMultiplier(lMultiplier);
            }
        }
        catch (Exception ex)
        {
            // Rethrown as is, so the code set above is not wrapped a second time.
            if (ex instanceof FileListerException)
            {
                throw (FileListerException) ex;
            }
            else
            {
                throw new FileListerException(43, ex);
            }
        }

        // last, test the size input
        try
        {
            // The size is stored unscaled; "5" with multiplier 1048576 keeps 5 and 1048576 apart.
            // Negative input gives 44, as do non-numeric text and values beyond the long range.
            long lInput = new Long(sInput).longValue();
            if (lInput < 0)
            {
                throw new FileListerException(44);
            }
            else if (bIsMinimumSize)
            {
                setMinimumSize(lInput);
            }
            else
            {
                setMaximumSize(lInput);
            }
        }
        catch (Exception ex)
        {
            if (ex instanceof FileListerException)
            {
                throw (FileListerException) ex;
            }
            else
            {
                throw new FileListerException(44, ex);
            }
        }
    }


    /**
     * parsing and verifying the starting and ending date input
     * 
     * @param sURLInput                                         the input from the HTML interface
     * @return                                                  the resulting Date object
     * @throws FileListerException                              if the given date string input can't be parsed by the local date format
     */
    private Date getDateInput(String sURLInput, boolean bIsStartingDate) throws FileListerException
    {
        if (StringUtils.isEmpty(sURLInput)) return null;
        // Starting dates get the start-of-day suffix and ending dates the end-of-day one, so an
        // inclusive date range is meant.
        String sModInput = sURLInput + ((bIsStartingDate) ? " 00:00:00.0" : " 23:59:59.999");
        try
        {
            // US short format is tried first, e.g. "12/31/05"; input it rejects, such as
            // "31.12.05", falls through to the German short format. Both are extended by the
            // time of day, so the suffix is read too.
            return new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.US)).toPattern() + " HH:mm:ss.SSS", Locale.US).parse(sModInput);
        }
        catch (Exception ex)
        {
            try
            {
                return new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN)).toPattern() + " HH:mm:ss.SSS", Locale.GERMAN).parse(sModInput);
            }
            catch (Exception ex2)
            {   
                if (ex2 instanceof ParseException)
                {
                    ParseException pe = (ParseException) ex2;
                    // Rebuilt so the message quotes the user's raw input rather than the suffixed
                    // text; the original error offset is kept.
                    pe = new ParseException(new StringBuffer("Unparseable date: \"").append(sURLInput).append("\"").toString(), pe.getErrorOffset());
                    throw new FileListerException(45, pe);
                }
                else
                {
                    throw new FileListerException(45, ex2);
                }
            }
        }
    }


    /**
     * get the available multiplier combobox values from a template constant, marking the selected one
     * 
     * @return  the available combobox values
     */
    private String getMultiplierOptionList(long lMultiplier)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < StringUtils.MULTIPLIER_TEXTS.length; i++)
        {
            sb.append("<option value=").append("\"").append(MULTIPLIER_VALUES[i]).append("\"");
            // A multiplier that is not in the table leaves no option selected.
            if (lMultiplier == MULTIPLIER_VALUES[i]) sb.append(" selected=\"on\"");
            sb.append(">").append(StringUtils.MULTIPLIER_TEXTS[i]).append("</option>");
        }
        return sb.toString();
    }

    
    /**
     * read the input from the 'sort1', 'sort2' etc. comboboxes, making a String array 
     * of the selected entries and storing it in the session's FileListerConfig
     * 
     * @param request                   the http request object to get the search parameters from
     */
    private void setSortOrders(HttpServletRequest request)
    {
        // in case any of the sort order comboboxes has input, make the according entry in
        // the internal String array below
        ArrayList arraySortOrders = new ArrayList();
        // Reads sort1 up to sortN, N being SORTCRITERIA.length. Empty and "none" entries are
        // skipped and the rest closes up, e.g. sort1=none, sort2=size gives ["size"]; duplicates
        // are kept.
        for (int i = 0; i < FileListerConfig.SORTCRITERIA.length; i++)
        {
            String sNextSortCriterium = request.getParameter(new StringBuffer("sort").append(i + 1).toString());
            if (!StringUtils.isEmpty(sNextSortCriterium) && !sNextSortCriterium.equals("none"))
            {
                arraySortOrders.add(sNextSortCriterium);
            }
        }

        FileListerFactory.getFileListerConfig(request).setSortCriteria((String[]) arraySortOrders.toArray(new String[0]));
    }

}
