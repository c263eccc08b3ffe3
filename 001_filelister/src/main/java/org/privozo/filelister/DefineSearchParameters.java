/*
 * Search parameters tied to a search mode, which can copy settings from an earlier search and
 * answer which entry types to list. The display flags always carry over from the earlier search,
 * while the search criteria carry over only in search-again mode.
 */
package org.privozo.filelister;

import java.io.Serializable;

public class DefineSearchParameters extends SearchParameters implements Serializable {

    /**
     * The mode is assigned after the field initializer has run, so it replaces the NEWSEARCH
     * default.
     */
    DefineSearchParameters( int iSearchMode ) {

        super();
        this.iSearchMode = iSearchMode;

    }

    DefineSearchParameters( SearchParameters caller, int iSearchMode ) {

        this( iSearchMode );
        // A null caller leaves the superclass defaults in place, with only the mode set.
        if( caller == null ) return;
        setCaseSensitiveSearch( caller.isCaseSensitiveSearch() );
        setDirectoryListing( caller.isDirectoryListing() );
        setExactMatch( caller.isExactMatch() );
        setFileListing( caller.isFileListing() );
        setUsingRegExp( caller.isUsingRegExp() );
        setSearchString( isSearchAgain() ? caller.getSearchString() : "" );
        setMinimumSize( isSearchAgain() ? caller.getMinimumSize() : NOTSPECIFIED );
        setMinimumMultiplier( isSearchAgain() ? caller.getMinimumMultiplier() :
                SearchParameters.getDefaultMultiplier() );
        setMaximumSize( isSearchAgain() ? caller.getMaximumSize() : NOTSPECIFIED );
        setMaximumMultiplier( isSearchAgain() ? caller.getMaximumMultiplier() :
                SearchParameters.getDefaultMultiplier() );
        setStartingDate( isSearchAgain() ? caller.getStartingDate() : null );
        setEndingDate( isSearchAgain() ? caller.getEndingDate() : null );

    }

    public boolean isListingAllTypes() {

        // Both flags set and both flags clear each mean all types, so selecting neither
        // directories nor files still lists everything.
        return isDirectoryListing() && isFileListing() || !isDirectoryListing() &&
                !isFileListing();

    }

    public boolean isListingFilesOnly() {

        return !isDirectoryListing() && isFileListing();

    }

    public boolean isListingDirectoriesOnly() {

        return isDirectoryListing() && !isFileListing();

    }

    public boolean isSearchWithinResults() {

        return iSearchMode == FileListerConfig.SEARCHWITHINRESULTS;

    }

    public boolean isSearchAgain() {

        return iSearchMode == FileListerConfig.SEARCHAGAIN;

    }

    private int iSearchMode = FileListerConfig.NEWSEARCH;

}
