/*
 * Checked exception naming a directory path that is missing or unusable.
 */
package org.privozo.util.zip;

public class InvalidDirectoryException extends Exception {
	public InvalidDirectoryException( final String sDirectory ) {
		super("Missing or invalid directory: " + sDirectory );
	}
}
