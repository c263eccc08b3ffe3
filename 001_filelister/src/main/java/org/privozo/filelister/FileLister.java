package org.privozo.filelister;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.privozo.util.ChainedList;
import org.privozo.util.LimitedList;
import org.privozo.util.StringUtils;

/**
 * Holds LimitedList pages of FileListerEntry objects. Each page covers one buffer-size window of
 * the result, starting at a multiple of the buffer size.
 */
public class FileLister extends ArrayList {

    public static final String VERSIONNUMBER = "0.5";

    /**
     * Any os.name containing "win" in lower case counts as Windows.
     */
    static final boolean ISWINDOWS = System.getProperty( "os.name" ).toLowerCase().indexOf( "win" ) >= 0;

    // -----[ constructors ]-------------------------------------------------

    /**
     * Creates a new FileLister summary with given filelisterConfig
     * */
    FileLister( FileListerConfig fileListerConfig, boolean bQuietMode ) throws FileListerException {

        // The constructor's steps depend on their order. getSearchDirectoryID sets
        // bLoadFromDatabase, which decides the rescan. prepareEntries must add a page before
        // getEffectiveResultCount reads get( 0 ).
        this.fileListerConfig = fileListerConfig;
        this.bQuietMode = bQuietMode;

        // check whether we are running initial archiving process
        if( fileListerConfig.isInitialArchivingProcess() ) {

            // The archiving run ends here: no node ID is looked up, no page is loaded and the
            // result count stays 0.
            runInitialArchivingProcess(); return;

        }

        // look up search directory and set last indexed flag
        sNodeID = getSearchDirectoryID();

        // don't start rescanning if there is a recent index available
        if( !bLoadFromDatabase ) rescanFileSystem();

        // prepare entries for the filelister constructor itself
        prepareEntries( 0 );

        // determine result count
        iResultCount = getEffectiveResultCount();

    }

    // -----[ public methods ]------------------------------------------------

    /**
     * Returns the path of the given File object with backslashes replaced.
     * */
    static String getRealPath( File dir ) throws IOException {

        // Windows root drives use the absolute path instead of the canonical one
        if( ISWINDOWS && dir.getParent() == null )
            return StringUtils.replaceBackslashes( dir.getAbsolutePath() );
        else
            return StringUtils.replaceBackslashes( dir.getCanonicalPath() );

    }

    /**
     * Empties the buffered FileListerEntry objects, then loads the entries
     * for the current start index.
     * */
    void reloadIndex() throws FileListerException {

        // With every page dropped, prepareEntries always reloads, leaving only the page for the
        // current start index.
        clear();
        prepareEntries( fileListerConfig.getStartIndex() );

    }

    /**
     * Returns the time of indexing in milliseconds (since January 1.,1970.).
     * */
    long getLastIndexed() {
        return lLastIndexed;
    };

    /**
     * Returns the number of physical files with the current search criteria.
     * */
    public int getResultCount() {
        // Computed once in the constructor; reloadIndex does not update it.
        return iResultCount;
    };

    /**
     * Returns the array of FileListerEntry objects from the current list
     * which has to be displayed at a time.
     * */
    public FileListerEntry[] getVisibleFileListerEntries() {

        FileListerEntry[] returnValue = null;
        for( int i = 0; i < size(); i++ ) {

            LimitedList nextList = (LimitedList)get( i );
            if( nextList.isInList( fileListerConfig.getStartIndex() ) ) {
                // Offset inside the page. For example, start index 250 with buffer size 100 hits
                // the page starting at 200, so the offset is 50.
                int iStartIndex = fileListerConfig.getStartIndex() % nextList.getMaxSize();
                // The end is clipped to the page, so one site never spans two pages. Offset 50
                // with 20 per site on a page holding 60 entries ends at 60 and yields 10 entries.
                int iEndIndex = iStartIndex + fileListerConfig.getResultsPerSite() > nextList.size() ? nextList.size() : iStartIndex + fileListerConfig.getResultsPerSite();
                returnValue = (FileListerEntry[])nextList.subList( iStartIndex, iEndIndex ).toArray( new FileListerEntry[ 0 ] );
            }

        }

        // return empty array instead of null in case of queries past the end of result range
        return returnValue == null ? new FileListerEntry[ 0 ] : returnValue;

    }

