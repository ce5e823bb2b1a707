/*
 * Starts the H2 database console from the constructor; main just creates an instance to launch it.
 */
package net.alromex.database;

import java.sql.SQLException;

/**
 * Standalone H2 database console.
 */
public class Console
{
    public Console()
    {
        try
        {
            // An empty argument array runs the H2 console with its default options.
            org.h2.tools.Console.main(new String[0]);
        }
        catch(SQLException e)
        {
        }
    }
    
    public static void main(String[] args)
    {
        new Console();
    }
}
