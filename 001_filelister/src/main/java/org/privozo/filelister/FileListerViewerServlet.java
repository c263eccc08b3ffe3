package org.privozo.filelister;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet redirects the client to the viewer site of
 * the current FileLister session.
 */
public class FileListerViewerServlet extends AbstractFileListerServlet
{
    /**
     * The entry point method for the POST request. If no FileListerConfig
     * exists for the request, the client is redirected to the application
     * root; otherwise a running zip thread is reset and the client is
     * redirected to the viewer site.
     * @param request the HTTP request object from the client
     * @param response the HTTP response object back to the client
     * @exception IOException if an input/output error occured
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException
    {
        FileListerConfig fileListerConfig = FileListerFactory.getFileListerConfig(request);

        if (fileListerConfig == null)
        {
            FileListerFactory.redirectToAppRoot(response);
            return;
        }

        // Returning to the viewer resets the zip thread held by this window's config. The check
        // limits the call to when a thread exists.
        if (fileListerConfig.getZipBuilderThread() != null)
        {
            fileListerConfig.resetZipBuilderThread();
        }

        response.sendRedirect(fileListerConfig.getViewerSite());
    }
}