    /**
     * Seeks for the given index value and if not found, fetches the
     * corresponding entries from the database.
     * */
    void prepareEntries( int iStartIndex ) throws FileListerException {

        // On a miss, loadEntriesFromDatabase always fetches the page for the config's start index,
        // not for the argument.
        if( !isLoaded( iStartIndex ) ) loadEntriesFromDatabase();

    }

    /**
     * Collects all FileListerEntry objects that are checked for ZIP creation.
     * */
    ArrayList getFileListerEntriesForZip() {

        ArrayList returnValue = new ArrayList();
        // Only entries in cached pages are considered.
        for( int i = 0; i < size(); i++ ) {
            LimitedList nextList = (LimitedList)get( i );
            for( int j = 0; j < nextList.size(); j++ ) {
                FileListerEntry nextFLE = (FileListerEntry)nextList.get( j );
                if( nextFLE.isSelectedForZip() ) returnValue.add( nextFLE );
            }
        }
        return returnValue;

    }

    /**
     * Returns the count of all child entries of the given FileListerEntry
     * fileListerEntry object.
     * */
    int getChildCount( FileListerEntry fileListerEntry ) throws FileListerException {

        // Files have no children, so no query is run.
        if( fileListerEntry.isFile() ) return 0;

        int iReturnValue = 0;
        Statement st = getStatement();
        try {
            ResultSet rs = st.executeQuery( fileListerConfig.getQueryBuilder().getChildCountString( fileListerEntry.getNodeID() ) );
            if( rs.next() ) {
                iReturnValue = rs.getInt( 1 );
            }
            rs.close();
        } catch( SQLException sqle ) {
            throw new FileListerException( 15 );
        } finally {
        closeStatement( st );
        }
        return iReturnValue;

    }

    /**
     * Returns the number of entries dumped to the database after processing.
     * */
    int getTotalDumpedEntryCount() {

        return iTotalDumpedEntryCount;

    }

    /**
     * Applies a multiple selection or deselection to all FileListerEntry
     * objects in the object list.
     * */
    void processMultiSelectForZip( String sZipMode ) {

        boolean bSelect = false;
        // sZipMode must not be null. Any other value leaves all selections as they are.
        if( sZipMode.equals( "selectall" ) ) {
            bSelect = true;
        } else if( sZipMode.equals( "deselectall" ) ) {
            bSelect = false;
        } else return;

        for( int i = 0; i < size(); i++ ) {

            LimitedList nextList = (LimitedList)get( i );
            for( int j = 0; j < nextList.size(); j++ ) {
                ( (FileListerEntry)nextList.get( j ) ).setSelectedForZip( bSelect );
            }

        }

    }

    // -----[ private methods ]-----------------------------------------------

    /**
     * Seeks for the search directory in the database and returns the
     * corresponding node ID. If no entry can be found, throws an exception.
     * */
    private String getSearchDirectoryID() throws FileListerException {

        // Defaults to loading from the database. Only a found row whose index has aged switches to
        // a rescan.
        bLoadFromDatabase = true;
        String sNodeID = null;

        // split the start directory into directory and name
        FileListerEntry fleSearch = new FileListerEntry( fileListerConfig.getStartDirectory(), 0, "" );
        // A root path has no directory. The SQL then uses isnull( directory ), since "= ?" never
        // matches a NULL column.
        String sDirectory = fleSearch.getDirectory();
        String sName = fleSearch.getName();

        // construct search SQL String
        String sSQL = new StringBuffer()
                .append( "select * from " )
                .append( fileListerConfig.getJDBCTableName() )
                .append( " where " )
                .append( sDirectory == null ? "isnull( directory )" : "directory = ?" )
                .append( " and name = ?" )
                .toString();
        fleSearch = null;

        // get search directory row
        PreparedStatement st = prepareStatement( sSQL );
        try {

            // Directory binds parameter 1 and name binds 2. Without a directory, name becomes
            // parameter 1.
            int iParameterIndex = 1;
            if( sDirectory != null ) st.setString( iParameterIndex++, sDirectory );
            st.setString( iParameterIndex, sName );
            ResultSet rs = st.executeQuery();
            if( rs.next() ) {
                sNodeID = rs.getString( "node_id" );
                lLastIndexed = rs.getLong( "lastindexed" );
                // Index aging is in seconds. With 3600, a row indexed more than an hour ago
                // triggers a rescan. Archive mode never rescans.
                if( !fileListerConfig.isArchiveMode() &&
                        lLastIndexed + fileListerConfig.getIndexAging() * 1000L < System.currentTimeMillis() ) {
                    bLoadFromDatabase = false;
                }
            }
            rs.close();

        } catch( SQLException sqle ) {

            throw new FileListerException( 15 );

        } finally {

            closeStatement( st );

        }

        // A start directory with no row in the table is an error, whatever its index age.
        if( sNodeID == null ) {
            throw new FileListerException( 14 );
        }

        return sNodeID;

    }

