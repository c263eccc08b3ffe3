package org.privozo.filelister;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.privozo.util.StringUtils;

/**
 * This is the FileLister application's factory class.
 * There are some static methods defined to handle the
 * FileLister object operations.
 */
public final class FileListerFactory
{
    /**
     * Initializes all requirements to be able to create a FileLister.
     * The config file is located, the connection pool is initialized,
     * and a new FileListerConfig object is created and stored in the
     * session's list of window-related config objects.
     * @param request the HTTP request object from the client
     * @param response the HTTP response object back to the client
     * @param context the servlet context from which also initial parameters are read
     * @return the new FileListerConfig object
     * @exception FileListerException if a critical error occured
     * @exception IOException if an input/output error occured
     */
    public static FileListerConfig initialize(HttpServletRequest request, HttpServletResponse response, ServletContext context)
            throws FileListerException, IOException
    {
        FileListerConfig fileListerConfig = null;

        try
        {
            // The config file is looked up first below the web application's directory, then at
            // sConfigDir itself, which may be absolute or relative to the working directory. With
            // configdir "conf" the tries are the application directory plus "conf/filelister.xml",
            // then "conf/filelister.xml".
            String sServletDir = StringUtils.appendFileSeparator(context.getRealPath("."), true);
            String sConfigDir = StringUtils.appendFileSeparator(context.getInitParameter("filelister.configdir"), true);
            File configFile = new File(sServletDir + sConfigDir + "filelister.xml");
            if (!configFile.exists())
            {
                configFile = new File(sConfigDir + "filelister.xml");
            }
            // A file that exists but cannot be read also gives message 49.
            if (!configFile.exists() || !configFile.canRead())
            {
                throw new FileListerException(49);
            }
            // PropertyFileParameters receives the directory that holds the config file, with a
            // trailing separator.
            PropertyFileParameters params = new PropertyFileParameters(
                StringUtils.appendFileSeparator(configFile.getAbsoluteFile().getParent(), true));
            // This is called for every new window, not just the first.
            PoolHandler.initializePool(params);

            ArrayList arrayFileListerConfigs = getFileListerConfigList(request);
            // The window ID equals the config's index in the session list, which
            // getFileListerConfig relies on. Two existing windows give the new config ID 2, so
            // removing entries from the list would shift the later IDs.
            int iWindowID = arrayFileListerConfigs.size();
            fileListerConfig = new FileListerConfig(request, context, params, iWindowID);

            // the query builder needs a reference back to its config
            fileListerConfig.getQueryBuilder().setFileListerConfig(fileListerConfig);

            // the window-ID-related FileListerConfig object has to be added to the global ArrayList
            arrayFileListerConfigs.add(fileListerConfig);
            // the ArrayList with all window-ID-related FileListerConfig objects has to be set back
            setFileListerConfigList(request, arrayFileListerConfigs);
        }
        catch (FileListerException fle)
        {
            // If the config already exists, the error is stored, the client is redirected, and the
            // config is still returned. Otherwise the exception is rethrown.
            handleFileListerException(response, fileListerConfig, fle);
        }

        return fileListerConfig;
    }

    /**
     * Gathers the input parameters and depending on them, either a new
     * FileLister object is created or an existing is modified.
     * @param request the HTTP request object from the client
     * @param response the HTTP response object back to the client
     * @exception FileListerException if a critical error occured
     * @exception IOException if an input/output error occured
     */
    public static void processSearch(HttpServletRequest request, HttpServletResponse response)
            throws FileListerException, IOException
    {
        FileListerConfig fileListerConfig = getFileListerConfig(request);
        try
        {
            FileLister fileLister = fileListerConfig.getFileLister();

            // a FileLister exists and the call is not from the Define Search site
            if ((fileLister != null) && StringUtils.isEmpty(request.getParameter("definesearch")))
            {
                // A sort request takes priority, so selections and page jumps sent in the same
                // request are ignored.
                if (!StringUtils.isEmpty(request.getParameter("column")))
                // "column" parameter indicates that sort order shall be changed
                {
                    fileListerConfig.sortByColumn(request.getParameter("column"));
                }
                else if (!StringUtils.isEmpty(request.getParameter("jumptosite")))
                {
                    // Selections from the current page are stored before the site changes.
                    addSelectedIndexesToZip(fileListerConfig, request.getParameter("selectedforzip"));
                    fileListerConfig.jumpToSite(request.getParameter("jumptosite"));
                    fileListerConfig.setResultsPerSite(request.getParameter("resultscount"));

                    // the first parameter starting with "nav" is a navigation link
                    for (Enumeration eNames = request.getParameterNames(); eNames.hasMoreElements() ;)
                    {
                        String sNextName = (String)eNames.nextElement();
                        // Only the first "nav" parameter in enumeration order is used, and the
                        // servlet API does not fix that order. A parameter "navX" passes "X".
                        if (sNextName.startsWith("nav"))
                        {
                            fileListerConfig.navigate(sNextName.substring(3));
                            break;
                        }
                    }
                }
            }

            // otherwise a new FileLister is created
            else
            {
                // This also runs when the define search site posts, even if a FileLister exists,
                // so the search is rebuilt from the new parameters.
                createFileLister(fileListerConfig, request);
            }
        }
        catch (FileListerException fle)
        {
            handleFileListerException(response, fileListerConfig, fle);
        }
    }

