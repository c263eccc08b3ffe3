package org.privozo.filelister;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.privozo.util.StringUtils;

/**
 * In this class's doPost() method a new thread that creates a zip
 * file consisting of previously selected files / directories is
 * started. Depending on its status a comment / wait site or the
 * zip file itself will be returned.
 */
public class FileListerDownloadServlet extends AbstractFileListerServlet
{
	/**
	 * The entry point method for the POST request from the
	 * output site. If there's no thread yet, it's created.
	 * If the 100% page has already been shown, the zip file
	 * is streamed, otherwise the comment site is loaded again.
	 * Before that, multi-select changes for the zip are handled.
	 * @param request the HTTP request object from the client
	 * @param response the HTTP response object back to the client
	 * @exception IOException if an input/output error occured
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws IOException
	{
		// getFileListerConfig() returns null on errors
		FileListerConfig fileListerConfig = FileListerFactory.getFileListerConfig(request);

		if (fileListerConfig == null)
		{
			FileListerFactory.redirectToAppRoot(response);
			return;
		}
		// A stored exception takes priority over every other action, and the zip thread is dropped
		// so the next download starts a new one.
		if (fileListerConfig.getFileListerException() != null)
		{
			fileListerConfig.setZipBuilderThread(null);
			response.sendRedirect(fileListerConfig.getErrorURL());
			return;
		}

		// If the user pressed one of the checkbox buttons on the utility
		//  button line, handle it immediately.
		String sZipMode = request.getParameter("zipmode");
		// Selection changes from the button line are handled before any zip thread check, so they
		// are applied even while a zip thread exists.
		if (!StringUtils.isEmpty(sZipMode))
		{
			fileListerConfig.getFileLister().processMultiSelectForZip(sZipMode);
			response.sendRedirect(fileListerConfig.getViewerServletURL());
			return;
		}

		// A zip thread already exists
		if (fileListerConfig.getZipBuilderThread() != null)
		{
			// Only stream the file once the 100% page has been shown
			if (fileListerConfig.getZipBuilderThread().hasHundredPercentPageBeenShown())
			{
				// Streaming also clears the thread, so the next download request builds a new zip.
				streamZipFile(response, fileListerConfig);
			}
			// The thread is neither building nor ready to stream
			else if (!fileListerConfig.isZipBuilding() &&
					 !fileListerConfig.getZipBuilderThread().isReadyToStream())
			{
				fileListerConfig.setZipBuilderThread(null);
				response.sendRedirect(fileListerConfig.getRequestURL(false));
			}
			else
			{
				showCommentPage(response, fileListerConfig);
			}
			return;
		}

		// The zip file has to be created
		if (!readDownloadParameters(request, response, fileListerConfig))
		{
			return;
		}

		ArrayList arrayFileListerEntries = fileListerConfig.getFileLister().
			getFileListerEntriesForZip();

		// An empty selection ends with message 42 instead of starting a thread.
		if (arrayFileListerEntries.size() == 0)
		{
			fileListerConfig.setFileListerException(new FileListerException(42));
			response.sendRedirect(fileListerConfig.getErrorURL());
			return;
		}

		removeDuplicateEntries(arrayFileListerEntries);

		try
		{
			ZipBuilderThread zbt = new ZipBuilderThread(
					fileListerConfig, arrayFileListerEntries);
			// The thread is stored before start(), so requests arriving while it runs take the
			// existing-thread branch above.
			fileListerConfig.setZipBuilderThread(zbt);
			zbt.start();

			response.sendRedirect(fileListerConfig.getDownloadSite());
		}
		catch (FileListerException fle)
		{
			fileListerConfig.setFileListerException(fle);
			response.sendRedirect(fileListerConfig.getErrorURL());
		}
	}

	/**
	 * Sometimes it happens that both a directory and its content
	 * are selected to be downloaded. This method will remove these
	 * duplicate entries from the list.
	 * @param arrayFileListerEntries the list of FileListerEntry objects
	 */
	private void removeDuplicateEntries(ArrayList arrayFileListerEntries)
	{
		// An entry counts as lying under another when its node ID starts with the other's node ID
		// plus "0". For example, with "3" selected, "305" is removed but "31" is kept. An entry
		// under several selected entries is queued more than once, and the extra removals find
		// nothing.
		ArrayList arrayToBeRemoved = new ArrayList();
		FileListerEntry nextCheckedFLE = null;

		for (int i = 0; i < arrayFileListerEntries.size(); i++)
		{
			FileListerEntry nextFLE = (FileListerEntry)arrayFileListerEntries.get(i);
			for (int j = 0; j < arrayFileListerEntries.size(); j++)
			{
				if (i == j)
				{
					continue;
				}
				nextCheckedFLE = (FileListerEntry)arrayFileListerEntries.get(j);
				if (nextCheckedFLE.getNodeID().startsWith(nextFLE.getNodeID()+"0"))
				{
					arrayToBeRemoved.add(nextCheckedFLE);
				}
			}
		}
		// duplicates are removed afterwards, not during iteration
		for (int i = 0; i < arrayToBeRemoved.size(); i++)
		{
			arrayFileListerEntries.remove(arrayToBeRemoved.get(i));
		}
	}

