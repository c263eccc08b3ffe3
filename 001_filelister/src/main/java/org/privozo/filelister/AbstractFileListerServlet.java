/*
 * Base servlet that sends GET requests to the subclass's doPost and gives subclasses a shared
 * error handler that records the exception on the config before redirecting.
 */
package org.privozo.filelister;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFileListerServlet extends HttpServlet {
  public static final String CONFIGCLASSNAME = FileListerConfig.class.getName();

    public void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException,
            IOException {

        // GET and POST are handled alike, so subclasses implement only doPost.
        doPost( request, response );

    }

    public abstract void doPost( HttpServletRequest request, HttpServletResponse response )
            throws ServletException, IOException;

    /**
     * An exception with a root cause redirects to the error URL; one without redirects back to the
     * request URL. Either way the exception is stored on the config first so the target page can
     * read it.
     */
    public static void showErrorSite( FileListerException fle, HttpServletResponse response,
            FileListerConfig fileListerConfig ) throws ServletException, IOException {

        if( fileListerConfig != null ) {
            fileListerConfig.setFileListerException( fle );
            if( fle.getRootCause() != null ) {
                response.sendRedirect( fileListerConfig.getErrorURL() );
            } else {
                response.sendRedirect( fileListerConfig.getRequestURL( false ) );
            }
        } else {
            // Without a config there is nowhere to store the exception or redirect to, so it goes
            // to the servlet container.
            throw fle;
        }

    }

}
