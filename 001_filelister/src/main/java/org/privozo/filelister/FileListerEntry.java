package org.privozo.filelister;

import java.io.File;
import java.io.Serializable;

import org.privozo.util.Chainable;
import org.privozo.util.StringUtils;

/**
 * Instances of this class contain all desired fields about a file
 * or directory that has been found as matching the search parameters.
 * This class has a chain functionality, that means, through an entry
 * you can get to the next entry in the same chain. So the result
 * list itself is only the first element in the chain.
 */
public class FileListerEntry implements Serializable, Chainable
{
    // The file or directory name
    private String sName = null;

    // The directory the file or directory resides in
    private String sDirectory = null;

    // The size in bytes
    private long lSizeInBytes = 0;

    // The milliseconds since January 1, 1970, 00:00:00 GMT
    private long lLastModified = 0;

    // "F" for file and "D" for directory
    private String sType = null;

    // The milliseconds since January 1, 1970, 00:00:00 GMT
    private long lLastIndexed = 0;

    // the relationship used between the nodes in the hierarchy
    private String sNodeID = null;

    // All entries that serve for one result cycle form a chain
    private Chainable nextEntry = null;

    // To show and manage the "selected" state
    private boolean bIsSelectedForZip = false;

    /**
     * This constructor takes a File object and reads its
     * name, parent, size, modification date and type.
     * @param file the File object that will be converted
     * @param lLastIndexed crawler start time in milliseconds
     * @param sNodeID the hierarchical node ID
     */
    public FileListerEntry(File file, long lLastIndexed, String sNodeID)
    {
        // File.getName() is empty for a file system root, so the absolute path serves as the name
        // then. getParent() returns null for a root, so the directory is null. Anything that is
        // not a file, including a path that does not exist, gets type "D".
        this(StringUtils.isEmpty(file.getName()) ? file.getAbsolutePath() : file.getName(),
             file.getParent(), file.length(), file.lastModified(),
             file.isFile() ? "F" : "D", lLastIndexed, sNodeID);
    }

    /**
     * The standard constructor used at reading entries from the database.
     * @param sName file or directory name
     * @param sDirectory directory the file or directory resides in
     * @param lSizeInBytes size in bytes
     * @param lLastModified the milliseconds since January 1, 1970, 00:00:00 GMT
     * @param sType "F" for file and "D" for directory
     * @param lLastIndexed crawler start time in milliseconds
     * @param sNodeID the hierarchical node ID
     */
    public FileListerEntry(String sName, String sDirectory, long lSizeInBytes,
                           long lLastModified, String sType, long lLastIndexed,
                           String sNodeID)
    {
        // The trailing-slash check below looks only for "/", so Windows names have to pass through
        // replaceBackslashes first.
        if (FileLister.ISWINDOWS)
        {
            this.sName = StringUtils.replaceBackslashes(sName);
            this.sDirectory = StringUtils.replaceBackslashes(sDirectory);
        }
        else
        {
            this.sName = sName;
            this.sDirectory = sDirectory;
        }
        // strip a trailing slash from the name
        if (this.sName.endsWith("/"))
        {
            // For example, "docs/" becomes "docs". sName must not be null here, or endsWith throws
            // a NullPointerException.
            this.sName = this.sName.substring(0, this.sName.length() - 1);
        }
        this.lSizeInBytes = lSizeInBytes;
        this.lLastModified = lLastModified;
        this.sType = sType;
        this.lLastIndexed = lLastIndexed;
        this.sNodeID = sNodeID;
    }

    /**
     * Gets the file or directory name.
     * @return the file or directory name
     */
    public String getName()
    {
        return sName;
    }

    /**
     * Gets the name of the directory the entry resides in.
     * @return the enclosing directory
     */
    public String getDirectory()
    {
        return sDirectory;
    }

    /**
     * Gets the size of the file or directory.
     * @return the size in bytes
     */
    public long getSize()
    {
        return lSizeInBytes;
    }

    /**
     * Sets the file or directory size.
     * @param lSizeInBytes the size in bytes
     */
    public void setSize(long lSizeInBytes)
    {
        // Besides the chain link and the zip flag, the size is the only field that can change
        // after construction.
        this.lSizeInBytes = lSizeInBytes;
    }

    /**
     * Gets the date of last modification.
     * @return the date of last modification
     */
    public long getLastModified()
    {
        return lLastModified;
    }

    /**
     * Tells whether the current entry describes a file.
     * @return true if the current entry describes a file; false otherwise
     */
    public boolean isFile()
    {
        // A type other than "F" or "D" makes both isFile() and isDirectory() false, and a null
        // type throws a NullPointerException.
        return sType.equals("F");
    }

    /**
     * Tells whether the current entry describes a directory.
     * @return true if the current entry describes a directory; false otherwise
     */
    public boolean isDirectory()
    {
        return sType.equals("D");
    }

    /**
     * Gets the type of file or directory. See constructor.
     * @return the type
     */
    public String getType()
    {
        return sType;
    }

    /**
     * Gets the date of last reindexation.
     * @return the date of last reindexation
     */
    public long getLastIndexed()
    {
        return lLastIndexed;
    }

    /**
     * Gets the hierarchial node ID of the entry.
     * @return the hierarchial node ID
     */
    public String getNodeID()
    {
        return sNodeID;
    }

    /**
     * Sets the next entry variable in the chain.
     * @param nextEntry the next entry variable in the chain
     */
    public void setNextEntry(Chainable nextEntry)
    {
        // nextEntry is not transient, so serializing an entry also writes the entries after it in
        // the chain when these are serializable.
        this.nextEntry = nextEntry;
    }

    /**
     * Gets the next entry variable in the chain.
     * @return the next entry variable in the chain
     */
    public Chainable getNextEntry()
    {
        return nextEntry;
    }

    /**
     * Tells whether the file or directory is selected for download.
     * @return true if the file or directory is selected for download
     */
    public boolean isSelectedForZip()
    {
        return bIsSelectedForZip;
    }

    /**
     * Sets whether the file or directory is selected for download.
     * @param bIsSelectedForZip whether the file or directory is selected for download
     */
    public void setSelectedForZip(boolean bIsSelectedForZip)
    {
        this.bIsSelectedForZip = bIsSelectedForZip;
    }
}
