package net.alromex.database.h2;

import java.io.File;

import net.alromex.database.DatabaseFactory;
import net.alromex.database.DbConnection;
import net.alromex.database.DbInstance;
import net.alromex.database.GameDatabaseError;

/**
 * A factory for creation of a H2 Database instance.
 */
public class H2Factory implements DatabaseFactory {
    /**
     * Create a new H2 Database instance.
     *
     * @param d                database interface
     * @param file             database directory
     * @param updateConnection Use connection for database updates.
     * @return Database connection for H2.
     * @throws GameDatabaseError on driver load failure.
     */
    @Override
    public DbConnection createConnection(DbInstance d, File file, boolean updateConnection) throws GameDatabaseError {
        return new H2Db(d, file, updateConnection);
    }

    @Override
    public boolean exists(File file) {
        return H2Db.exists(file);
    }

    @Override
    public void delete(File file) throws GameDatabaseError {
        H2Db.delete(file);
    }
}
