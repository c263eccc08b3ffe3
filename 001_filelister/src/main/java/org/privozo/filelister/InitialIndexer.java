/*
 * Loads the filelister.xml settings from a directory, sets up the static database connection pool
 * in PoolHandler, then runs one indexing pass by constructing a FileLister. main accepts one or
 * two arguments, where a second argument must be a quiet flag, and passes the remaining path to
 * the constructor. The pool must be set up before PoolHandler.getPool is called, which otherwise
 * throws. Quiet mode only suppresses the progress messages.
 */
package org.privozo.filelister;

import java.util.ArrayList;

public class InitialIndexer {

	private static final String CONFIGFILE = "filelister.xml";
	
	public InitialIndexer(String sPropertyFileDir, boolean bQuietMode) throws FileListerException{
		PropertyFileParameters params = null;
		
		// Initialize the parameter storage and the connection pool.
		try{
			params = new PropertyFileParameters(sPropertyFileDir);
			PoolHandler.initializePool(params);
		}catch(Exception ex){
			// A FileListerException is rethrown unchanged so its code survives; anything else,
			// such as an IOException while reading the file, is wrapped with code 22.
			if(ex instanceof FileListerException)
				throw(FileListerException)ex;
			else
				throw new FileListerException(22, ex);
		}
		
		FileListerConfig fileListerConfig = new FileListerConfig(params);

		if(!bQuietMode)
			System.out.println("\nSuccessfully initialized the configuration and the database connection pool.");

		// Start indexing.
		if(!bQuietMode)
			System.out.println("Starting the indexing process...");
		// Constructing the FileLister performs the indexing, and the dumped-entry count is read
		// from it afterwards.
		FileLister fl = new FileLister(fileListerConfig, bQuietMode);
		if(!bQuietMode)
			System.out.println("Successfully finished the indexing process (totally "+
				fl.getTotalDumpedEntryCount()+" entries dumped).\nFileLister is now ready to be accessed through the web "+
				"browser / servlet runner.\n\n");
	}
	
	public static void main(String [] args){
	
		// Zero or more than two arguments print the usage text.
		if(args != null && args.length != 0 && args.length <= 2){
			// Collect all command line arguments.
			ArrayList arrayCommandLineArguments = new ArrayList();
			for(int i = 0; i < args.length; i++)
				arrayCommandLineArguments.add(args[i]);
			
			// Check if more than one is passed and if one of the given arguments is indicating "Quiet Mode".			
			boolean bQuietMode = false;
			// With two arguments, one of them must be a quiet flag, in either position: ["-q",
			// "/conf"] and ["/conf", "-q"] both index /conf quietly, while ["/conf", "x"] prints
			// usage.
			if(arrayCommandLineArguments.size() > 1){
				for(int i = 0; i < arrayCommandLineArguments.size(); i++)
					if(isIndicatingQuietMode((String)arrayCommandLineArguments.get(i))){
						bQuietMode = true;
						// Removing the flag shifts later elements down, so the loop stops at once;
						// the element left at index 0 is the path.
						arrayCommandLineArguments.remove(i);
						break;
					}
				if(!bQuietMode){
					printUsage();
					return;				
				}
			}
				
			// Index everything.
			try{
				new InitialIndexer((String)arrayCommandLineArguments.get(0), bQuietMode);
			}catch(Exception ex){
				ex.printStackTrace();
				// For a FileListerException, the wrapped root cause, if any, is printed after its
				// stack trace.
				if(ex instanceof FileListerException){
					FileListerException fle = (FileListerException)ex;
					if(fle.getRootCause() != null){
						System.out.println("Root cause:");
						fle.getRootCause().printStackTrace();
					}
				}
			}catch(OutOfMemoryError oome){
				System.out.println("\n\nOut of memory: Please reduce the "+
					"\"system.maxfilelisterobjects\" parameter in the property file named "+CONFIGFILE+"!\nSorry.");
			}
		}else
			printUsage();
	}
	
	private static void printUsage(){
		System.out.println("Usage: InitialIndexer [OPTION]");
		System.out.println("Run the FileLister's indexing process.\n");
		System.out.println("  -q, --quiet, /q    Do not print any output\n");
		System.out.println("You may also call ");
		System.out.println("java org.privozo.filelister.InitialIndexer [OPTION] PATH");
		System.out.println("where \"PATH\" defines the directory where the " + CONFIGFILE + " file is stored.");
		System.out.println("Note: This " + CONFIGFILE + " must be accessible to the InitialIndexer!");
	}

	// Returns true if the argument either equals "-q", "--quiet" or "/q" (case ignoring).	
	private static boolean isIndicatingQuietMode(String sCommandLineArgument){
		// Only "/q" is compared ignoring case; "-Q" and "--QUIET" are not accepted.
		if(sCommandLineArgument.equals("-q") || sCommandLineArgument.equals("--quiet") ||
			sCommandLineArgument.equalsIgnoreCase("/q"))
			// As the argument is accepted, it will be removed from the arguments list.
			return true;
		else
			return false;
	}
}
