package org.privozo.filelister;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Builds the MySQL dialect of the SQL strings used by SQLQueryBuilder.
 */
public class MySQLQueryBuilder extends SQLQueryBuilder implements Serializable{

	public MySQLQueryBuilder() {
		super();
	}

	/**
	 * Creates an MySQL search string and returns it.
	 *
	 * @param	sNodeID				the node id of the starting directory
	 * @param	bForResultCount	if true, a count(id) query is returned instead of a select * query.
	 * @return				a search string
	 */
	public String getUserSearchString(String sNodeID, boolean bForResultCount){
		ArrayList arraySearchParams = getSearchParameters();
		String sStart = !bForResultCount ? "select * from " : "select count(id) from ";
		StringBuffer sb = new StringBuffer(sStart).append(getFileListerConfig().getJDBCTableName());

		// Order matters: the node filter adds the only "where", and every later condition starts
		// with " and".
		addNodeIDFilter(sb, sNodeID);
		addTypeFilter(sb);

		// Each parameter set adds its conditions with "and", so an entry must match all sets.
		for(int i = 0; i < arraySearchParams.size(); i++){
			SearchParameters nextParams = (SearchParameters)arraySearchParams.get(i);
			addSearchString(sb, nextParams);
			addSizeConditions(sb, nextParams);
			addDateConditions(sb, nextParams);
		}

		// Sorting and the limit are left out of count queries, whose single row must not be cut
		// off by the page's offset.
		if(!bForResultCount){
			addSorting(sb);
			sb.append(" ").append(getLimitationString());
		}

		return sb.toString();
	}

	/**
	 * @param	sTableName	the table name to be created
	 * @return				an MySQL string to create the database table
	 */
	public String getCreateTableString(String sTableName){
		// type holds 'F' or 'D', as addTypeFilter expects. size and lastmodified are plain
		// numbers, so the filters compare them directly.
		return new StringBuffer("CREATE TABLE ").append(sTableName).append("( id int(9) unsigned NOT NULL auto_increment, ").
				append("name varchar(255) NOT NULL default '', ").
				append("directory text, ").
				append("size bigint(18) unsigned NOT NULL default 0, ").
				append("lastmodified bigint(18) unsigned NOT NULL default 0, ").
				append("type char(1) NOT NULL default 'F', ").
				append("lastindexed bigint(18) unsigned NOT NULL default 0, ").
				append("node_id text NOT NULL, ").
				append("PRIMARY KEY  (id), ").
				append("FULLTEXT KEY `NameIndex` (`name`) ) ENGINE=MyISAM;").toString();
	}

	public String getListAllTablesString(String sTableName){
		return new StringBuffer("show tables like '").append(sTableName).append("'").toString();
	}


	/**
	 * @param	sTableName	the table name to be dropped
	 * @return				an MySQL string to drop the database table
	 */
	public String getDropTableString(String sTableName){
		return new StringBuffer("drop table ").append(sTableName).toString();
	}

	/**
	 * @param	sOldTableName	the table name to be renamed
	 * @param	sNewTableName	the new table name
	 * @return					an MySQL string to rename the database table
	 */
	public String getRenameTableString(String sOldTableName, String sNewTableName){
		return new StringBuffer("alter table ").append(sOldTableName).append(" rename to ").append(sNewTableName).toString();
	}

	/**
	 * @param	sTableName	the name of the table to be worked with
	 * @param	sNodeID		the node id of a node in the database
	 * @param	lUpdateTime	the lastindexed date of an entry
	 * @return				a SQL string that sets the lastindexed date of the entry with the given node id
	 */
	public String getUpdateNodeIDString(String sTableName, String sNodeID, long lUpdateTime){
		return new StringBuffer("update ").append(sTableName).append(" set lastindexed = ").append(lUpdateTime).
				append(" where node_id = '").append(escapeLiteral(sNodeID)).append("'").toString();
	}

	/**
	 * Returns an SQL limit string to be attached to other SQL strings in order to minimize
	 * overhead
	 *
	 * @return a SQL limitation
	 */
	public String getLimitationString(){
		// MySQL "limit offset, count". For example, lower 20 and upper 40 give "limit 20, 20", so
		// the upper limit is exclusive.
		return new StringBuffer("limit ").append(getLowerLimit()).append(", ").append(getUpperLimit() - getLowerLimit()).toString();
	}

	/**
	 * Returns a search string that is used to count the file children of a directory in the JDBC
	 * table.
	 * @param	sNodeID	the node ID to be used
	 * @return		the appropriate search string.
	 */
	public String getChildCountString(String sNodeID){
		// Descendants have node ids that start with the parent id followed by "0". For example,
		// parent "12" matches "120" and "1205".
		return new StringBuffer("select count(id) from ").append(getFileListerConfig().getJDBCTableName()).
				append(" where node_id like '").append(escapeLiteral(sNodeID)).append("0%' and type = 'F'").toString();
	}

	/**
	 * Adds the filter for the hierarchy
	 *
	 * @param	sb		the string buffer where the syntax will be appended
	 * @param	sNodeID	the node ID to search
	 */
	private void addNodeIDFilter(StringBuffer sb, String sNodeID){
		// "binary" makes the node id prefix match byte for byte.
		sb.append(" where node_id like binary '").append(escapeLiteral(sNodeID)).append( "0%'");
	}

