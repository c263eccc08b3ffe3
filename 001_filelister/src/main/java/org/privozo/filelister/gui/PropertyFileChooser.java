package org.privozo.filelister.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A <code>JFileChooser</code> dialog used to find the FileLister property file
 *
 */

public class PropertyFileChooser extends JFileChooser {

    public PropertyFileChooser() {
        super();
        // The chooser starts in the program's working directory.
        setCurrentDirectory(new File("."));
        setDialogTitle("Select the location of FileLister's config file:");
        setApproveButtonText("Select");
        setApproveButtonMnemonic('S');
        setApproveButtonToolTipText("Select the config file");
        // With the all-files filter off, this filter alone decides what appears.
        setAcceptAllFileFilterUsed(false);
        setFileFilter(new PropertyFileFilter(this));
    }

    private static class PropertyFileFilter extends FileFilter {
        final PropertyFileChooser chooser;

        PropertyFileFilter(PropertyFileChooser chooser) {
            this.chooser = chooser;
        }

        //Returns true, if the file is a directory or named "filelister.xml".
        public boolean accept(File f) {
            // Directories must pass so the user can move through folders. The name match is exact
            // and case-sensitive, so FileLister.xml is not shown.
            if (f.isDirectory() || f.getName().equals("filelister.xml")) {
                return true;
            } else {
                return false;
            }
        }

        //Returns the description of this filter as a String
        public String getDescription() {
            return "FileLister's config file (filelister.xml)";
        }
    }
}