    /**
     * Deletes the search directory row and every row below it.
     * */
    private void deleteChildren( String sSearchDirectoryNodeID ) throws FileListerException {

        Statement st = getStatement();
        try {
            // Node IDs are built by appending "0" for a parent's first child and "1" for each
            // later sibling. Under "00" the children are "000", "0001", "00011", and every
            // descendant starts with "000". So "like '<id>0%'" hits the whole subtree and never a
            // sibling such as "001", and the second condition hits the row itself.
            int iDeletedRowCount = st.executeUpdate( new StringBuffer()
                    .append( "delete from " )
                    .append( fileListerConfig.getJDBCTableName() )
                    .append( " where node_id like '" )
                    .append( sSearchDirectoryNodeID ).append( "0%' or node_id = '" ).append( sSearchDirectoryNodeID ).append( "'" )
                    .toString()
            );
            // An empty delete is accepted only during initial archiving, when the table may not
            // hold the node yet.
            if( !fileListerConfig.isInitialArchivingProcess() && iDeletedRowCount <= 0 ) {
                throw new FileListerException( 14 ); // search directory not in database
            }
        } catch( SQLException sqle ) {
            closeStatement( st );
            throw new FileListerException( 10, sqle );
        }
        closeStatement( st );

    }

    /**
     * Adds the physical files below the given directory to the list and
     * returns their total size.
     * */
    private long searchDirectory( File directory, String sDirectoryNodeID, SimpleList sl ) throws FileListerException {

        // Progress is printed every 100 directories. The backspaces erase the previous message: 22
        // characters for " directories searched." plus the digits of the count, e.g. 26 at 1000.
        iSearchedDirectoryCount++;
        if( iSearchedDirectoryCount % 100 == 0 ) {
            char[] cBackSpaces = new char[ 22 + new Integer( iSearchedDirectoryCount ).toString().length() ];
            Arrays.fill( cBackSpaces, '\b' );
            if( !bQuietMode )
                System.out.print( new StringBuffer()
                        .append( new String( cBackSpaces ) )
                        .append( iSearchedDirectoryCount )
                        .append( " directories searched." )
                        .toString()
                );
        }

        try {

            StringBuffer sbNodeID = new StringBuffer( sDirectoryNodeID );
            File[] childFiles = directory.listFiles();
            // listFiles returns null for unreadable entries; such a directory contributes size 0.
            if( childFiles == null ) return 0;

            // One timestamp is shared by all children of this directory.
            long lIndexTime = System.currentTimeMillis();
            long lSizeOfChildren = 0;
            for( int i = 0; i < childFiles.length; i++ ) {

                // The buffer keeps growing across the loop. Child i gets the parent ID plus "0"
                // followed by i times "1", e.g. parent "0" gives "00", "001", "0011".
                sbNodeID.append( i == 0 ? "0" : "1" );
                FileListerEntry nextFLE = new FileListerEntry( childFiles[ i ], lIndexTime, sbNodeID.toString() );

                if( isSearchableDirectory( childFiles[ i ] ) ) {

                    // A searched directory's size is the sum of everything below it, computed
                    // before its entry is added.
                    long lSizeOfChildrenOfThisDirectory = searchDirectory( childFiles[ i ], sbNodeID.toString(), sl );
                    nextFLE.setSize( lSizeOfChildrenOfThisDirectory );
                    lSizeOfChildren += lSizeOfChildrenOfThisDirectory;

                } else {

                    lSizeOfChildren += childFiles[ i ].length();

                    // directories that are not searched are left out of the list -- still counted in the parent's size!
                    if( childFiles[ i ].isDirectory() ) nextFLE = null;

                }

                // Adding may start background dumpers that write to the database.
                if( nextFLE != null ) sl.add( nextFLE );

            }
            return lSizeOfChildren;

        } catch( SecurityException se ) {

            throw new FileListerException( 8, se );

        }

    }

