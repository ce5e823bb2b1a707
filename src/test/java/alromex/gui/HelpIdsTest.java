/*
 * Finds every help id literal in the Java sources of five project folders, then checks each one
 * against the AlroMex help set. Each id must map to a page whose text contains an h1 heading, and
 * no two ids may map to the same page URL.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.help.HelpSet;
import javax.help.Map;

import org.junit.jupiter.api.Test;

class HelpIdsTest {

    /** The forms in which the code hands a help id literal to the help viewer. */
    private static final Pattern HELP_ID = Pattern.compile(
        "(?:getDialogHelpI[Dd]\\(\\)\\s*\\{\\s*return\\s*\\(?|setDialogHelpID\\(|(?:showHelp|addHelpItem|createBaseDialog|new BaseDialog)\\([^;]*?)"
        + "\"(alromex\\.[\\w.]+)\"");

    @Test
    void everyHelpIdOfTheCodeOpensItsOwnPage() throws Exception {
        TreeSet<String> ids = new TreeSet<>();
        for (String part : new String[] { "001_alromex", "002_net", "003_alromex", "004_alromex", "005_database" }) {
            // The folders are resolved against the working directory, so the test must run from
            // the project root.
            try (Stream<Path> files = Files.walk(Path.of(part, "src/main/java"))) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                    Matcher m = HELP_ID.matcher(Files.readString(f));
                    while (m.find())
                        ids.add(m.group(1));
                }
            }
        }
        // Makes sure the scan found ids at all, so an empty set cannot pass by itself.
        assertTrue(ids.contains("alromex.top") && ids.contains("alromex.dialogs.sgflanguage"), ids.toString());

        // The help set is loaded as HelpViewer.loadHelp loads it.
        ClassLoader cl = HelpViewer.class.getClassLoader();
        HelpSet hs = new HelpSet(null, HelpSet.findHelpSet(cl, "AlroMex"));
        // URL is not Comparable, so the set orders URLs by their string form.
        TreeSet<URL> pages = new TreeSet<>((a, b) -> a.toString().compareTo(b.toString()));
        for (String id : ids) {
            URL page = hs.getCombinedMap().getURLFromID(Map.ID.create(id, hs));
            assertNotNull(page, id);
            try (InputStream in = page.openStream()) {
                assertTrue(new String(in.readAllBytes(), "ISO-8859-1").contains("<h1>"), id);
            } catch (IOException e) {
                throw new AssertionError(id + ": " + page, e);
            }
            pages.add(page);
        }
        // Each id shows a page of its own.
        assertTrue(pages.size() == ids.size(), pages.toString());
    }
}
