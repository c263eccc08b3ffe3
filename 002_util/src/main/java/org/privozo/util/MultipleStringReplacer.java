/*
 * Command-line tool that replaces a literal string in text files. main reads the options in the
 * fixed order -r, -f name, -v, then the search string, the replacement and one or more paths, and
 * checks that each path exists and is readable. start collects files: files given directly,
 * filtered by name, and the contents of given directories, entered only recursively with -r. It
 * then scans each file line by line. A file containing the string is rewritten as a whole by
 * replaceSearchString. The first unwritable match stops the run with a SecurityException.
 */
package org.privozo.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class MultipleStringReplacer {

	private String sSearchString;
	
	private String sReplacementString;
	
	/**
	 * Even when false, directories named as arguments are still searched one level deep.
	 */
	private boolean bSearchRecursively = false;
	
	/**
	 * Set only by main through -v, since no constructor parameter or setter reaches it.
	 */
	private boolean bVerbose = false;
	
	/**
	 * Null means every file name matches. Otherwise only exact, case-sensitive name matches are
	 * collected.
	 */
	private String sFileNameToBeSearched = null;

	private File[] filesOrDirs;

	public MultipleStringReplacer(String sSearchString, 
																String sReplacementString, 
																boolean bSearchRecursively, 
																String sFileNameToBeSearched,																
																File[] filesOrDirs) 
	throws FileNotFoundException, SecurityException {
		
		this.sSearchString = sSearchString;
		this.sReplacementString = sReplacementString;
		this.bSearchRecursively = bSearchRecursively;
		this.sFileNameToBeSearched = sFileNameToBeSearched;
		this.filesOrDirs = filesOrDirs;
		// Checks at construction, so a missing or unreadable path fails before start can be
		// called.
		validateFilesOrDirs();
	}

	public void start() throws IOException, SecurityException {
	
		if(bVerbose) {
			System.out.println(new StringBuffer("Starting to search ").append(bSearchRecursively ? "recursively " : "")
																																 .append("for files")
																																 .append(sFileNameToBeSearched != null ? new StringBuffer(" named \"").append(sFileNameToBeSearched).append("\"").toString() : "")
																																 .append("...")
																																 .toString());
		}
		
		ArrayList arrayRealFiles = new ArrayList();
		
		// Entries that are neither file nor directory at this point are skipped silently.
		for(int i=0; i < filesOrDirs.length; i++) {
			if(filesOrDirs[i].isFile()) {
				if(sFileNameToBeSearched == null || filesOrDirs[i].getName().equals(sFileNameToBeSearched)) {
					arrayRealFiles.add(filesOrDirs[i]);
				}
			} else if(filesOrDirs[i].isDirectory()) {
				searchDirectory(filesOrDirs[i], arrayRealFiles);
			}
		}
		
		File[] realFiles = (File[])arrayRealFiles.toArray(new File[0]);
		
		if(bVerbose) {
			System.out.println(new StringBuffer("Found ").append(realFiles.length)
																									 .append(" files named:")
																									 .toString());
			for(int i=0; i < realFiles.length; i++) {
				System.out.println(new StringBuffer(" ").append(realFiles[i].getPath()).toString());
			}
		}

		int iProcessedFilesCount = 0;
		
		for(int i=0; i < realFiles.length; i++) {
			
			BufferedReader reader = new BufferedReader(new FileReader(realFiles[i]));
			String sLine;
			
			while((sLine = reader.readLine()) != null) {
				// A plain substring test. Only the first matching line matters, because the whole
				// file is then rewritten.
				if(sLine.indexOf(sSearchString) >= 0) {
					// The reader is closed before the same file is rewritten. The break below then
					// ends the scan, so each file is rewritten at most once.
					try { reader.close(); } catch(Exception e) {}
					if(realFiles[i].canWrite()) {
						replaceSearchString(realFiles[i]);
						// Counts only files that contained the string, not all files searched.
						iProcessedFilesCount += 1;
					} else {
						throw new SecurityException(new StringBuffer("File named \"").append(realFiles[i].getPath())
																																			 .append("\" can't be overwritten by this program!")
																																			 .toString());
					}
					break;
				}
			}
			
			try { reader.close(); } catch(Exception e) {}
		}

		// Printed whether or not verbose mode is on.
		System.out.println(new StringBuffer("Replaced the search string \"").append(sSearchString)
																																			 .append("\" with the ")
																																			 .append("replacement string \"").append(sReplacementString)
																																			 .append("\" within ").append(iProcessedFilesCount)
																																			 .append(" files out of ").append(realFiles.length)
																																			 .append(" files that were searched.")
																																			 .toString());
	}

	/**
	 * Loads the whole file into memory with each line's occurrences replaced, then truncates and
	 * rewrites it. Lines are rejoined with the platform's line separator, so the last line also
	 * ends with one.
	 */
	private void replaceSearchString(File file) throws IOException {
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		StringBuffer sbContent = new StringBuffer();
		
		String sLine;
		while((sLine = reader.readLine()) != null) {
			// Literal replacement, matching the literal search done in start()
			sbContent.append(sLine.replace(sSearchString, sReplacementString))
							 .append(System.getProperty("line.separator"));
		}
		
		try { reader.close(); } catch(Exception e) {}
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		writer.write(sbContent.toString());

		try { writer.close(); } catch(Exception e) {}
	}

	private void searchDirectory(File dir, ArrayList arrayWhereToAddTo) {

		// Only direct children are examined here. Subdirectories are followed only when searching
		// recursively.
		File[] filesOfDir = dir.listFiles();
		
		for(int i=0; i < filesOfDir.length; i++) {
			if(filesOfDir[i].isFile()) {
				if(sFileNameToBeSearched == null || filesOfDir[i].getName().equals(sFileNameToBeSearched)) {
					arrayWhereToAddTo.add(filesOfDir[i]);
				}
			} else if(bSearchRecursively && filesOfDir[i].isDirectory()) {
				searchDirectory(filesOfDir[i], arrayWhereToAddTo);
			}
		}
	}
	
	private MultipleStringReplacer() {}
	
	private void validateFilesOrDirs() throws FileNotFoundException, SecurityException {
		
		// Stops at the first bad path, so nothing is rewritten when any path fails.
		for(int i=0; i < filesOrDirs.length; i++) {
			if(!filesOrDirs[i].exists()) {
				throw new FileNotFoundException(new StringBuffer("File or directory named \"").append(filesOrDirs[i].getPath())
																																			 .append("\" doesn't exist!")
																																			 .toString());
			}
			if(!filesOrDirs[i].canRead()) {
				throw new SecurityException(new StringBuffer("File or directory named \"").append(filesOrDirs[i].getPath())
																																			 .append("\" can't be read by this program!")
																																			 .toString());
			}
		}
	}	
	
	public static void main(String[] args) {
		
		// Three arguments are the minimum: search string, replacement and one path.
		if(args == null || args.length < 3) {
			printUsage();
			return;
		}
		
		MultipleStringReplacer replacer = new MultipleStringReplacer();
		
		int iStartingIndexOfSearchString = 0;
		
		// For "-r -f name -v" the search string starts at index 4. For "-r -f name" it starts at
		// 3, for "-r -v" at 2, and for "-r" alone at 1.
		if(args[0].equals("-r")) {

			replacer.bSearchRecursively = true;

			// args[1] exists here because at least three arguments were checked above.
			if(args[1].equals("-f")) {
				replacer.sFileNameToBeSearched = args[2];

				if(args.length > 3 && args[3].equals("-v")) {
					replacer.bVerbose = true;
					iStartingIndexOfSearchString = 4;
				} else iStartingIndexOfSearchString = 3;
			}	else if(args[1].equals("-v")) {
				replacer.bVerbose = true;
				iStartingIndexOfSearchString = 2;
			} else iStartingIndexOfSearchString = 1;

		} else if(args[0].equals("-f")) {
			
			replacer.sFileNameToBeSearched = args[1];

			// For "-f name -v" the search string starts at 3, otherwise at 2.
			if(args[2].equals("-v")) {
				replacer.bVerbose = true;
				iStartingIndexOfSearchString = 3;
			} else iStartingIndexOfSearchString = 2;
			
		} else if(args[0].equals("-v")) {
			replacer.bVerbose = true;
			iStartingIndexOfSearchString = 1;
		}

		// Requires the search string, the replacement and at least one path after the options. For
		// example, "-v a b" with index 1 gives 3 arguments, fewer than 4, so usage is printed.
		if(args.length < iStartingIndexOfSearchString+3) {
			printUsage();
			return;
		}

		replacer.sSearchString = args[iStartingIndexOfSearchString];
		replacer.sReplacementString = args[iStartingIndexOfSearchString+1];

		ArrayList arrayFilesOrDirs = new ArrayList();
		
		for(int i=iStartingIndexOfSearchString+2; i < args.length; i++) {
			arrayFilesOrDirs.add(new File(args[i]));
		}
		
		// main built the object through the private constructor, so validation is invoked
		// explicitly before start.
		replacer.filesOrDirs = (File[])arrayFilesOrDirs.toArray(new File[0]);
		
		try {
			replacer.validateFilesOrDirs();
			replacer.start();
		} catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
		
	}

	private static void printUsage() {
		
		System.out.println(new StringBuffer("java ")
																			.append(MultipleStringReplacer.class.getName())
																			.append(" [-r] [-f <file-name>] [-v] <search-string> <replacement-string> <file-or-dir> [<file-or-dir> ...]")
																			.toString());
		System.out.println("\nOptions:");
		System.out.println("r: Search the specified directory/-ies recursively");
		System.out.println("f: Search only files having the specified file name");
		System.out.println("v: Verbose printing of information");
	}

}
