package org.privozo.filelister;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.privozo.filelister.xml.FileListerXMLHandler;
import org.privozo.util.StringUtils;
import org.xml.sax.SAXException;

/**
 * Holds the values read from filelister.xml and rereads the file whenever its modification time
 * changes.
 */
public class PropertyFileParameters implements Serializable{

	String sVirtualRootDirectory = "";
	private boolean bShowAbsolutePaths = true;

	private int iIndexAging;
	private int iMaxFileListerObjects;
	
	private LinkedList noGoAreas = new LinkedList();
	
	private String sDriverClassName;
	private String sConnectionString;
	private String sUserName;
	private String sPassword;
	int iInitialConnections;
	int iConnectionIncrement;
	
	private String sJDBCTableName;
	
	private SQLQueryBuilder sqlQueryBuilder;
	private String sLinkPrefix;
	private String sRegExpHelpLink;

	private boolean bIsAllowedToZip = false;
	private String sZipCreationDirectory;
	private int iZipPackageStrength;

	private static final int DEFAULTPACKAGINGSTRENGTH = 4;

	//All data passed by XML documents have to be stored in a certain comprehensible form.
	private FileListerXMLHandler xmlHandler;
	private String sXMLFilePath;
	private long lLastModified;
	
	/**
	 * A PropertyFileParameters object can be instantiated by using a directory
	 * that must hold the filelister.xml of this FileLister environment. Also,
	 * you may simply pass the path to filelister.xml (as String).
	 * @param	sPropertyFileDir	directory to search in.
	 * @throws	FileListerException	if any data is missing or incomplete.
	 * @throws	IOException			if the file cannot be read.
	 */
	public PropertyFileParameters(String sPropertyFileDir) throws FileListerException, IOException{
		super();
		
		/* If the user accidentally passes too much, it does not make sense to tell him
		 * that something is wrong.
		 */
		if(sPropertyFileDir.endsWith("filelister.xml"))
			sPropertyFileDir = sPropertyFileDir.substring(0, sPropertyFileDir.length() - "filelister.xml".length());
		//initialize the XML file handling.
		sXMLFilePath = StringUtils.appendFileSeparator(sPropertyFileDir, true) + "filelister.xml";
		// Whether given the directory or the full file path, this points at filelister.xml in that
		// directory.
		File xmlFile = new File(sXMLFilePath);
		sXMLFilePath = FileLister.getRealPath(xmlFile);
		// Read before parsing, so a change made during parsing is picked up by the next reload
		// check.
		lLastModified = xmlFile.lastModified();
		try{
			xmlHandler = new FileListerXMLHandler(xmlFile, false);
		}catch(SAXException saxe){
			throw new FileListerException(47, saxe);
		}
		readEntries();
	}

	/**
	 * Here you can pass a reference to an FileListerXMLHandler object whose data will be used to load
	 * parameters.
	 * 
	 * @param	xmlHandler	the FileListerXMLHandler object to be used.
	 * @throws	FileListerException
	 */
	public PropertyFileParameters(FileListerXMLHandler xmlHandler) throws FileListerException{
		// lLastModified stays 0 here, so the first reload check rereads the file if it exists.
		this.xmlHandler = xmlHandler;
		try{
			sXMLFilePath = FileLister.getRealPath(xmlHandler.getFile());
		}catch(IOException ioe){
			// If resolving the real path fails, the unresolved path is used.
			sXMLFilePath = xmlHandler.getFile().getPath();
		}
		readEntries();
	}

	/**
	 * @param	bWithReloadCheck	indicates whether the XML file should be checked for
	 *								modifications or not.
	 * @return	the virtual root directory.
	 */
	public String getVirtualRootDirectory(boolean bWithReloadCheck){
		// Getters with a flag skip the reload check when it is false; the other getters always
		// check.
		if(bWithReloadCheck)
			checkReloadOfXMLFile();	
		return sVirtualRootDirectory;
	}

	/**
	 * @return	boolean flag indicating whether the FileLister is generating absolute paths or not.
	 */
	public boolean isShowingAbsolutePaths(){
		checkReloadOfXMLFile();
		return bShowAbsolutePaths;
	}
	
