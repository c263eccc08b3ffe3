package org.privozo.filelister;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.privozo.util.StringUtils;

/**
 * Builds the zip file on disk in the background and streams it once. The constructor opens the
 * file, run fills it, and streamZipFile sends and then deletes it.
 */
class ZipBuilderThread extends Thread
{
    /**
     * the zip file's wholepath
     */
    private String sZipFileName;

    /**
     * the files to add to the zip
     */
    private File[] zipFiles;

    /**
     * the FileListerConfig of this session
     */
    private FileListerConfig fileListerConfig;

    /**
     * the ZipBuilder that does the real work!
     */
    private FileListerZipBuilder zipBuilder;

    /**
     * flag to check if the thread has ended creating the zip file
     */
    private volatile boolean bIsReadyToStream = false;

    /**
     * flag determining if the 'zipbuilder is ready' page was already shown to the user
     */
    private boolean bHundredPercentPageWasShown = false;

    /**
     * the size of the files to zip
     */
    private long lSizeOfFilesToZip = 0;

    /**
     * the total amount of files to zip
     */
    private int iTotalFileCountToZip = 0;

    /**
     * the starting time of the zip creation
     */
    private long lStartingTime;

    /**
     * cleaning flag; if set, the zip file is deleted instead of being streamed once it's built
     */
    private volatile boolean bIsMarkedForCleanUp = false;


