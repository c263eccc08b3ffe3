package org.privozo.filelister;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.privozo.util.StringUtils;

/**
 * This servlet is the FileLister's controller servlet. It creates the
 * FileListerConfig on the first call, otherwise it updates the search
 * type or processes a mode change, and then redirects to the initial site.
 */
public class FileListerControllerServlet extends AbstractFileListerServlet
{
	/**
	 * The entry point method for the request from the input site.
	 * The query parameters of the request are considered and a new
	 * FileListerConfig object is created, or an existing object is
	 * modified according to changed parameters.
	 * @param request the HTTP request object from the client
	 * @param response the HTTP response object back to the client
	 * @exception ServletException if an error occured
	 * @exception IOException if an input/output error occured
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// This looks up the config with the request's "window" parameter. A missing or unknown
		// window gives null, and that null means first call.
		FileListerConfig fileListerConfig = FileListerFactory.getFileListerConfig(request);
		// A "definesearch" parameter that is present, even empty, marks the call as coming from
		// the define search site.
		boolean bIsCallFromDefineSearch = (request.getParameter("definesearch") != null);
		// the literal string "null" is treated like a missing search parameter
		String sSearch = request.getParameter("search");
		if ((sSearch != null) && (sSearch.equalsIgnoreCase("null")))
		{
			sSearch = null;
		}
		String sMode = request.getParameter("mode");

		try
		{
			// first call: the config object has to be created
			if (fileListerConfig == null)
			{
				// initialize rethrows when it cannot build a config. That leaves fileListerConfig
				// null and leads to the catch below.
				fileListerConfig = FileListerFactory.initialize(request, response, getServletContext());
				fileListerConfig.createDefineSearchParameters();
			}
			// the search type is only set if not coming from the define search site
			else if (!bIsCallFromDefineSearch)
			{
				fileListerConfig.setSearchType(sSearch);
				fileListerConfig.createDefineSearchParameters();
			}
			else if (!StringUtils.isEmpty(sMode))
			{
				// Coming from the define search site with no mode changes nothing, and the client
				// is only redirected.
				fileListerConfig.processModeChange(sMode, request);
			}
		}
		catch (FileListerException fle)
		{
			if (fileListerConfig == null)
			{
				// Without a config there is no error page to store the exception for, so it goes
				// to the servlet container.
				throw fle;
			}
			else
			{
				fileListerConfig.setFileListerException(fle);
				response.sendRedirect(fileListerConfig.getErrorURL());
				return;
			}
		}
		finally
		{
			if (fileListerConfig != null)
			{
				// This also runs after the error redirect in the catch block, so the initial site
				// counts as legally called either way.
				fileListerConfig.setInitialSiteWasCalledLegally();
			}
		}

		response.sendRedirect(fileListerConfig.getInitialSiteURL());
	}
}