	/**
	 * @param	bWithReloadCheck	indicates whether the XML file should be checked for
	 *								modifications or not.
	 * @return	the index aging that describes how old the FileLister's index is allowed to be.
	 */
	public int getIndexAging(boolean bWithReloadCheck){
		if(bWithReloadCheck)
			checkReloadOfXMLFile();	
		return iIndexAging;
	}
	
	/**
	 * @param	bWithReloadCheck	indicates whether the XML file should be checked for
	 *								modifications or not.
	 * @return	the maximum number of FileLister objects that are allowed to be instantiated.
	 */
	public int getMaxFileListerObjects(boolean bWithReloadCheck){
		if(bWithReloadCheck)
			checkReloadOfXMLFile();
		return iMaxFileListerObjects;
	}
	
	/**
	 * @param	bWithReloadCheck	indicates whether the XML file should be checked for
	 *								modifications or not.
	 * @return	all directories that are not allowed for indexing.
	 */
	public LinkedList getNoGoAreas(boolean bWithReloadCheck){
		if(bWithReloadCheck)
			checkReloadOfXMLFile();
		return noGoAreas;
	}
	
	/**
	 * @return	the driver class name i.e. "org.gjt.mm.mysql.Driver".
	 */
	public String getDriverClassName(){
		checkReloadOfXMLFile();
		return sDriverClassName;
	}

	/**
	 * @return	the database connection string i.e. "jdbc:mysql://localhost:3306/FileLister"
	 */
	public String getConnectionString(){
		checkReloadOfXMLFile();
		return sConnectionString;
	}

	/**
	 * @return	the user name used for the database connection i.e. "root"
	 */
	public String getUserName(){
		checkReloadOfXMLFile();
		return sUserName;
	}

	/**
	 * @return	the user's password used for the database connection 
	 */
	public String getPassword(){
		checkReloadOfXMLFile();
		return sPassword;
	}

	/**
	 * @return	the number of database connections specified in the configuration that should be established upon startup
	 */
	public int getInitialConnections(boolean bWithReloadCheck){
		if(bWithReloadCheck)
			checkReloadOfXMLFile();
		return iInitialConnections;
	}

	/**
	 * @param	bWithReloadCheck	indicates whether the XML file should be checked for
	 *								modifications or not.
	 * @return	the number of new database connection that are created upon exceeding
	 *			a not yet established connection.
	 */
	public int getConnectionIncrement(boolean bWithReloadCheck){
		if(bWithReloadCheck)
			checkReloadOfXMLFile();
		return iConnectionIncrement;
	}

	/**
	 * @return	the table name used for the JDBC connection
	 */
	public String getJDBCTableName(){
		checkReloadOfXMLFile();
		return sJDBCTableName;
	}

	/**
	 * @return	a {@link SQLQueryBuilder} object.
	 */
	public SQLQueryBuilder getSQLQueryBuilder(){
		checkReloadOfXMLFile();
		return sqlQueryBuilder;
	}
		
	/**
	 * @return	a String that is prefixed to all names in the output. It is usually used to
	 *			create links pointing to the real file location.
	 */
	public String getLinkPrefix(){
		checkReloadOfXMLFile();
		return sLinkPrefix;
	}
	
	/**
	 * @return	the URL to a Regular Expressions help page that contains detailed information
	 * 			about Regular Expressions.
	 */
	public String getRegExpHelpLink(){
		checkReloadOfXMLFile();
		return sRegExpHelpLink;
	}
	
	/**
	 * @return	true if the FileLister is allowed to create zip packages that can then be downloaded
	 *			from the Web.
	 */
	public boolean isAllowedToZip(){
		checkReloadOfXMLFile();
		return bIsAllowedToZip;
	}
	
	/**
	 * @param	bWithReloadCheck	indicates whether the XML file should be checked for
	 *								modifications or not.
	 * @return	the directory where the zipped files are stored. This directory must be accessible
	 *			for the current user.
	 */
	public String getZipCreationDirectory(boolean bWithReloadCheck){
		if(bWithReloadCheck)
			checkReloadOfXMLFile();
		return sZipCreationDirectory;
	}
	
	/**
	 * @param	bWithReloadCheck	indicates whether the XML file should be checked for
	 *								modifications or not.
	 * @return	a value between 0 and 9 whereas 9 means best compression but uses more CPU cycles.
	 *			a value of 0 means that data is only collected to one file but without any
	 *			compression.
	 */
	public int getZipPackageStrength(boolean bWithReloadCheck){
		if(bWithReloadCheck)
			checkReloadOfXMLFile();
		return iZipPackageStrength;
	}
	