	/**
	 * Each value of the HTTP input parameter "download" is a String
	 * of the sequence number of a selected file or directory. So it
	 * has to be parsed to integers which are set as the selected
	 * indexes for the zip.
	 * @param request the HTTP request object from the client
	 * @param response the HTTP response object back to the client
	 * @param fileListerConfig a ready FileListerConfig object with set FileLister object
	 * @return true if the read went without errors, else false
	 * @exception IOException if an input/output error occured
	 */
	private boolean readDownloadParameters(HttpServletRequest request,
			HttpServletResponse response, FileListerConfig fileListerConfig)
		throws IOException
	{
		// Without any "download" values the previous selection for the zip stays unchanged, and
		// true is returned.
		String[] sDownloadIndexes = request.getParameterValues("download");

		if (sDownloadIndexes != null)
		{
			try
			{
				int[] iDownloadIndexes = new int[sDownloadIndexes.length];
				for (int i = 0; i < iDownloadIndexes.length; i++)
				{
					// One non-integer value rejects the whole list with message 35, and the
					// selection is not changed.
					iDownloadIndexes[i] = (new Integer(sDownloadIndexes[i])).intValue();
				}
				fileListerConfig.setSelectedIndexesForZip(iDownloadIndexes);
			}
			catch (NumberFormatException nfe)
			{
				fileListerConfig.setFileListerException(new FileListerException(35, nfe));
				response.sendRedirect(fileListerConfig.getErrorURL());
				return false;
			}
		}
		return true;
	}

	/**
	 * This method waits at maximum about 2 seconds for the
	 * zip to be ready and then loads the comment page. If the
	 * zip is ready to stream, it sets the internal flag so that
	 * at the next hit the file is streamed.
	 * @param response the HTTP response object back to the client
	 * @param fileListerConfig the FileListerConfig object
	 * @exception IOException if an input/output error occured
	 */
	private void showCommentPage(HttpServletResponse response,
			FileListerConfig fileListerConfig)
		throws IOException
	{
		// wait for max. 40 * 50 millis = 2 secs + processing time
		int iLoopCtr = 0;
		boolean bIsReadyToStream = false;

		// The assignment inside the condition keeps the last readiness result for the check after
		// the loop. An interrupted sleep does not increment the counter, so it does not count
		// toward the 40 tries.
		while (!(bIsReadyToStream = fileListerConfig.isReadyToStream()) && iLoopCtr < 40)
		{
			try
			{
				Thread.sleep(50);
				iLoopCtr++;
			}
			catch (InterruptedException e)
			{}
		}
		response.sendRedirect(fileListerConfig.getDownloadSite());
		if (bIsReadyToStream)
		{
			// The flag is set only when the zip was ready, so the next request for this window
			// streams the file instead of showing the page again.
			fileListerConfig.getZipBuilderThread().setHundredPercentPageWasShown();
		}
	}

	/**
	 * This method streams the zip file and resets the
	 * zip thread object.
	 * @param response the HTTP response object back to the client
	 * @param fileListerConfig the FileListerConfig object
	 * @exception IOException if an input/output error occured
	 */
	private void streamZipFile(HttpServletResponse response,
			FileListerConfig fileListerConfig)
		throws IOException
	{
		fileListerConfig.getZipBuilderThread().streamZipFile(response);
		fileListerConfig.setZipBuilderThread(null);
	}
}