    private boolean isSearchableDirectory( File dir ) throws FileListerException {

        // Symbolic links are never descended into.
        if( !dir.isDirectory() || isSymbolicLink( dir ) ) return false;
        try {
            String sRealPath = getRealPath( dir );
            if( fileListerConfig.getNoGoAreas().contains( sRealPath ) ) {
                return false;
            }

        } catch( IOException ioe ) {

            // A path that cannot be resolved is treated as not searchable.
            return false;

        }

        return true;

    }

    private Statement getStatement() throws FileListerException {

        try {
            // The borrowed connection goes back to the pool only through closeStatement.
            Connection con = PoolHandler.getPool().getConnection();
            return con.createStatement();
        } catch( SQLException sqle ) {
            throw new FileListerException( 21, sqle );
        }

    }

    private PreparedStatement prepareStatement( String sSQL ) throws FileListerException {

        try {
            Connection con = PoolHandler.getPool().getConnection();
            return con.prepareStatement( sSQL );
        } catch( SQLException sqle ) {
            throw new FileListerException( 21, sqle );
        }

    }

    /**
     * Closing is best effort; every error is swallowed.
     */
    private void closeStatement( Statement st ) {

        try {
            // The connection is read before closing, because JDBC throws on getConnection for a
            // closed statement.
            Connection con = st.getConnection();
            st.close();
            PoolHandler.getPool().returnConnection( con );
        } catch( Exception e ) {}

    }

    // ~~~ continuing archive mode functions ~~~

    private void runInitialArchivingProcess() throws FileListerException {

        File[] rootDirectories = null;
        // The index is built in a table named after the configured one plus "_" and the current
        // milliseconds. It is swapped in at the end, so the configured table stays readable during
        // the scan.
        String sTempTableName = new StringBuffer().append( fileListerConfig.getJDBCTableName() ).append( "_" ).append( System.currentTimeMillis() ).toString();

        // creating temporary table
        Statement st = getStatement();
        try {
            st.executeUpdate( fileListerConfig.getQueryBuilder().getCreateTableString( sTempTableName ) );
            closeStatement( st );
        } catch( SQLException sqle ) {
            closeStatement( st );
            throw new FileListerException( 15, sqle );
        }

        // build root directory list
        if( StringUtils.isEmpty( fileListerConfig.getVirtualRoot() ) ) {
            if( ISWINDOWS ) {
                // On Windows every drive root is scanned. A no-go root is matched by its absolute
                // path and nulled out.
                rootDirectories = File.listRoots();
                for( int i = 0; i < rootDirectories.length; i++ ) {
                    if( fileListerConfig.getNoGoAreas().contains( rootDirectories[ i ].getAbsolutePath() ) ) {
                        rootDirectories[ i ] = null;
                    }
                }
            } else {
                rootDirectories = new File[]{ new File( "/" ) };
            }
        } else {
            // A virtual root replaces all physical roots.
            rootDirectories = new File[]{ new File( fileListerConfig.getVirtualRoot() ) };
        }

        // search directories recursively
        StringBuffer sbRootIndexes = new StringBuffer();
        SimpleList sl = null;
        for( int i = 0; i < rootDirectories.length; i++ ) {
            if( rootDirectories[ i ] != null && isSearchableDirectory( rootDirectories[ i ] ) ) {
                // Root IDs follow the child scheme: "0", "01", "011".
                sbRootIndexes.append( i == 0 ? "0" : "1" );
                FileListerEntry topFLE = new FileListerEntry( rootDirectories[ i ], System.currentTimeMillis(), sbRootIndexes.toString() );
                // Each root gets its own list. dump( true ) blocks until that root's entries are
                // written before the next root starts.
                sl = new SimpleList( this, sTempTableName );
                topFLE.setSize( searchDirectory( rootDirectories[ i ], sbRootIndexes.toString(), sl ) );
                sl.add( topFLE );
                sl.dump( true );
            }
        }

        // rename temporary table to configured table name
        try {

            st = getStatement();

            // drop table first if exists
            ResultSet rs = st.executeQuery( fileListerConfig.getQueryBuilder().getListAllTablesString( fileListerConfig.getJDBCTableName() ) );
            // The configured table is dropped only if it already exists.
            boolean bDropTable = rs.next();
            // beginning unsafe section
            st.getConnection().setAutoCommit( false );
            if( bDropTable ) {
                st.executeUpdate( fileListerConfig.getQueryBuilder().getDropTableString( fileListerConfig.getJDBCTableName() ) );
            }
            st.executeUpdate( fileListerConfig.getQueryBuilder().getRenameTableString( sTempTableName, fileListerConfig.getJDBCTableName() ) );
            st.getConnection().commit();
            st.getConnection().setAutoCommit( true );
            // ending unsafe section
            closeStatement( st );

        } catch( SQLException sqle ) {
            try {
                st.getConnection().rollback();
                st.getConnection().setAutoCommit( true );
            } catch( SQLException sqle2 ) {}
            closeStatement( st );
            throw new FileListerException( 28, sqle );
        }

    }