	/**
	 * Reads all the entries needed for FileLister usage into the class' private fields.
	 * 
	 * @throws	FileListerException	if any of the data is missing or incomplete
	 */
	private void readEntries() throws FileListerException{
		sDriverClassName = xmlHandler.getJDBC().getPropertyValue("driverclass");
		sConnectionString = xmlHandler.getJDBC().getPropertyValue("connectionstring");
		sUserName = xmlHandler.getJDBC().getPropertyValue("username");
		sPassword = xmlHandler.getJDBC().getPropertyValue("password");
		
		sJDBCTableName = xmlHandler.getJDBC().getPropertyValue("tablename");
		if(StringUtils.isEmpty(sJDBCTableName))
			throw new FileListerException(27);

		loadAndVerifyVirtualRoot();
		
		loadAndVerifyNoGoAreas();
		
		try{
			iIndexAging = new Integer(xmlHandler.getIndex().getPropertyValue("aging")).intValue();
			// A negative aging value is clamped to 0.
			if(iIndexAging <= 0) iIndexAging = 0;
		}catch(Exception ex){
			throw new FileListerException(13);
		}
			
		try{
			iInitialConnections = new Integer(xmlHandler.getJDBC().getPropertyValue("initialconnectionpoolsize")).intValue();
			iConnectionIncrement = new Integer(xmlHandler.getJDBC().getPropertyValue("pooledconnectionincrement")).intValue();
			iMaxFileListerObjects = new Integer(xmlHandler.getSystem().getPropertyValue("maxfilelisterobjects")).intValue();
		}catch(Exception ex){
			throw new FileListerException(18, ex);
		}		
		// Both pool sizes must be positive; zero or below fails with code 18.
		if(iInitialConnections <= 0 || iConnectionIncrement <= 0)
			throw new FileListerException(18);
		
		//Round down to a multiple of 100, but at least 100.
		int iHundreds = iMaxFileListerObjects / FileListerConfig.MINIMUMENTRIESINMEMORY;
		// For example, 250 becomes 200, while 50, 0 and any negative value become 100.
		iMaxFileListerObjects = (iHundreds <= 0 ? 1 : iHundreds) * FileListerConfig.MINIMUMENTRIESINMEMORY;
			
		String sQueryBuilderClassName = xmlHandler.getJDBC().getPropertyValue("querybuilderclass");
		try{
			// The configured class must extend SQLQueryBuilder and have a public no-argument
			// constructor; otherwise this fails with code 29.
			sqlQueryBuilder = (SQLQueryBuilder)Class.forName(sQueryBuilderClassName).newInstance();
		}catch(Exception ex){
			throw new FileListerException(29, ex);						
		}
		
		sLinkPrefix = xmlHandler.getLink().getPropertyValue("prefix");

		sRegExpHelpLink = xmlHandler.getLink().getPropertyValue("regexphelp");
		
		loadAndVerifyZipParameters();
		
		// The handler is held only during a load; checkReloadOfXMLFile creates a new one before
		// calling this.
		xmlHandler = null;
	}

	/**
	 * Loads the virtual root setting from the XML file, verifies its existence and, if successful,
	 * normalizes the String.
	 * 
	 * @throws	FileListerException	if this operation fails
	 */
	private void loadAndVerifyVirtualRoot() throws FileListerException{
		// An empty virtual root is accepted without checks, and showabsolutepaths is read only
		// when a root is set; otherwise it keeps its default, true.
		bShowAbsolutePaths = true;
		sVirtualRootDirectory = xmlHandler.getDirectory().getPropertyValue("virtualroot");
		if(!StringUtils.isEmpty(sVirtualRootDirectory)){
			File rootDirectory = new File(sVirtualRootDirectory);
			if(!rootDirectory.exists() || !rootDirectory.isDirectory())
				throw new FileListerException(5);
	
			try{
				sVirtualRootDirectory = StringUtils.replaceBackslashes(StringUtils.appendFileSeparator(
					FileLister.getRealPath(rootDirectory), true));
			}catch(IOException ioe){
				throw new FileListerException(5, ioe);
			}

			/*
			 * Absolute paths are shown by default, if no configuration is found.
			 */
			try{
				String sShowAbsolutePaths = xmlHandler.getDirectory().getPropertyValue("showabsolutepaths");
				// Only "false", in any case, turns absolute paths off; any other value keeps the
				// default.
				if(!StringUtils.isEmpty(sShowAbsolutePaths) && sShowAbsolutePaths.equalsIgnoreCase("false"))
					bShowAbsolutePaths = false;
			}catch(Exception ex){
				
			}
		}
	}
	