    ZipBuilderThread(FileListerConfig fileListerConfig, ArrayList arrayFileListerEntries) throws FileListerException
    {
        this.lStartingTime = System.currentTimeMillis();
        // The directory is concatenated without a separator, so it must already end with one.
        sZipFileName = fileListerConfig.getZipCreationDirectory() + FileListerZipBuilder.getFileName(null);
        // Entries are validated before any output file is opened, so a missing or unreadable entry
        // throws out of the constructor. This call also fills the total size and file count used
        // for progress.
        zipFiles = getZipFiles(arrayFileListerEntries, fileListerConfig);
        this.fileListerConfig = fileListerConfig;
        BufferedOutputStream bos = null;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(sZipFileName));
            zipBuilder = new FileListerZipBuilder(fileListerConfig, bos);
        }
        catch (Exception ex)
        {
            // An open failure is stored in the config rather than thrown; zipBuilder then stays
            // null and the progress getters fall back to zeros.
            fileListerConfig.setFileListerException((ex instanceof FileListerException) ? (FileListerException) ex : new FileListerException(41, ex));
            try
            {
                bos.close();
            }
            catch (Exception ex3) {}
        }
    }


    public void run()
    {
        try
        {
            this.zipBuilder.buildZip(zipFiles, this.fileListerConfig);
            // Cleanup is checked only after buildZip returns; marking during the build deletes the
            // file instead of making it streamable.
            if (!bIsMarkedForCleanUp)
            {
                this.bIsReadyToStream = true;
            }
            else
            {
                deleteZipFile();
            }
        }
        catch (Exception ex)
        {
            fileListerConfig.setFileListerException((ex instanceof FileListerException) ? (FileListerException) ex : new FileListerException(41, ex));
            try
            {
                zipBuilder.closeOutputStreams();
            }
            catch (Exception ex2) {}
            // On failure the thread detaches itself from the session and removes the partial
            // archive.
            this.fileListerConfig.setZipBuilderThread(null);
            deleteZipFile();
        }
    }


    /**
     * Deletes the file as a last resort if it was never streamed.
     */
    protected void finalize() throws Throwable
    {
        deleteZipFile();
    }


    ArrayList getComments()
    {
        try
        {
            return zipBuilder.getComments();
        }
        catch (Exception ex)
        {
            return new ArrayList();
        }
    }


    String getZipFileName()
    {
        return this.sZipFileName;
    }


    /**
     * reads the zip content from the zip file, streaming it through the specified response
     * to the client
     * 
     * @param response                  the response object of the current client connection
     * @throws IOException              if the servlet stream encounters a problem
     */
    void streamZipFile(HttpServletResponse response) throws IOException
    {
        BufferedInputStream bis = null;
        try
        {
            // A second call after streaming also fails here, because the cleanup below clears the
            // ready flag.
            if (!isReadyToStream()) throw new FileListerException(46);
            response.setContentType("application/zip");
            response.setHeader("Content-Disposition", "attachment; filename=filelister_download.zip;");
            ServletOutputStream out = response.getOutputStream();
            bis = new BufferedInputStream(new FileInputStream(getZipFileName()));
            byte[] data = new byte[1500];
            int iByteCount = 0;
            // Copied in 1500-byte chunks, flushing after each one.
            while ((iByteCount = bis.read(data, 0, data.length)) > 0)
            {
                out.write(data, 0, iByteCount);
                out.flush();
            }
        }
        catch (Exception ex)
        {
            // users may cancel the zip download before it's finished; such broken
            // connections are not reported as errors
            if (!(ex instanceof IOException) || !"Broken pipe".equalsIgnoreCase(ex.getMessage()))
            {
                // SocketExceptions are ignored too. The error is recorded, and a redirect is
                // attempted only while the response is uncommitted.
                if (!(ex instanceof SocketException))
                {
                    if (ex instanceof FileListerException)
                    {
                        fileListerConfig.setFileListerException((FileListerException) ex);
                    }
                    else
                    {
                        fileListerConfig.setFileListerException(new FileListerException(41, ex));
                    }
                    if (!response.isCommitted())
                    {
                        response.sendRedirect(fileListerConfig.getErrorURL());
                    }
                }
            }
        }

        // the zipcreation is finished (either successful or the user canceled it before it might have been
        // finished), so make the needed clean ups; even in case of an exception
        try
        {
            // Runs after every outcome: the archive is single-use, so the file is deleted, the
            // thread detached and the ready flag cleared.
            bis.close();
        }
        catch (Exception ex2) {}
        this.deleteZipFile();
        this.fileListerConfig.setZipBuilderThread(null);
        this.bIsReadyToStream = false;

        try
        {
            response.getOutputStream().flush();
            response.getOutputStream().close();
        }
        catch (Exception ex3) {}
    }
    
    
    /**
     * method to check if the ZipBuilderThread has finished creating the zip archive
     * 
     * @return      true if the archive is finished, false otherwise
     */
    boolean isReadyToStream()
    {
        return this.bIsReadyToStream;
    }


    /**
     * method to check the progress of the file zipping thread
     * 
     * @return      the percentage of the progression made, as value between 0 and 1 stored in a double value
     */
    double getProgressPercentage()
    {
        try
        {
            // An empty selection reports 0 instead of dividing by zero. Above 1 is capped, e.g. 3
            // MB processed of a counted 2 MB gives 1.
            if (lSizeOfFilesToZip == 0) return 0;
            double dCalculatedPercentage = (double) zipBuilder.getSizeOfProcessedFiles() / lSizeOfFilesToZip;
            return (dCalculatedPercentage > 1) ? 1 : dCalculatedPercentage;
        }
        catch (NullPointerException npe)
        {
            return 0;
        }
    }


    /**
     * method to get the size of the current archive
     * 
     * @return      the current size of the created archive
     */
    long getCurrentArchiveSize()
    {
        try
        {
            return zipBuilder.getCurrentArchiveSize();
        }
        catch (NullPointerException npe)
        {
            return 0;
        }
    }


    /**
     * method to get the current archive's packing ratio
     * 
     * @return      the current packing ratio
     */
    double getOverallPackingRatio()
    {
        try
        {
            return zipBuilder.getOverallPackingRatio();
        }
        catch (NullPointerException npe)
        {
            return 0;
        }
    }    
    

    /**
     * method to get the total amount of files added yet and the total amount of files
     * that has to be added to the zip file
     * 
     * @return      a string containing the amount of files added yet and the amount
     *              that needs to be added, separated by a slash ('/')
     */
    String getFilesDone()
    {
        try
        {
            int iProcessedFilesCount = zipBuilder.getProcessedFilesCount();
            // The total shown is never below the processed count, e.g. 12 done of a counted 10
            // shows "12 / 12".
            return new StringBuffer().append(iProcessedFilesCount).append(" / ").append((iTotalFileCountToZip >= iProcessedFilesCount) ? iTotalFileCountToZip : iProcessedFilesCount).toString();
        }
        catch (NullPointerException npe)
        {
            return new StringBuffer("0 / ").append(iTotalFileCountToZip).toString();
        }
    }


    /**
     * method to get the total size of the files added already and the total size of files
     * that must be added to the zip file
     * 
     * @return      a string containing the size of the files added yet and the size that needs
     *              to be added, separated by a slash ('/')
     */
    String getSizeDone()
    {
        // Checks for null directly, where the other getters catch the NullPointerException.
        long lSizeOfProcessedFiles = (zipBuilder == null) ? 0 : zipBuilder.getSizeOfProcessedFiles();
        return new StringBuffer(StringUtils.formatSize(lSizeOfProcessedFiles)).append(" / ").append(StringUtils.formatSize(lSizeOfFilesToZip)).toString();
    }


    /**
     * method to get the currently added file
     * 
     * @return      the currently added file name
     */
    String getCurrentlyAdding()
    {
        try
        {
            return zipBuilder.getCurrentlyAddedFile();
        }
        catch (NullPointerException npe)
        {
            return "";
        }
    }


    /**
     * method to get the elapsed time and an estimate of the remaining time
     * 
     * @return      the elapsed time text
     */
    String getTimeElapsed()
    {
        long lElapsedMilliseconds = System.currentTimeMillis() - lStartingTime;
        StringBuffer sb = new StringBuffer("time elapsed: ").append(StringUtils.formatPeriod(lElapsedMilliseconds));
        try
        {
            double dProgressPercentage = getProgressPercentage();
            // Remaining = elapsed / progress - elapsed; 30 s at 0.25 gives 120 - 30 = 90 s.
            // Progress 0 prints "?", and at 1 no estimate is appended.
            long lRemainingMilliseconds = (long) (lElapsedMilliseconds / dProgressPercentage) - lElapsedMilliseconds;
            if (dProgressPercentage != 1)
            {
                sb.append(" (about ").append((dProgressPercentage == 0) ? "?" : StringUtils.formatPeriod(lRemainingMilliseconds)).append(" remaining)");
            }
        }
        catch (NullPointerException npe)
        {
            
        }
        return sb.toString();
    }


    /**
     * method to get any existing warnings
     * 
     * @return      an empty ArrayList
     */
    ArrayList getWarnings()
    {
        return new ArrayList();
    }


    /**
     * method to check if the zip 100% finished page was already shown to the user
     * 
     * @return      true if it was shown, false otherwise
     */
    boolean hasHundredPercentPageBeenShown()
    {
        return this.bHundredPercentPageWasShown;
    }


    /**
     * method to mark that the zip 100% finished page was already shown to the user
     */
    void setHundredPercentPageWasShown()
    {
        this.bHundredPercentPageWasShown = true;
    }


    /**
     * method to mark this ZipBuilderThread object for cleaning up
     */
    void markForCleanUp()
    {
        this.bIsMarkedForCleanUp = true;
    }


    /**
     * method to delete the zip file from the hard disk
     */
    private void deleteZipFile()
    {
        try
        {
            (new File(getZipFileName())).delete();
        }
        catch (Exception ex) {}
    }


    /**
     * method to get the zipfiles from the given entries; it is also doing 
     * basic validation checks on the selected entries 
     * 
     * @param arrayFileListerEntries    the arraylist containing filelisterentry objects
     * @param fileListerConfig          the FileListerConfig of this session
     * @return                          the File[] array containing the files to add to the zip
     * @throws FileListerException      if a selected entry is missing or can't be read
     */
    private File[] getZipFiles(ArrayList arrayFileListerEntries, FileListerConfig fileListerConfig) throws FileListerException
    {
        // file to array; see that all selected files / directories are readable
        // and collect the size of all selected files / directories
        File[] filesAndDirectories = new File[arrayFileListerEntries.size()];
        for (int i = 0; i < arrayFileListerEntries.size(); i++)
        {
            FileListerEntry nextFle = (FileListerEntry) arrayFileListerEntries.get(i);
            // Sizes come from the listing entries, not from the files on disk.
            this.lSizeOfFilesToZip += nextFle.getSize();
            File nextFileOrDir = new File(nextFle.getDirectory(), nextFle.getName());
            if (!nextFileOrDir.exists())
            {
                throw new FileListerException(36, new FileNotFoundException(new StringBuffer("Selected entry \"").append(nextFileOrDir.getName()).append("\" is missing!").toString()));
            }
            else if (!nextFileOrDir.canRead())
            {
                throw new FileListerException(36, new FileNotFoundException("Selected entry \"" + nextFileOrDir.getName() + "\" can't be read!"));
            }
            filesAndDirectories[i] = nextFileOrDir;

            // track the total file amount, needed to determine the percentage of
            // processed files versus the file count that has to be added to the zip
            if (filesAndDirectories[i].isFile())
            {
                ++iTotalFileCountToZip;
            }
            else
            {
                // Directories add their child count from the file lister; plain files count as
                // one.
                iTotalFileCountToZip += fileListerConfig.getFileLister().getChildCount(nextFle);
            }
        }

        return filesAndDirectories;
    }

}