	/**
	 * Adds the type filter to the SQL string
	 *
	 * @param	sb		the StringBuffer to be added to
	 */
	private void addTypeFilter(StringBuffer sb){
		// A type condition is added only when one listing is switched off. If both are off, the
		// condition falls back to files.
		if((!getFileListerConfig().isDirectoryListing() || !getFileListerConfig().isFileListing())){
			sb.append(" and type = ");
			sb.append("'").append(getFileListerConfig().isDirectoryListing() ? "D'" : "F'");
		}
	}

	/**
	 * Adds the sorting the MySQL way at the end of the existing string
	 *
	 * @param	sb					the string buffer where the syntax will be added
	 */
	private void addSorting(StringBuffer sb){
		sb.append(" order by ");
		for(int i = 0; i < getFileListerConfig().getSortOrders().size(); i++){
			sb.append(i != 0 ? ", " : "");
			String sNextCriterium = (String)getFileListerConfig().getSortOrders().get(i);
			// Sort entries are column names with "asc" or "desc" appended. For example, "sizedesc"
			// becomes "size desc" and "nameasc" becomes "name", since ascending is the default.
			// Anything not ending in "asc" is cut as if it ended in "desc".
			if(sNextCriterium.endsWith("asc"))
				sb.append(sNextCriterium.substring(0, sNextCriterium.length() - "asc".length()));
			else
				sb.append(sNextCriterium.substring(0, sNextCriterium.length() - "desc".length())).
						append(" desc");
		}
	}


	/**
	 * Adds the search string the MySQL way at the end of the existing string
	 *
	 * @param	sb					the string buffer where the syntax will be added
	 * @param	params	the search parameters object
	 */
	private void addSearchString(StringBuffer sb, SearchParameters params){
		String sBinary = params.isCaseSensitiveSearch() ? "binary " : "";

		if(!params.isUsingRegExp())
			if(!params.isExactMatch()){
				String sSearchString = params.getSearchString();
				// An underscore switches to regexp, because in LIKE it would match any single
				// character. In that mode '*' becomes '.*' and '?' becomes '.', and a term with
				// wildcards is anchored with '^' and '$', as LIKE matches the whole name.
				boolean bNeedRegExp = sSearchString.indexOf('_') >= 0;
				String sLikeOrRegexp = bNeedRegExp ? "regexp " : "like ";
				boolean bHadModifiers = false;
				if(sSearchString.indexOf('*') >= 0){
					sSearchString = sSearchString.replace("*", bNeedRegExp ? ".*" : "%");
					bHadModifiers = true;
				}
				if(sSearchString.indexOf('?') >= 0){
					sSearchString = sSearchString.replace('?', bNeedRegExp ? '.' : '_');
					bHadModifiers = true;
				}
				// Without wildcards the term is wrapped in % and matches anywhere in the name. For
				// example, "abc" gives like '%abc%' while "a*c" gives like 'a%c'.
				sb.append(" and name ").append(sLikeOrRegexp).append(sBinary).append((bNeedRegExp || bHadModifiers ? "'" : "'%")).
						append(bNeedRegExp && bHadModifiers ? "^" : "").append(escapeLiteral(sSearchString)).
						append(bNeedRegExp && bHadModifiers ? "$" : "").append(bNeedRegExp || bHadModifiers ? "'" : "%'");
			}else
				// '%' and '_' are escaped, so LIKE takes them as plain characters.
				sb.append(" and name like ").append(sBinary).append("'").append(escapeLiteral(params.getSearchString()).
						replace("%", "\\%").replace("_", "\\_")).append("'");
		else if(!params.isExactMatch()){
			// A user regexp matches anywhere in the name; an exact match anchors it with ^ and $.
			sb.append(" and name regexp ").append(sBinary).append("'").append(escapeLiteral(params.getSearchString())).append("'");
		}else{
			sb.append(" and name regexp ").append(sBinary).append("'^").append(escapeLiteral(params.getSearchString())).append("$'");
		}
	}

	// Escapes backslashes and single quotes so the value stays inside a MySQL string literal.
	private static String escapeLiteral(String sValue){
		// A null value stays null, and StringBuffer.append then writes the text "null".
		if(sValue == null)
			return null;
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again. For example, it's becomes it\'s.
		return sValue.replace("\\", "\\\\").replace("'", "\\'");
	}

	
	/**
	 * Adds the size filter the MySQL way at the end of the existing string
	 * 
	 * @param	sb					the string buffer where the syntax will be added
	 * @param	params	a reference to the search parameters object
	 */
	private void addSizeConditions(StringBuffer sb, SearchParameters params){
		// A negative size means no bound, while zero is a real bound. For example, size 5 with
		// multiplier 1024 gives "size >= 5120".
		if(params.getMinimumSize() >= 0)
			sb.append(new StringBuffer(" and size >= ").append(
					params.getMinimumSize() * params.getMinimumMultiplier()).toString());
		if(params.getMaximumSize() >= 0)
			sb.append(new StringBuffer(" and size <= ").append(
					params.getMaximumSize() * params.getMaximumMultiplier()).toString());
	}
	
	/**
	 * Adds parts to the SQL string to implement date searching
	 * 
	 * @param	sb					the string buffer where the syntax will be added
	 * @param	params	a reference to the search parameters object
	 */
	private void addDateConditions(StringBuffer sb, SearchParameters params){
		// Dates are compared as Date.getTime() milliseconds against the numeric lastmodified
		// column.
		if(params.getStartingDate() != null)
			sb.append(new StringBuffer(" and lastmodified >= ").append(
					params.getStartingDate().getTime()).toString());
		if(params.getEndingDate() != null)
			sb.append(new StringBuffer(" and lastmodified <= ").append(
					params.getEndingDate().getTime()).toString());
	}
}