	/**
	 * Loads the no go areas and adds them to the corresponding list.
	 * 
	 * @throws	FileListerException	if this operation fails
	 */
	private void loadAndVerifyNoGoAreas() throws FileListerException{
		// Drop the entries of a previous load so a reload reflects the current file.
		noGoAreas.clear();
		// Entries are comma separated, trimmed and resolved to real paths. An empty setting gives
		// no areas.
		String sNoGoArea = xmlHandler.getDirectory().getPropertyValue("nogoarea");
		if(StringUtils.isEmpty(sNoGoArea))
			sNoGoArea = "";
		StringTokenizer st = new StringTokenizer(sNoGoArea, ",");
		while(st.hasMoreTokens()){
			try{
				File nextNoGoDir = new File(st.nextToken().trim());
				noGoAreas.add(FileLister.getRealPath(nextNoGoDir));
			}catch(IOException ioe){
				throw new FileListerException(25, ioe);
			}
		}
	}
	
	/**
	 * Loads the zip parameters and instantiates the necessary fields if the configuration
	 * indicates that the user is allowed to create zip packages.
	 * 
	 * @throws	FileListerException
	 */
	private void loadAndVerifyZipParameters() throws FileListerException{
		try{
			// Only "true", in any case, enables zipping.
			String sIsAllowedToZip = xmlHandler.getZip().getPropertyValue("isallowedtozip");
			bIsAllowedToZip = !StringUtils.isEmpty(sIsAllowedToZip) && sIsAllowedToZip.equalsIgnoreCase("true");
		}catch(Exception ex){
			// A missing zip settings block is ignored.
		}
		
		if(bIsAllowedToZip){
			try{
				File zipDir = new File(xmlHandler.getZip().getPropertyValue("creationdirectory"));
				// The creation directory must exist, be a directory and be writable; otherwise
				// this fails with code 40.
				if(!zipDir.isDirectory() || !zipDir.exists() || !zipDir.canWrite())
					throw new FileListerException(40);
				sZipCreationDirectory = StringUtils.appendFileSeparator(FileLister.getRealPath(zipDir), true);				
			}catch(Exception ex){
				if(ex instanceof FileListerException)
					throw(FileListerException)ex;
				else
					throw new FileListerException(40, ex);
			}

			/*
			 * A missing packagingstrength is not a critical factor. Hence, the value is set to
			 * a default value (4).
			 */
			try{
				iZipPackageStrength = new Integer(xmlHandler.getZip().getPropertyValue("packagingstrength")).intValue();
				// Values outside 0 to 9 fall back to the default instead of failing.
				if(iZipPackageStrength < 0 || iZipPackageStrength > 9)
					iZipPackageStrength = DEFAULTPACKAGINGSTRENGTH;
			}catch(Exception ex){
				iZipPackageStrength = DEFAULTPACKAGINGSTRENGTH;				
			}
		}else{
			sZipCreationDirectory = "";
			iZipPackageStrength = DEFAULTPACKAGINGSTRENGTH;
		}
	}

	/**
	 * Checks if the XML configuration file was modified, and if so, reloads the
	 * handler.
	 */
	private void checkReloadOfXMLFile(){
		try{
			File xmlFile = new File(sXMLFilePath);
			// Any change of time, even to an earlier one, triggers a reload. Errors are printed,
			// not thrown. The file is read into a copy first, so a file that fails leaves every
			// value as it was.
			if(xmlFile.lastModified() != lLastModified){
				xmlHandler = new FileListerXMLHandler(xmlFile, false);
				new PropertyFileParameters(xmlHandler);
				readEntries();
				// Set only after a successful read, so a failed reload is tried again on the next
				// call.
				lLastModified = xmlFile.lastModified();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
