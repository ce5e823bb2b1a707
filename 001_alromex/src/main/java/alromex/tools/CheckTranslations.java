/*
 * Offers command-line checks over translation strings, plus an exporter for installer properties
 * files. With no arguments, main compares each shown locale after the first against the first
 * locale, bundle by bundle, and prints keys the first one lacks. With -checkused, it loads every
 * .java and .form file under a directory into memory and reports keys of the first locale that
 * appear in none of them, even after known prefixes and suffixes are stripped. Separately,
 * exportAll merges the directory's Install* properties files into two output files through export.
 */
package alromex.tools;

import alromex.gui.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class CheckTranslations {

    /**
     * Walks the tree depth-first. Files in this directory that match nameFilter come first, in
     * listFiles order, and each subdirectory's results are appended after them. Subdirectories are
     * always descended into, whatever their names, and are added to the result only if the filter
     * also accepts them.
     */
    private static List<File> getFileListingNoSort(
            File aStartingDir, FilenameFilter nameFilter)
            throws FileNotFoundException {
        List<File> result = new ArrayList<File>();
        File[] files = aStartingDir.listFiles(nameFilter);
        result.addAll(Arrays.asList(files));
        File[] dirs = aStartingDir.listFiles(
                new FileFilter() {

                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                });
        for (File file : Arrays.asList(dirs)) {
            List<File> deeperList = getFileListingNoSort(file, nameFilter);
            result.addAll(deeperList);
        }
        return result;
    }

    /**
     * Sizes the buffer from file.length() and expects a single read call to fill it. A short count
     * raises IOException instead of returning truncated text. The bytes are decoded with the
     * platform default charset.
     */
    private static String readFileAsString(File file) throws IOException {
        byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream f = null;
        try {
            f = new BufferedInputStream(new FileInputStream(file));
            int read = f.read(buffer);
            if (read != buffer.length) {
                System.err.println("Partial read!");
                throw new IOException("Partial read!");
            }
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignored) {
                }
            }
        }
        return new String(buffer);
    }

    /**
     * The first locale from shownLocales is the reference. For each other locale, it prints the
     * keys in that locale's bundle that the reference bundle of the same name does not have.
     * Reference keys that are missing from a translation are not reported.
     */
    public static void listOldTranslations() {
        ArrayList<Locale> locList = Utilities.shownLocales();
        HashMap<String, HashMap<String, String>> desStrings =
                Utilities.getDistributedStrings(locList.get(0));
        // Starts at 1 because index 0 is the reference locale.
        for (int ct = 1; ct < locList.size(); ct++) {
            Locale loc = locList.get(ct);
            HashMap<String, HashMap<String, String>> locStrings = Utilities.getDistributedStrings(loc);
            System.err.println("---------------------------------------------------------------------------------------");
            System.err.println("Check: " + loc);
            // Iterates the reference's bundle names, so a bundle that only the translation has is
            // never examined.
            for (String b : desStrings.keySet()) {
                System.err.println("Check: " + loc + " " + b);
                HashMap<String, String> desb = desStrings.get(b);
                HashMap<String, String> bb = locStrings.get(b);
                for (String skey : bb.keySet()) {
                    if (!desb.containsKey(skey)) {
                        System.err.println("mis-match " + skey);
                    }
                }
            }
        }
    }

    /**
     * A plain substring test over every loaded text. A key counts as used when it appears inside a
     * longer identifier, a string or a comment. Returns at the first hit.
     */
    private static boolean checkString(String key, HashMap<File, String> txtMap) {
        for (String txtEntry : txtMap.values()) {
            if (txtEntry.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A key is reported as Not found only after up to three tests. The first uses the full key.
     * The second removes one leading ACTION_, STYLES_ or STYLE_. The third removes one trailing
     * _TT, _MN, _NAME, _TITLE or _ICON from that result. For example, ACTION_SAVE_TT is tried as
     * ACTION_SAVE_TT, then SAVE_TT, then SAVE. An IOException while listing or reading ends the
     * whole check and is printed.
     */
    public static void checkSource(String path) {
        try {
            List<File> source = getFileListingNoSort(new File(path), new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    String n = name.toLowerCase();
                    return n.endsWith(".java") || n.endsWith(".form");
                }
            });
            System.err.println("files: " + source.size());
            HashMap<File, String> txtMap = new HashMap<File, String>();
            for (File s : source) {
                txtMap.put(s, readFileAsString(s));
            }
            ArrayList<Locale> locList = Utilities.shownLocales();
            // Only the first locale's keys are checked here; the other locales are not consulted.
            HashMap<String, HashMap<String, String>> locStrings =
                    Utilities.getDistributedStrings(locList.get(0));
            for (String b : locStrings.keySet()) {
                System.err.println("Check: " + b);
                HashMap<String, String> locb = locStrings.get(b);
                for (String origKey : locb.keySet()) {
                    String key = origKey;
                    if (!checkString(key, txtMap)) {
                        if (key.startsWith("ACTION_")) {
                            key = key.substring(7);
                        } else if (key.startsWith("STYLES_")) {
                            key = key.substring(7);
                        } else if (key.startsWith("STYLE_")) {
                            key = key.substring(6);
                        }
                        if (!checkString(key, txtMap)) {
                            if (key.endsWith("_TT")) {
                                key = key.substring(0, key.length() - 3);
                            } else if (key.endsWith("_MN")) {
                                key = key.substring(0, key.length() - 3);
                            } else if (key.endsWith("_NAME")) {
                                key = key.substring(0, key.length() - 5);
                            } else if (key.endsWith("_TITLE")) {
                                key = key.substring(0, key.length() - 6);
                            } else if (key.endsWith("_ICON")) {
                                key = key.substring(0, key.length() - 5);
                            }
                            if (!checkString(key, txtMap)) {
                                System.err.println("Not found: " + origKey);
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }

    /**
     * Copies one properties file into two outputs. Keys starting with "Alromex" go to the Windows
     * file, prefixed by the AlromexCode value. Keys starting with "DESKTOP_" lose that prefix and
     * get "[INSTALL_LANG]" appended, so with INSTALL_LANG=fi, "DESKTOP_Name" becomes
     * "Name[fi]=...". An absent property concatenates as the text null.
     */
    public static void export(File f, OutputStreamWriter winOut,
            OutputStreamWriter linuxOut) throws IOException {
        Properties p = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            p.load(fis);
            String winPrefix = p.getProperty("AlromexCode");
            String linuxPrefix = "[" + p.getProperty("INSTALL_LANG") + "]";
            // Properties is a hash table, so lines come out in hash order, not file order.
            Iterator iter = p.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next().toString();
                // "AlromexCode" itself also matches this prefix and is exported like the other
                // keys.
                if (key.startsWith("Alromex")) {
                    winOut.write(winPrefix + "." + key + "=" + p.getProperty(key));
                    winOut.write("\r\n");
                } else if (key.startsWith("DESKTOP_")) {
                    String lkey = key.substring(8);
                    linuxOut.write(lkey + linuxPrefix + "=" + p.getProperty(key));
                    linuxOut.write("\n");
                }
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Opens both writers, then passes each file whose name starts with Install to export in
     * listFiles order, so entries from all files follow one another in each output. The Windows
     * output is UTF-8 behind a byte order mark and uses CRLF line ends. The Linux output uses the
     * platform default encoding and LF line ends, and starts with a comment header.
     */
    public static void exportAll(String dirName,
            String outName, String outLinux) throws IOException {
        File dir = new File(dirName);
        File outFile = new File(outName);
        FileOutputStream fos = new FileOutputStream(outFile);
        // UTF-8 byte order mark
        fos.write(0xEF);
        fos.write(0xBB);
        fos.write(0xBF);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
        File linuxFile = new File(outLinux);
        FileOutputStream los = new FileOutputStream(linuxFile);
        OutputStreamWriter losw = new OutputStreamWriter(los);
        losw.write("# Translations\n");
        // Lists only the top directory, with a case-sensitive name prefix test.
        File[] cc = dir.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {
                return name.startsWith("Install");
            }
        });
        for (File pFile : cc) {
            export(pFile, osw, losw);
        }
        osw.flush();
        osw.close();
        losw.flush();
        losw.close();
    }

    /**
     * A first argument of -checkused, in any case, takes the source root from the next argument.
     * Any other first argument does nothing.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            listOldTranslations();
            return;
        }
        if (args[0].equalsIgnoreCase("-checkused")) {
            checkSource(args[1]);
        }
    }
}
