/*
 * Writes a tab-separated report of the database to a file. run opens the file and builds an
 * anonymous DbReport whose callbacks write one line per directory and one per game. It hands that
 * report to the indexer's UI read connection, then closes the writer. Any IOException ends the
 * task silently.
 */
package alromex.gui.database;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import net.alromex.database.DbReport;
import net.alromex.database.Indexer;

/**
 * Runnable object to generate a file report.
 *
 */
public class DbReportTask implements Runnable {
    
    /** full file path of report output */
    protected File file;
    
    /** indexer to read from */
    protected Indexer indexer;
    
    /** Constructor.
     * 
     * @param f file to write data to
     * @param inx indexer instance
     */
    DbReportTask(File f, Indexer inx) {
        file = f;
        indexer = inx;
    }

    /** 
     * Run the task.
     */
    public void run() {
        try {
            final BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file)));
            DbReport report = new DbReport() {
                // Each value is followed by a tab, and tabs inside a value become spaces, so the
                // columns stay aligned. A null or empty value leaves an empty column; for example
                // "a\tb" is written as "a b\t".
                private void write(String val) throws IOException {
                    if (val != null && val.length() > 0) {
                        osw.write(val.replace('\t', ' '));
                    }
                    osw.write("\t");
                }
                public void addDirectory(DbAttributes attrib) throws IOException {
                    for (String vName : attrib.keySet()) {
                        write(attrib.get(vName));
                    }
                    osw.write("\n");
                }
        
                public void addGameinfo(DbAttributes game, DbAttributes info) throws IOException {
                    // gameFields is inherited from DbReport and fixes the column order of each
                    // game row.
                    for (String vName : gameFields) {
                        write(game.get(vName));
                    }
                    // When info is null, the info columns are left out, so that row is shorter
                    // than the others.
                    if (info != null) {
                        for (String vName : infoFields) {
                            write(info.get(vName));
                        }
                    }
                    osw.write("\n");
                }
                
            };
            // The callbacks above run during this call, so osw must stay open until it returns.
            indexer.getUiReadConnection().dbReport(report, false, true);
            osw.close();
        } catch (IOException e) {
            // swallow
        }
    }
}