    /**
     * If a FileListerConfig object exists, the exception is stored in it
     * and the client is redirected to the request URL; otherwise the
     * exception is thrown.
     * @param response the HTTP response object back to the client
     * @param fileListerConfig a FileListerConfig object
     * @param fle the FileListerException that will be handled
     * @exception FileListerException if a critical error occured
     * @exception IOException if an input/output error occured
     */
    public static void handleFileListerException(HttpServletResponse response,
                                                 FileListerConfig fileListerConfig,
                                                 FileListerException fle)
            throws FileListerException, IOException
    {
        if (fileListerConfig != null)
        {
            fileListerConfig.setFileListerException(fle);
            // The client goes back to the request URL, not the error URL, with the exception
            // stored in the config.
            response.sendRedirect(fileListerConfig.getRequestURL(false));
        }
        else
        {
            throw fle;
        }
    }

    /**
     * Retrieves a FileListerConfig object from the session.
     * The request parameter "window" is used as index into the
     * session's list of FileListerConfig objects.
     * @param request the HTTP request object from the client
     * @return a FileListerConfig object if one exists, otherwise null
     */
    public static FileListerConfig getFileListerConfig(HttpServletRequest request)
    {
        try
        {
            // ArrayList.get takes an int, so the Integer is unboxed. For example, window=1 returns
            // the second config.
            return (FileListerConfig)getFileListerConfigList(request).get(
                new Integer(request.getParameter("window")));
        }
        // missing or invalid window parameter or no such window
        catch (Throwable t)
        {}
        return null;
    }

    /**
     * Redirects the client to the FileLister controller servlet.
     * @param response the HTTP response object back to the client
     */
    public static void redirectToAppRoot(HttpServletResponse response)
            throws IOException
    {
        response.setContentType("text/html");
        // The container resolves this relative redirect against the current request URL.
        response.sendRedirect("FileListerControllerServlet");
    }

    /**
     * Prints the request parameters of the current request. Used for
     * debugging purposes.
     * @param request the HTTP request object from the client
     */
    public static void printRequestParameters(HttpServletRequest request)
    {
        for (Enumeration eKeys = request.getParameterNames(); eKeys.hasMoreElements() ;)
        {
            String sNextKey = (String)eKeys.nextElement();
            String[] sNextValues = request.getParameterValues(sNextKey);
            // getParameterValues may return null, which this check allows for.
            for (int i = 0; (sNextValues != null) && (i < sNextValues.length); i++)
            {
                System.out.println(sNextKey + " = " + sNextValues[i]);
            }
        }
    }

    /**
     * The real FileLister creation method. First, the parameters
     * from the HTML input page are set to the FileListerConfig,
     * then, if a previous object was already created, it's released,
     * and finally a new one is created.
     * @param fileListerConfig a read FileListerConfig object
     * @param request the HTTP request object from the client
     * @exception FileListerException if a critical error occured
     */
    private static void createFileLister(FileListerConfig fileListerConfig, HttpServletRequest request)
            throws FileListerException
    {
        // Search parameters are set first so the new FileLister is built from them.
        fileListerConfig.createSearchParameters(request);
        FileLister fileLister = fileListerConfig.getFileLister();
        if (fileLister != null)
        {
            // The old FileLister is dropped before the new one is built so both are not held at
            // once. System.gc() is only a request to the JVM.
            fileLister = null;
            fileListerConfig.setFileLister(null);
            System.gc();
        }

        fileLister = new FileLister(fileListerConfig, false);
        fileListerConfig.setFileLister(fileLister);
    }

    /**
     * The URL parameter "selectedforzip" can contain the comma separated
     * indexes of the selected entries. Each value is parsed to int and
     * the resulting array is set as the selected indexes for the zip.
     * @param fileListerConfig a FileListerConfig object
     * @param sURLInput the value of the parameter "selectedforzip" that looks like <i>1,14,5</i>
     * @exception FileListerException if a critical error occured
     */
    private static void addSelectedIndexesToZip(FileListerConfig fileListerConfig,
                                                String sURLInput)
            throws FileListerException
    {
        // the user didn't select any entries
        if (StringUtils.isEmpty(sURLInput))
        {
            fileListerConfig.setSelectedIndexesForZip(null);
            return;
        }
        // StringTokenizer skips empty tokens, so "1,,5" gives {1, 5}. A token such as " 5" or "x"
        // fails and becomes message 4.
        StringTokenizer st = new StringTokenizer(sURLInput, ",");
        try
        {
            int[] iSelectedIndexes = new int[st.countTokens()];
            int iCtr = 0;
            while (st.hasMoreElements())
            {
                iSelectedIndexes[iCtr] = new Integer(st.nextToken()).intValue();
                iCtr++;
            }
            fileListerConfig.setSelectedIndexesForZip(iSelectedIndexes);
        }
        catch (Exception ex)
        {
            throw new FileListerException(4, ex);
        }
    }

    /**
     * If the session has no list yet, this returns a new empty one that is stored only through
     * setFileListerConfigList. getSession(true) creates the session on first access.
     */
    private static ArrayList getFileListerConfigList(HttpServletRequest request)
    {
        ArrayList returnValue = (ArrayList)
            request.getSession(true).getAttribute(FileListerViewerServlet.CONFIGCLASSNAME);

        if (returnValue == null)
        {
            returnValue = new ArrayList();
        }
        return returnValue;
    }

    private static void setFileListerConfigList(HttpServletRequest request, ArrayList list)
    {
        // getSession() creates a session if none exists.
        request.getSession().setAttribute(FileListerViewerServlet.CONFIGCLASSNAME, list);
    }
}
