package org.privozo.filelister;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.privozo.util.zip.InvalidDirectoryException;
import org.privozo.util.zip.ZipBuilder;

/**
 * This class specializes the package org.privozo.util.zip
 * so that it can handle the filelister package data structures.
 */
class FileListerZipBuilder extends ZipBuilder
{
    /**
     * Constructs a new zip file builder writing to the given stream
     * with the zip level of the given config.
     * @param fileListerConfig a ready FileListerConfig object
     * @param os the stream the zip file is written to
     * @exception FileListerException if a critical error occured
     */
    FileListerZipBuilder(FileListerConfig fileListerConfig, OutputStream os)
            throws FileListerException
    {
        super(os, fileListerConfig.getZipLevel());

        if ((fileListerConfig == null) || (os == null))
        {
            throw new FileListerException(38);
        }
    }

    /**
     * Files and directories are added to the zip file; directories are
     * added recursively. Entries that don't exist or aren't readable are
     * skipped. The names in the zip file are relative to the virtual root.
     * @param fileOrDirList the list of Java File objects in the zip file
     * @param fileListerConfig a ready FileListerConfig object
     * @exception FileListerException if a critical error occured
     */
    void buildZip(File[] fileOrDirList, FileListerConfig fileListerConfig)
            throws FileListerException
    {
        // An empty list is rejected with message 38, just like a missing one.
        if ((fileOrDirList == null) || (fileOrDirList.length == 0) ||
            (fileListerConfig == null))
        {
            throw new FileListerException(38);
        }

        String sSuppressedPrefix = fileListerConfig.getVirtualRoot();
        if (FileLister.ISWINDOWS)
        {
            // File paths on Windows use backslashes, so the virtual root is converted the same way
            // before it is cut from the entry names.
            sSuppressedPrefix = sSuppressedPrefix.replace('/', '\\');
        }

        try
        {
            for (int i = 0; i < fileOrDirList.length; i++)
            {
                // Missing or unreadable entries, and entries that are neither file nor directory,
                // are skipped without an error.
                if (!fileOrDirList[i].exists() || !fileOrDirList[i].canRead())
                {
                    continue;
                }
                if (fileOrDirList[i].isFile())
                {
                    addFileToZip(fileOrDirList[i], sSuppressedPrefix);
                }
                else if (fileOrDirList[i].isDirectory())
                {
                    recurseAndZipDirectory(fileOrDirList[i], sSuppressedPrefix, "");
                }
            }
        }
        catch (InvalidDirectoryException ide)
        {
            // Failures while adding entries map to 36 or 37, and closing the streams maps
            // separately to 39.
            throw new FileListerException(36, ide);
        }
        catch (IOException ioe)
        {
            throw new FileListerException(37, ioe);
        }
        try
        {
            // This is reached only after every entry has been handled.
            closeOutputStreams();
        }
        catch (IOException ioe)
        {
            throw new FileListerException(39, ioe);
        }
    }
}