    private boolean isSymbolicLink( File file ) throws FileListerException {

        if( ISWINDOWS ) return false;
        try {
            // Any path whose canonical form differs from its absolute form counts as a link. On
            // Windows nothing does.
            return !file.getCanonicalPath().equals( file.getAbsolutePath() );
        } catch( IOException ioe ) {
            throw new FileListerException( 25, ioe );
        }

    }

    // ~~~ continuing default mode functions ~~~

    /**
     * Rescans the file system between the search directory and the next
     * sibling node.
     * */
    private void rescanFileSystem() throws FileListerException {

        File startDirectory = fileListerConfig.getStartDirectory();

        // Old rows for the start directory and its subtree go first. The directory keeps its node
        // ID, so its place in the tree is unchanged.
        deleteChildren( sNodeID );

        // The same time is stored on the top entry and in lLastIndexed.
        long lReindexingTime = System.currentTimeMillis();
        FileListerEntry topFLE = new FileListerEntry( startDirectory, lReindexingTime, sNodeID );
        SimpleList sl = new SimpleList( this, fileListerConfig.getJDBCTableName() );
        topFLE.setSize( searchDirectory( startDirectory, sNodeID, sl ) );
        // The top entry is added last, once its size is known from the recursion.
        sl.add( topFLE );
        sl.dump( true );

        lLastIndexed = lReindexingTime;

    }

    /**
     * Fetches database row of the physical files as FileListerEntry
     * objects into the current FileLister object.
     * */
    private void loadEntriesFromDatabase() throws FileListerException {

        // At most one page is evicted, the oldest at index 0, before the new one is added.
        checkEntryCount();
        // The page start is rounded down to a multiple of the buffer size. With start 250 and
        // buffer 100, the page covers 200 to 299.
        LimitedList list = new LimitedList( fileListerConfig.getBufferSize(),
                fileListerConfig.getStartIndex() - fileListerConfig.getStartIndex() % fileListerConfig.getBufferSize() );
        setEntryLimitations( list.getStartIndex(), list.getStartIndex() + list.getMaxSize() );
        String sSQL = fileListerConfig.getQueryBuilder().getUserSearchString( sNodeID, false );

        Statement st = getStatement();
        try {
            ResultSet rs = st.executeQuery( sSQL );
            // Reading stops when the page is full, even if the query returns more rows.
            while( rs.next() && !list.isFull() ) {
                String sNextNodeID = rs.getString( "node_id" );
                // The start directory's own row is left out, so only its contents are listed.
                if( !sNextNodeID.equals( sNodeID ) ) {
                    list.add( new FileListerEntry(
                            rs.getString( "name" ),
                            rs.getString( "directory" ),
                            rs.getLong( "size" ),
                            rs.getLong( "lastmodified" ),
                            rs.getString( "type" ),
                            rs.getLong( "lastindexed" ),
                            sNextNodeID ) );
                }
            }
            rs.close();
            closeStatement( st );
        } catch( SQLException sqle ) {
            closeStatement( st );
            throw new FileListerException( 10, sqle );
        }
        add( list );

    }

    // ~~~ continuing generic functions ~~~

    /**
     * Sets range limitation parameters to the query builder object.
     * */
    private void setEntryLimitations( int iLowerLimit, int iUpperLimit ) {

        fileListerConfig.getQueryBuilder().setLowerLimit( iLowerLimit );
        fileListerConfig.getQueryBuilder().setUpperLimit( iUpperLimit );

    }

