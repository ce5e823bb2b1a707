package net.alromex.database;

import java.util.Date;

/**
 * Status of the current database
 * Size, times
 */
public class DbStatus
{
    /**
     * Fixed-length slots filled by the connection.
     */
    public final int[] sizes = new int[3];
    public final boolean[] bstat = new boolean[1];
    public final Date[] dates = new Date[3];
    public final String msg;
    
    /**
     * Normal, good status: no message
     */
    public DbStatus()
    {
        // A null msg means the status is good.
        msg = null;
    }
    
    /**
     * Error status with justification
     * @param m message
     */
    public DbStatus(String m)
    {
        msg = m;
    }
}
