/*
 * Tests run AlroMexPrint.main end to end on one small game and check the files it writes. The
 * export helper writes the game to game.sgf in a fresh folder and saves an AlroMexPrint.State,
 * whose GraphicStyle has the generation and medium the test asks for, as format.xml. It then calls
 * main with the test's extra arguments first, followed by -format, -output and the SGF path. The
 * outputs take the SGF file's base name, so most tests read game.html, game.tex, game.txt or
 * game.odt and numbered diagram files such as game_1.png.
 */
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.gui.UserSettings;
import alromex.gui.print.ExportSelectionState;
import alromex.gui.print.wizard.PrintWizardState;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.view.GraphicStyle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the batch tool as a user does: a format state file chosen with -format, the output
 * directory with -output and an SGF file, then reads what was written.
 */
class AlroMexPrintTest {

    /**
     * The tests look for these player names, comments and stones. The main line is B[pd] W[dp]
     * B[pq] W[dd], and B[dc] is a variation after W[dp].
     */
    private static final String SGF = "(;GM[1]FF[4]SZ[19]PB[Black Player]PW[White Player]KM[6.5]RE[B+R]"
        + ";B[pd]C[First move comment];W[dp](;B[pq]C[Main line comment];W[dd])(;B[dc]C[Variation comment]))";

    /**
     * Static, so one folder serves the whole class. It becomes user.home, so settings the tool
     * writes go there and not into the real home folder.
     */
    @TempDir
    static Path home;

    /**
     * A new folder for each test. Calls to export within one test reuse it, and each call
     * overwrites game.sgf, format.xml and the files in out.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void headless() {
        // This must be set before AWT or ImageIO start, which is why it is done once before any
        // test runs.
        System.setProperty("java.awt.headless", "true");
        // The tool keeps its typography settings in ~/.alromex.
        System.setProperty("user.home", home.toString());
    }

    /** Exports the game with the generation and medium given and returns the output directory. */
    private Path export(String generation, String medium, String... more) throws IOException {
        Path sgf = Files.writeString(dir.resolve("game.sgf"), SGF);
        AlroMexPrint.State state = new AlroMexPrint.State();
        state.setSelection(new ExportSelectionState());
        GraphicStyle style = new GraphicStyle(GraphicStyle.STYLE_EXPORT);
        style.setGeneration(generation);
        style.setActiveFormat(medium);
        state.setStyle(style);
        Path format = dir.resolve("format.xml");
        state.saveFile(format.toFile());
        Path out = Files.createDirectories(dir.resolve("out"));
        // Extra arguments go before the options, so tests can pass -wizard or -graphics, or
        // further SGF files that are exported in the same run.
        List<String> args = new ArrayList<>(Arrays.asList(more));
        args.addAll(List.of("-format", format.toString(), "-output", out.toString(), sgf.toString()));
        // The files are read as soon as main returns, so the tests rely on main writing them
        // before it returns.
        AlroMexPrint.main(args.toArray(new String[0]));
        return out;
    }

    private static String read(Path p) throws IOException {
        return Files.readString(p, StandardCharsets.UTF_8);
    }