    private boolean isLoaded( int iIndex ) {

        for( int i = 0; i < size(); i++ ) {
            LimitedList nextList = (LimitedList)get( i );
            if( nextList.isInList( iIndex ) ) {
                return true;
            }
        }
        return false;

    }

    private void checkEntryCount() {

        // Compares cached entries, not pages, with the object limit.
        if( getCachedEntriesCount() >= fileListerConfig.getMaxFileListerObjects() ) {
            remove( 0 );
        }

    }

    private int getCachedEntriesCount() {

        int iReturnValue = 0;
        for( int i = 0; i < size(); i++ ) {
            iReturnValue += ( (LimitedList)get( i ) ).size();
        }
        return iReturnValue;

    }

    private int getEffectiveResultCount() throws FileListerException {

        // A first page that starts at 0 and is not full holds the whole result. Otherwise a
        // separate count query supplies the total.
        LimitedList firstList = (LimitedList)get( 0 );
        if( !firstList.isFull() && firstList.getStartIndex() == 0 ) {
            return firstList.size();
        } else {
            int iReturnValue = 0;
            Statement st = getStatement();
            try {
                ResultSet rs = st.executeQuery( fileListerConfig.getQueryBuilder().getUserSearchString( sNodeID, true ) );
                if( rs.next() ) {
                    iReturnValue = rs.getInt( 1 );
                }
                rs.close();
                closeStatement( st );
            } catch( SQLException sqle ) {
                closeStatement( st );
                throw new FileListerException( 15, sqle );
            }
            return iReturnValue;
        }

    }

    // ----[ constants ]------------------------------------------------------

    private static final int MAXRUNNINGDUMPERINSTANCES = 10;

    // ----[ variables ]------------------------------------------------------

    private boolean bLoadFromDatabase = true;
    private int iSearchedDirectoryCount = 0;
    private FileListerConfig fileListerConfig;
    private long lLastIndexed;
    private int iResultCount;
    private String sNodeID;
    private int iTotalDumpedEntryCount = 0;
    private boolean bQuietMode = false;

    // ----[ innerclasses ]---------------------------------------------------

    private static class Dumper extends Thread implements Serializable {

        Dumper( FileLister fileLister, SimpleList sl, boolean bDumpAll ) throws FileListerException {

            this.fileLister = fileLister;
            // The pooled connection is borrowed on the calling thread and returned by run.
            this.pst = fileLister.prepareStatement( fileLister.fileListerConfig.getQueryBuilder().getInsertString( sl.sTableName ) );
            this.sl = sl;
            this.bDumpAll = bDumpAll;
            // The ID is for log output only. It is the running dumper count plus one, so IDs can
            // repeat.
            iID = sl.dumpers.size() + 1;

        }

        public void run() {

            int iDumpedCtr = 0;
            if( !fileLister.bQuietMode )
                System.out.println(
                        new StringBuffer()
                                .append( "\nDumper #" )
                                .append( iID )
                                .append( " starting... (free memory: " )
                                .append( Runtime.getRuntime().freeMemory() / 1024 )
                                .append( " KB, " )
                                .append( sl.getEntryCount() )
                                .append( " FileListerEntry objects)" )
                                .toString()
                );
            try {

                FileListerEntry entry;

                // commencing dump operation
                try {
                    // Without bDumpAll, one entry is always left in the list.
                    while( ( entry = sl.getNextElement( bDumpAll ) ) != null ) {
                        pst.setString( 1, entry.getName() );
                        pst.setString( 2, entry.getDirectory() );
                        pst.setLong( 3, entry.getSize() );
                        pst.setLong( 4, entry.getLastModified() );
                        pst.setString( 5, entry.getType() );
                        pst.setLong( 6, entry.getLastIndexed() );
                        pst.setString( 7, entry.getNodeID() );
                        // An insert affecting no rows counts as failed.
                        if( pst.executeUpdate() <= 0 ) {
                            throw new FileListerException( 20 ); // SQL insert failed
                        }
                        iDumpedCtr++;
                    }
                } catch( java.sql.SQLException sqle ) {
                    throw new FileListerException( 20, sqle ); // SQL insert failed
                } finally {
                    fileLister.closeStatement( pst );
                }
                if( !fileLister.bQuietMode ) System.out.println( new StringBuffer().append( "Dumper #" ).append( iID ).append( " finished: " ).append( iDumpedCtr ).append( " entries dumped." ).toString() );

            } catch( FileListerException fe ) {

                if( !fileLister.bQuietMode ) {
                    System.out.println( "" );
                    fe.printStackTrace();
                    if( fe.getRootCause() != null ) fe.getRootCause().printStackTrace();
                }

            } catch( Exception ex ) {

                if( !fileLister.bQuietMode ) {
                    System.out.println( "\nAn unexpected error occurred!" );
                    ex.printStackTrace();
                }

            }
            // Only successful inserts are added to the total, before leaving the dumper set, which
            // lets dump start new dumpers and ends the final dump's wait.
            synchronized( fileLister ) {
                fileLister.iTotalDumpedEntryCount += iDumpedCtr;
            }
            sl.dumpers.remove( this );

        }

