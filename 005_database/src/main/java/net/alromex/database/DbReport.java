package net.alromex.database;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

/**
 * Interface to receive games found by search.
 */
public class DbReport {
    /**
     * Keys used in DbAttributes records passed to addDirectory and addGameinfo.
     */
    public static final String FILES = "FILES";
    public static final String GAMES = "GAMES";
    public static final String NAME = "NAME";
    public static final String DIR = "DIR";
    public static final String GAMENRO = "GAMENRO";
    public static final String SIZE = "SIZE";
    public static final String HASH = "HASH";
    public static final String SGFTYPE = "SGFTYPE";
    public static final String INFONRO = "INFONRO";
    public static final String WNAME = "WNAME";
    public static final String BNAME = "BNAME";
    public static final String BRANK = "BRANK";
    public static final String WRANK = "WRANK";
    public static final String STARTDATE = "STARTDATE";
    public static final String RESULT = "RESULT";
    public static final String KOMI = "KOMI";
    public static final String HC = "HC";
    public static final String TIME = "TIME";
    /**
     * Shared by every DbAttributes date put; SimpleDateFormat is not thread-safe, so concurrent
     * reports formatting dates can interfere.
     */
    protected static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Keys expected in a directory or file record, in report column order.
     */
    public static final String[] gameFields = {DIR, NAME, GAMENRO, SIZE, HASH};
    /**
     * Keys expected in a game info record, in report column order.
     */
    public static final String[] infoFields = {INFONRO, WNAME, BNAME, WRANK, BRANK, STARTDATE, RESULT, KOMI, HC, TIME};

    /**
     * Data attributes to be passed to DbReport.add Methods.
     * Use these values as key/value pairs.
     */
    public static class DbAttributes extends LinkedHashMap<String, String> {
        public void put(String key, int val) {
            put(key, Integer.toString(val));
        }

        /**
         * Encodes an integer rank as text: above 10 is professional (12 gives "2p"), 1 to 10 is
         * dan (3 gives "3d"), 0 and below is kyu (0 gives "1k", -4 gives "5k").
         */
        public void putRank(String key, int val) {
            if (val > 10) {
                this.put(key, (val - 10) + "p");
            } else if (val > 0) {
                put(key, val + "d");
            } else {
                put(key, ((-val) + 1) + "k");
            }
        }

        public void put(String key, double val) {
            put(key, Double.toString(val));
        }

        /**
         * Stores the date as yyyy-MM-dd text, for example "2001-07-15"; a null date is not handled
         * here.
         */
        public void put(String key, Date val) {
            put(key, df.format(val));
        }
    }

    /**
     * Adds a directory record to report.
     * Examples for keys, see gameFields.
     *
     * @param attrib List with information on file to be written to report.
     * @throws IOException Error writing report to file
     */
    public void addDirectory(DbAttributes attrib) throws IOException {
    }

    /**
     * Adds a game info record to report.
     * Examples for keys, see gameFields and infoFields.
     *
     * @param file Definition of file.
     * @param info Game information
     * @throws IOException Error writing report to file
     */
    public void addGameinfo(DbAttributes file, DbAttributes info) throws IOException {
    }
}