    private static Document parse(java.io.InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    @Test
    void htmlWithPngDiagram() throws Exception {
        Path out = export("HTML", "Image");
        String html = read(out.resolve("game.html"));
        assertTrue(html.contains("Black Player") && html.contains("Black 1: First move comment")
            && html.contains("<img src=\"game_1.png\""), html);
        // Checks that a real board picture was written, not just an empty file.
        assertTrue(ImageIO.read(out.resolve("game_1.png").toFile()).getWidth() > 100);
    }

    @Test
    void htmlWithSvgDiagram() throws Exception {
        Path out = export("HTML", "SVG");
        assertTrue(read(out.resolve("game.html")).contains("<embed src=\"game_1.svg\""));
        NodeList paths = parse(Files.newInputStream(out.resolve("game_1.svg"))).getElementsByTagName("path");
        // Counts the path elements whose data uses the SVG cubic curve command C, that is, those
        // with curved outlines.
        int round = 0;
        for (int i = 0; i < paths.getLength(); i++)
            if (((Element) paths.item(i)).getAttribute("d").contains("C"))
                round++;
        // 4 stones and the 6 star points they leave free are drawn as circles; no stones leave 9.
        assertTrue(round >= 10, "round shapes " + round);
    }

    @Test
    void htmlWithTextDiagram() throws Exception {
        String html = read(export("HTML", "ASCIIEmbed").resolve("game.html"));
        // The row checked is the one with W[dp], move 2, in column d. In this notation "," marks a
        // free star point.
        assertTrue(html.contains("<pre>$$B") && html.contains("$$ | . . . 2 . . . . . , . . . . . , . . .|"), html);
    }

    @Test
    void openDocumentText() throws Exception {
        try (ZipFile odt = new ZipFile(export("ODT", "ODG").resolve("game.odt").toFile())) {
            // An ODT file is a zip. Its content.xml holds the text, and the ODG diagram is stored
            // in a sub-document with its own content.xml.
            String text = parse(odt.getInputStream(odt.getEntry("content.xml"))).getDocumentElement().getTextContent();
            assertTrue(text.contains("White Player") && text.contains("Main line comment"), text);
            NodeList circles = parse(odt.getInputStream(odt.getEntry("gwsub0/content.xml")))
                .getElementsByTagName("draw:circle");
            int stones = 0;
            // Circles 3pt wide are not counted. Two black stones (pd, pq) and two white ones (dp,
            // dd) give 2 + 2 × 2 = 6.
            for (int i = 0; i < circles.getLength(); i++)
                if (!((Element) circles.item(i)).getAttribute("svg:width").equals("3pt"))
                    stones++;
            // Black stones are one circle, white stones a filled and an outlined one.
            assertEquals(6, stones);
        }
    }

    @Test
    void latexWithIgoDiagram() throws Exception {
        String tex = read(export("LaTeX", "LaTeX").resolve("game.tex"));
        // The file must be a whole document, from the opening comment line to the end of the
        // document.
        assertTrue(tex.startsWith("%% This uses igo package.\n\\documentclass") && tex.contains("\\black[1]{")
            && tex.contains("First move comment") && tex.endsWith("\\end{document}"), tex);
    }

    @Test
    void latexRowsCountFromTheBottom() throws Exception {
        // VW limits each board to a part of it. ma:sg on 19×19 runs from column N (index 12), row
        // 19, to column T (index 18), row 13, because 19 − 6 = 13. Letters skip I.
        Path big = Files.writeString(dir.resolve("big.sgf"), "(;SZ[19]VW[ma:sg];B[pd])");
        Path small = Files.writeString(dir.resolve("small.sgf"), "(;SZ[9]VW[ea:ie];B[gc])");
        Path out = export("LaTeX", "LaTeX", big.toString(), small.toString());
        String tex = read(out.resolve("big.tex")) + read(out.resolve("small.tex"));
        assertTrue(tex.contains("\\black[1]{q16}") && tex.contains("\\showgoban[n13,t19]")
            && tex.contains("\\black[1]{g7}") && tex.contains("\\showgoban[e5,j9]"), tex);
    }

    @Test
    void latexWithEpsDiagram() throws Exception {
        Path out = export("LaTeX", "EPS");
        assertTrue(read(out.resolve("game.tex")).contains("\\includegraphics*{game_1.eps}"));
        // ISO-8859-1 maps every byte to a character, so reading the file cannot fail on bytes that
        // are not valid UTF-8.
        String eps = new String(Files.readAllBytes(out.resolve("game_1.eps")), StandardCharsets.ISO_8859_1);
        assertTrue(eps.contains("%!PS-Adobe-3.0 EPSF-3.0") && eps.contains("showpage"));
    }

    @Test
    void plainText() throws Exception {
        String txt = read(export("ASCII", "ASCII").resolve("game.txt"));
        assertTrue(txt.contains("$$ +--------------------------------------+") && txt.contains("B1 First move comment"),
            txt);
    }

    @Test
    void plainTextWithDiagramFiles() throws Exception {
        Path out = export("ASCII", "ASCIIEmbed");
        assertTrue(read(out.resolve("game.txt")).contains("Diagram 1: game_1.txt"));
        // This row holds dd and pd: 1 is B[pd] in column p, and 4 is W[dd].
        assertTrue(read(out.resolve("game_1.txt")).contains("$$ | . . . 4 . . . . . , . . . . . 1 . . .|"));
    }

    @Test
    void wizardSplitsGameIntoDiagrams() throws Exception {
        PrintWizardState.State wizard = new PrintWizardState.State();
        // With at most two moves per diagram, the wizard state saved here is passed to the tool
        // with -wizard.
        wizard.setMoveLimit(2);
        Path wiz = dir.resolve("wizard.dsx");
        wizard.saveFile(wiz.toFile());
        Path out = export("HTML", "Image", "-wizard", wiz.toString());
        String html = read(out.resolve("game.html"));
        // Moves 1-2, the variation and moves 3-4 each get a diagram.
        assertTrue(html.contains("Variation comment") && html.contains("<img src=\"game_3.png\""), html);
    }

    @Test
    void graphicsLayoutIsForThatRunOnly() throws Exception {
        Typography layout = new Typography();
        layout.getBoardAreaSettings().setSettingValue("VECTOR_LINE_WIDTH", 1.5);
        Path gex = dir.resolve("layout.gex");
        layout.save(gex.toFile());
        // This path lies under the temporary user.home. It is saved first so there is a stored
        // file to compare against afterwards.
        File stored = UserSettings.getSettings().getSettingPath("typography0.cfgx");
        TypographyCollection.getDefault().save(stored);
        String before = settings(stored);

        Path out = export("HTML", "SVG", "-graphics", gex.toString());
        assertTrue(read(out.resolve("game_1.svg")).contains("stroke-width=\"1.5\""));
        // The same out folder is written again, now without -graphics, so the line width of 1.5
        // must not carry over.
        export("HTML", "SVG");
        assertFalse(read(out.resolve("game_1.svg")).contains("stroke-width=\"1.5\""));
        // Changes of a layout reach the collection, which stores them, on the event thread.
        for (int i = 0; i < 3; i++)
            SwingUtilities.invokeAndWait(() -> { });
        assertEquals(before, settings(stored));
    }

    /** The settings file without its comment, which holds the time it was written. */
    private static String settings(File f) throws IOException {
        // The pattern is not greedy, so it removes each comment on its own. "." does not match
        // line breaks, so a comment that spans lines is kept.
        return read(f.toPath()).replaceAll("<!--.*?-->", "");
    }

    @Test
    void exportWithoutOutputFolderDoesNotStopTheBatch() throws Exception {
        // Neither -format nor -output is given, and the same file is named twice.
        Path sgf = Files.writeString(dir.resolve("game.sgf"), SGF);
        // -output forgotten: each file is reported and the batch goes on
        assertDoesNotThrow(() -> AlroMexPrint.main(new String[] { sgf.toString(), sgf.toString() }));
    }
}