        private PreparedStatement pst;
        private SimpleList sl;
        private boolean bDumpAll;
        private int iID;

        final FileLister fileLister;

    }

    /**
     * This class is intended to provide a simple, temporary pooling
     * mechanism of FileListerEntry objects, which cares for automatic database
     * writes when the cached entry count hits the given limit.
     * */
    private static class SimpleList extends ChainedList implements Serializable {

        SimpleList( FileLister fileLister, String sTableName ) {

            super( new FileListerEntry( "dummy", "dummy", 0, 0, "D", 0, "dummy" ) );
            this.fileLister = fileLister;
            this.dumpers = new Vector( MAXRUNNINGDUMPERINSTANCES );
            // Dumping starts at half the object limit, e.g. 5000 for a limit of 10000.
            this.iStartDumpThreshold = fileLister.fileListerConfig.getMaxFileListerObjects() / 2;
            this.sTableName = sTableName;
            // The total counts only dumps fed from the most recent list.
            fileLister.iTotalDumpedEntryCount = 0;

        }

        private void add( FileListerEntry entry ) throws FileListerException {

            super.add( entry );
            if( isNeededToStartDumper() ) dump( false );

        }

        private boolean isNeededToStartDumper() {

            // The limit must be at least 20, or the modulo divides by zero. With threshold 5000,
            // counts are checked only at multiples of 500 from 5000 up.
            if( getEntryCount() >= iStartDumpThreshold &&
                    getEntryCount() % ( iStartDumpThreshold / 10 ) == 0 ) {
                int iLoopCtr = dumpers.size();
                int iCompareValue = iStartDumpThreshold;
                // Each running dumper raises the required count. 0 running needs 5000; 1 needs
                // 7500; 2 need 8332, so the first check that passes is at 8500.
                while( iLoopCtr > 0 ) {
                    iCompareValue += iStartDumpThreshold / ( dumpers.size() + 1 );
                    iLoopCtr--;
                }
                if( getEntryCount() >= iCompareValue ) return true;
            }
            return false;

        }

        private FileListerEntry getNextElement( boolean bIncludingLast ) {

            // Keeping the last entry leaves one for the final dump( true ), which takes
            // everything.
            if( isEmpty() || !bIncludingLast && getEntryCount() <= 1 ) {
                return null;
            } else {
                return (FileListerEntry)remove();
            }

        }

        private void dump( boolean bDumpAll ) throws FileListerException {

            // At 10 running dumpers none is started and the entries stay queued for a later call,
            // except for the final dump, which must write them.
            if( !bDumpAll && dumpers.size() >= MAXRUNNINGDUMPERINSTANCES ) return;
            Dumper dumper = new Dumper( fileLister, this, bDumpAll );
            dumpers.add( dumper );
            dumper.start();
            // The caller blocks, polling every 500 ms until hasMoreElements is false and every
            // dumper has finished its inserts. Interrupts are ignored.
            if( bDumpAll ) {
                // wait until every entry has been written
                while( hasMoreElements() || !dumpers.isEmpty() ) {
                    try {
                        Thread.sleep( 500 );
                    } catch( InterruptedException ie ) {
                    }
                }
            }

        }

        private int iStartDumpThreshold;
        private Vector dumpers;
        private String sTableName;

        final FileLister fileLister;

    }

}
