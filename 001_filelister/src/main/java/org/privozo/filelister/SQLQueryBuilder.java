/*
 * Abstract base for builders that produce the SQL text of file listing queries, with each subclass
 * supplying its own search, table, rename, node update, limit and child count statements. It keeps
 * the session's FileListerConfig and a lower and upper result row limit, which subclasses read
 * when building statements. Only the insert statement is fixed here and shared by all subclasses.
 */
package org.privozo.filelister;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class SQLQueryBuilder implements Serializable
{
    /**
     * the FileListerConfig of this session
     */
    private FileListerConfig fileListerConfig;

    /**
     * lower limit for result set
     */
    private int iLowerLimit = 0;

    /**
     * upper limit for result set
     */
    private int iUpperLimit = 0;

    
    public final void setFileListerConfig(FileListerConfig config)
    { 
        this.fileListerConfig = config;
    }


    protected final boolean hasFileListerConfig()
    {
        if (this.fileListerConfig != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    protected final FileListerConfig getFileListerConfig()
    { 
        return this.fileListerConfig;
    }


    /**
     * Reads through the stored config, so setFileListerConfig must have run first; subclasses can
     * test this with hasFileListerConfig.
     */
    protected final ArrayList getSearchParameters()
    {
        return getFileListerConfig().getSearchParameters();
    }

    
    protected int getLowerLimit()
    {
        return this.iLowerLimit;
    }
    

    protected int getUpperLimit()
    {
        return this.iUpperLimit;
    }
    

    public abstract String getUserSearchString(final String sNodeID, boolean bForResultCount);

    
    public abstract String getCreateTableString(final String sTableName);

    
    public abstract String getListAllTablesString(final String sTableName);

    
    public abstract String getDropTableString(final String sTableName);

    
    public abstract String getRenameTableString(final String sOldTableName, final String sNewTableName);

    
    public abstract String getUpdateNodeIDString(final String sTableName, final String sNodeID, final long lUpdateTime);

    
    public abstract String getLimitationString();
    
    
    public abstract String getChildCountString(final String sNodeID);


    protected void setLowerLimit(final int iLowerLimit)
    {
        // Negative input is stored as 0, e.g. setLowerLimit(-5) leaves the limit at 0, so the
        // limits are never negative; 0 is also the starting value of both.
        this.iLowerLimit = (iLowerLimit >= 0) ? iLowerLimit : 0;
    }

    
    protected void setUpperLimit(final int iUpperLimit)
    {
        this.iUpperLimit = (iUpperLimit >= 0) ? iUpperLimit : 0;
    }


    protected final String getInsertString(final String sTableName)
    {
        // The seven placeholders follow the column order name, directory, size, lastmodified,
        // type, lastindexed, node_id, so prepared statement indices 1 to 7 must be bound in that
        // order.
        return new StringBuffer("insert into ").append(sTableName)
            .append(" (name, directory, size, lastmodified, type, lastindexed, node_id)")
            .append(" values (?, ?, ?, ?, ?, ?, ?)").toString();
    }

}
