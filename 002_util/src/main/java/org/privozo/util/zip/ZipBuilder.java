/*
 * Packs a directory tree into a zip archive and keeps a running log and size totals as it goes.
 * recurseAndZipDirectory and zipListOfFileObjects call each other down the tree, sending every
 * regular file to addFileToZip, which writes one entry and then updates the shared counters and
 * the comment list. The path-based constructor does the whole job at once: it writes the archive
 * inside the source directory and skips it by name. The stream-based constructor only opens the
 * zip stream, so its caller must add content and then call closeOutputStreams to get a complete
 * archive.
 */
package org.privozo.util.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.privozo.util.StringUtils;

public class ZipBuilder {
    
    protected ZipOutputStream zos;
    protected OutputStream os;
    /**
     * Readable progress lines, one per directory entered and one per file added, in walk order.
     */
    private ArrayList arrayComments = new ArrayList();
    /**
     * Sum of compressed entry sizes and sum of original file lengths; their ratio drives
     * getOverallPackingRatio.
     */
    private long lCurrentArchiveSize = 0,
                 lSizeOfProcessedFiles = 0;
    
    private int iZippedFilesCount = 0;
   
    
    private String sCurrentlyAddedFile = "";
    
    public ZipBuilder( final String sDirectory, final String sTargetFileName ) {
        try {
            final String sZipFileName = getFileName( sTargetFileName );
            final File directory = new File( sDirectory );
            // The archive is written inside the directory being zipped, which is why its name is
            // passed down to be skipped.
            createOutputStreams( new FileOutputStream( directory.getPath() + "/" + sZipFileName ), 4 );
            try {
                // An empty prefix keeps every entry name as the file's full path.
                recurseAndZipDirectory( directory, "", sZipFileName );
            } finally {
                closeOutputStreams();
            }
        } catch ( InvalidDirectoryException ide ) {
            ide.printStackTrace();
        } catch ( IOException ioe ) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * Leaves the stream open; call closeOutputStreams after adding content.
     */
    public ZipBuilder( final OutputStream os, final int iZipLevel ) {
        createOutputStreams( os, iZipLevel );
    }
    
    public static void main( final String[] args ) {
        if ( args.length < 1 )
            System.out.println( "Usage: java org.privozo.util.zip.ZipBuilder sourcedir [targetfilename]" );
        else if ( args.length == 1 )
            new ZipBuilder( args[ 0 ], null );
        else if ( args.length == 2 )
            new ZipBuilder( args[ 0 ], args[ 1 ] );
    }
    
    public static String getFileName( final String sTargetFileName ) {
        if ( !StringUtils.isEmpty( sTargetFileName ) )
            return sTargetFileName;
        // With no name given, builds one like "_<millis>_<0..99>.zip" from the clock and a random
        // number below 100.
        return new StringBuffer( "_" )
        .append( System.currentTimeMillis() )
        .append( "_" )
        .append( ( int )( Math.random() * 100 ) )
        .append( ".zip" )
        .toString();
    }
    
    public ArrayList getComments() {
        return arrayComments;
    }
    
    public void recurseAndZipDirectory( final File directory, final String sSuppressedPrefix, final String sZipFileName ) throws InvalidDirectoryException, IOException {
        if ( !directory.exists() || !directory.isDirectory() )
            throw new InvalidDirectoryException( directory.getPath() );
        arrayComments.add( new StringBuffer( "Zipping directory \"" )
        .append( getVisibleName( directory, sSuppressedPrefix ) )
        .append( "\"...").toString() );
        // Only files get entries; directories produce a log line but no entry, so an empty
        // directory leaves nothing in the archive.
        final File[] list = directory.listFiles();
        // a directory that can't be listed is as invalid as a missing one
        if ( list == null )
            throw new InvalidDirectoryException( directory.getPath() );
        zipListOfFileObjects( list, sZipFileName, sSuppressedPrefix );
    }
    
    public void addFileToZip( final File file, final String sSuppressedPrefix ) throws IOException {
        // Opened before the entry starts, so a file that cannot be opened throws before anything
        // is written for it.
        final FileInputStream fis = new FileInputStream( file );
        final BufferedInputStream bis = new BufferedInputStream( fis );
        sCurrentlyAddedFile = file.getName();
        final String sNextName = getVisibleName( file, sSuppressedPrefix );
        final ZipEntry nextEntry = new ZipEntry( sNextName );
        try {
            zos.putNextEntry( nextEntry );
            int b = 0;
            final byte[] data = new byte[ 1024 ];
            while ( ( b = bis.read( data, 0, 1024 ) ) > -1 )
                zos.write( data, 0, b );
            zos.closeEntry();
        } finally {
            bis.close();
            fis.close();
        }
        
        lSizeOfProcessedFiles += file.length();
        // Read after closeEntry, since the compressed size is only known once the entry's data has
        // been flushed.
        lCurrentArchiveSize += nextEntry.getCompressedSize();
        iZippedFilesCount++;
        // Integer percentage saved for this file, truncated: 1000 bytes packed to 250 gives 100 -
        // 25 = 75, and a file that grew gives a negative value. Empty files report 0 to avoid
        // dividing by zero.
        final long lRatio = file.length() == 0 ? 0 :
            100L - 100 * nextEntry.getCompressedSize() / file.length();
        
        arrayComments.add( new StringBuffer( "Added " )
        .append( sNextName )
        .append( " (size: " )
        .append( file.length() )
        .append( " bytes, ratio: " )
        .append( lRatio )
        .append( "%)" ).toString() );
    }
    
    /**
     * Strips the prefix only when the path starts with it: path "/data/a/b.txt" with prefix
     * "/data/" gives "a/b.txt", while any other prefix leaves the full path.
     */
    public String getVisibleName( final File fileOrDir, final String sSuppressedPrefix ) {
        return ( !StringUtils.isEmpty( sSuppressedPrefix ) && 
            fileOrDir.getPath().startsWith( sSuppressedPrefix )) ? 
            fileOrDir.getPath().substring( sSuppressedPrefix.length() ) : fileOrDir.getPath();
        
    }
    
    public void closeOutputStreams() throws IOException {
        // finish writes the central directory that ends the archive before the streams are closed.
        zos.finish();
        zos.close(); os.close();
    }
    
    public void zipListOfFileObjects( 
        final File[] list, 
        final String sZipFileName, 
        final String sSuppressedPrefix ) throws InvalidDirectoryException, IOException {
        for ( int i = 0; i < list.length; i++ ) {
            // Matching by name, ignoring case, keeps the archive from being added to itself.
            if ( list[ i ].getName().equalsIgnoreCase( sZipFileName ) ) continue;
            if ( list[ i ].isDirectory() )
                recurseAndZipDirectory( list[ i ], sSuppressedPrefix, sZipFileName );
            else if ( list[ i ].isFile() )
                addFileToZip( list[ i ], sSuppressedPrefix );
        }
    }
    
    public synchronized long getCurrentArchiveSize() {
        return lCurrentArchiveSize;
    }
    
    public synchronized int getProcessedFilesCount() {
        return iZippedFilesCount;
    }
    
    /**
     * Fraction saved overall: 1000 original bytes packed to 250 gives 1 - 0.25 = 0.75; before any
     * file is added it returns 1.
     */
    public synchronized double getOverallPackingRatio() {
        final double dRatio = lSizeOfProcessedFiles == 0 ? 
            0 : ( double )lCurrentArchiveSize / lSizeOfProcessedFiles;
        return 1 - dRatio;
    }
    
    public synchronized long getSizeOfProcessedFiles() {
        return lSizeOfProcessedFiles;
    }
    
    public synchronized String getCurrentlyAddedFile() {
        return sCurrentlyAddedFile;
    }
    
    private void createOutputStreams( final OutputStream os, final int iZipLevel ) {
        this.os = os;
        zos = new ZipOutputStream( os );
        // levels outside 0..9 fall back to level 4
        zos.setLevel( iZipLevel >= 0 && iZipLevel <= 9 ? iZipLevel : 4 );
    }
    
}
