package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.export.Selection;
import alromex.export.ascii.ASCIIMediaConfiguration;
import alromex.export.moveList.MoveListMedia;
import alromex.export.moveList.MoveListMediaConfiguration;
import alromex.gui.browse.ColumnModel;
import alromex.gui.browse.GameColumnModel;
import alromex.gui.editField.TriState;
import alromex.gui.editField.TristateCheckBox;
import alromex.gui.editMode.EditModePanel;
import alromex.gui.editor.NodeNamePanel;
import alromex.gui.fileio.FileOpenInfo;
import alromex.gui.preview.ListPreview;
import alromex.gui.print.ExportSelectionState;
import alromex.gui.print.PrintContext;
import alromex.gui.tree.FilterTreeModel;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingGroup;
import alromex.gui.view.BoardMetrics;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import net.alromex.export.DrawRect;
import net.alromex.export.Header;
import net.alromex.export.Page;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GameTreeChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GamePosition;
import net.alromex.sgf.util.SimplePosition;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the game window that run without a display: the game tree view's model, copying part
 * of the board as a text diagram, printing in columns, clearing a node name in the status panel,
 * and saving and opening the game file.
 */
class GameWindowJobsTest {

    /** The main line goes on after W[dp]; B[dc] is a variation there. */
    private static final String SGF = "(;GM[1]FF[4]SZ[19]PB[Kato]PW[Sato];B[pd];W[dp]"
        + "(;B[pq];W[dd])(;B[dc]C[Variation comment]))";

    @BeforeAll
    static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void treeGroupsMovesIntoRowsAndRegroupsWhenCommented() throws Exception {
        Game game = new SGFFile(SGF).getGame(0);
        Variation main = game.getRoot();
        Node root = main.getNodeAt(0);
        Node pd = main.getNodeAt(1);
        Node dp = main.getNodeAt(2);
        Node pq = main.getNodeAt(3);
        Node dd = main.getNodeAt(4);
        // TreePane forwards the game's changes to its model
        FilterTreeModel model = new FilterTreeModel(game);
        GameChangeListener changes = model::gameModified;
        GameTreeChangeListener treeChanges = model::gameTreeModified;
        game.addGameChangeListener(changes);
        game.addGameTreeChangeListener(treeChanges);
        List<TreeModelEvent> restructured = new ArrayList<>();
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesInserted(TreeModelEvent e) {
            }

            public void treeNodesRemoved(TreeModelEvent e) {
            }

            public void treeStructureChanged(TreeModelEvent e) {
                restructured.add(e);
            }
        });

        // Plain moves are drawn in the row of the node before them; a row ends where variations
        // start, and they become the children of the row.
        assertEquals(main, model.getRoot());
        assertEquals(2, model.getChildCount(main));
        assertEquals(root, model.getChild(main, 0));
        assertEquals(List.of(pd, dp), model.getPresented(root));
        assertEquals(1, model.getChildCount(root));
        Variation var = (Variation) model.getChild(root, 0);
        assertEquals("Variation comment", ((Node) model.getChild(var, 0)).getComment());
        assertEquals(pq, model.getChild(main, 1));
        assertEquals(List.of(dd), model.getPresented(pq));
        assertEquals(List.of(main, pq), List.of(model.getPathToRoot(dd)));

        // a commented move is drawn on its own and starts a row
        GameEditor editor = game.getBackgroundEditor();
        try {
            editor.editProperty(pd, new ValueComment("Approach"));
        } finally {
            editor.commit();
        }
        assertFalse(restructured.isEmpty());
        assertEquals(3, model.getChildCount(main));
        assertNull(model.getPresented(root));
        assertEquals(pd, model.getChild(main, 1));
        assertEquals(List.of(dp), model.getPresented(pd));
        assertEquals(0, model.getChildCount(root));
        assertEquals(1, model.getChildCount(pd));
    }

    @Test
    void copiedBoardCornerAsTextDiagram() throws Exception {
        Game game = new SGFFile(SGF).getGame(0);
        GameView view = new GameView();
        view.setGame(game);
        view.setCurrentNode(game.getRoot().getNodeAt(4));
        // the lower left corner, holding W[dp] (3,15)
        BoardArea corner = BoardArea.getArea(0, 13, 5, 18);

        // As EditActions.copy builds the clipboard content for the text format, up to the
        // selection it hands to the system clipboard.
        Media ascii = MediaFactory.getFactory().getClipboardMediaById("ASCII");
        SettingGroup conf = ascii.getConfiguration();
        MediaContext context = ascii.createContext(
            (MediaConfiguration) conf.getSetting(Math.max(conf.getById(conf.getDefaultId()), 0)));
        BoardMetrics met = new BoardMetrics();
        met.setStyle(UserSettings.getSettings().getGraphicStyle(2));
        met.setMedia(ascii);
        context.outputBoard(view.getDisplayedDiagram(corner), met, null);
        Selection sel = new Selection();
        context.addClipboardData(sel);
        String text = (String) sel.getTransferData(DataFlavor.stringFlavor);

        List<String> lines = text.lines().filter(l -> l.startsWith("$$ ")).toList();
        // the six rows of the corner as shown (no move numbers) and the bottom edge; the top and
        // right edges are not on it, nor the other stones
        assertEquals(7, lines.size(), text);
        assertEquals("$$ | . . . O . .", lines.get(2), text);
        assertEquals("$$ +------------", lines.get(6), text);
        assertFalse(text.contains("X"), text);
    }

    @Test
    void textDiagramSettingsStayWithTheirConfiguration() {
        ASCIIMediaConfiguration changed = new ASCIIMediaConfiguration(0);
        changed.setColumnWidth(5);
        assertEquals(2, new ASCIIMediaConfiguration(0).getColumnWidth());
        changed.reset();
        assertEquals(2, changed.getColumnWidth());
    }

    @Test
    void copiedConfigurationHasItsOwnListeners() throws Exception {
        ASCIIMediaConfiguration conf = new ASCIIMediaConfiguration(0);
        List<Object> heard = new ArrayList<>();
        SettingChangeListener listener = e -> heard.add(e.getSource());
        conf.addSettingChangeListener(listener);
        // a change of a copy, as the format options edit one, is not the original's change
        ((ASCIIMediaConfiguration) conf.clone()).fireSettingChange();
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of(), heard);
    }

    @Test
    void moveListEndsWithItsFooter() throws Exception {
        Game game = new SGFFile(SGF).getGame(0);
        GameView view = new GameView();
        view.setGame(game);
        MoveListMediaConfiguration conf = new MoveListMediaConfiguration(0);
        conf.setFooter("-- end --");
        MediaContext context = MoveListMedia.getMoveListMedia().createContext(conf);
        BoardMetrics met = new BoardMetrics();
        met.setStyle(UserSettings.getSettings().getGraphicStyle(2));
        met.setMedia(MoveListMedia.getMoveListMedia());
        context.outputBoard(view.getDisplayedDiagram(BoardArea.getArea(0, 0, 3, 3)), met, null);
        assertTrue(context.outputText().endsWith("\n-- end --"), context.outputText());
    }

    @Test
    void printedFirstPageKeepsPlayersHeaderWithTwoColumns() throws Exception {
        // the comment fills the first column and goes on in the second
        Game game = new SGFFile("(;GM[1]FF[4]SZ[19]PB[Kato]PW[Sato];B[pd]C["
            + "Long comment. ".repeat(400) + "])").getGame(0);
        List<String> headers = new ArrayList<>();
        PrintContext context = new PrintContext() {
            @Override
            protected void drawHeader(Graphics2D g, Page page, Header h, DrawRect r, int pnro) {
                if (h == page.getHeader())
                    headers.add(h.getLeftText());
            }
        };
        // as PrintDialog.buildJob sets up the job, with two columns per page
        context.setColumnCount(2);
        context.setHeaders(true, true);
        BoardMetrics met = new BoardMetrics();
        met.setStyle(UserSettings.getSettings().getGraphicStyle(1));
        new ExportSelectionState().addSelected(met, context, game);
        Graphics2D g = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics();
        context.print(g, new PageFormat(), 0);
        assertEquals(List.of("Sato - Kato"), headers);
    }

    @Test
    void clearedNodeNameIsNotSaved() throws Exception {
        SGFFile file = new SGFFile("(;GM[1]FF[4]SZ[19];B[pd]N[Joseki])");
        GameView view = new GameView();
        view.setGame(file.getGame(0));
        view.setCurrentNode(file.getGame(0).getRoot().getNodeAt(1));
        // the name field of the status panel is emptied, then the edit stops
        NodeNamePanel panel = new NodeNamePanel();
        panel.setGameView(view);
        JTextField field = (JTextField) panel.getComponent(0);
        assertEquals("Joseki", field.getText());
        field.setText("");
        panel.editingStopped(null);
        String sgf = file.getSGF();
        assertTrue(sgf.contains(";B[pd]") && !sgf.contains("N["), sgf);
    }

    @Test
    void gameIsSavedWithBackupAndOpenedAgain(@TempDir Path dir) throws Exception {
        Path sgf = Files.writeString(dir.resolve("game.sgf"), SGF);
        GuiSettings gui = GuiSettings.getGuiSettings();
        boolean backup = gui.isSaveBackup();
        gui.setSaveBackup(true);
        try {
            FileOperations ops = new FileOperations();
            assertTrue(ops.openFile(FileOpenInfo.create(sgf.toFile()), false));
            assertEquals("game.sgf - ", ops.getCaptionText().substring(0, 11));
            Game game = ops.getCurrentFile().getGame(0);
            GameEditor editor = game.getBackgroundEditor();
            try {
                editor.editProperty(game.getRoot().getNodeAt(1), new ValueComment("Approach"));
            } finally {
                editor.commit();
            }
            assertTrue(ops.getCaptionText().startsWith("game.sgf*"), ops.getCaptionText());

            assertTrue(ops.saveFile(false, false));
            assertTrue(ops.getCaptionText().startsWith("game.sgf - "), ops.getCaptionText());
            assertEquals(SGF, Files.readString(dir.resolve("game.bak"), StandardCharsets.UTF_8));

            FileOperations reopened = new FileOperations();
            assertTrue(reopened.openFile(FileOpenInfo.create(sgf.toFile()), false));
            Game read = reopened.getCurrentFile().getGame(0);
            assertEquals("Approach", read.getRoot().getNodeAt(1).getComment());
            assertEquals("Variation comment", read.getRoot().getNodeAt(2).getVariationAt(0).getNodeAt(0).getComment());
        } finally {
            gui.setSaveBackup(backup);
        }
    }

    @Test
    void browsedNodeOfSecondGameOpensThatGameAtThatNode(@TempDir Path dir) throws Exception {
        Path sgf = Files.writeString(dir.resolve("games.sgf"), "(;GM[1]FF[4]SZ[19];B[aa])" + SGF);
        FileOperations ops = new FileOperations();
        assertTrue(ops.openFile(FileOpenInfo.create(sgf.toFile()), false));
        Game game = ops.getCurrentFile().getGame(1);
        // File > Browse(x) on the second game: the column of the variation at W[dp], where
        // GameColumnModel.doubleClick hands its commented node on to FrameManager
        ColumnModel main = NavigationDialog.createColumnModel(game);
        int var = 0;
        while (main.isChildLeaf(var)) {
            var++;
        }
        GameColumnModel column = (GameColumnModel) main.getChildModel(var);
        Node dc = game.getRoot().getNodeAt(2).getVariationAt(0).getNodeAt(0);
        assertEquals(dc, column.getElementAt(1));
        GamePosition pos = new SimplePosition(column.getGamePos(), dc);

        // FrameManager.openGamePositionFrame reads the file and goes to the game and the node
        GameData data = pos.getGameData();
        assertEquals(1, data.getGameNro());
        SGFFile opened = new SGFFile();
        opened.readFile(data.getFile());
        assertEquals("Variation comment", pos.getNode(opened.getGame(1)).getComment());

        // once the game is changed, the frame's current text is opened
        GameEditor editor = game.getBackgroundEditor();
        try {
            editor.editProperty(dc, new ValueComment("Changed"));
        } finally {
            editor.commit();
        }
        assertNull(data.getFile());
        assertEquals("Changed", pos.getNode(new SGFFile(data.getStream()).getGame(1)).getComment());
    }

    @Test
    void upperCaseVariationKeyOnMainLineAfterBranch() throws Exception {
        Game game = new SGFFile(SGF).getGame(0);
        GameView view = new GameView();
        view.setGame(game);
        // B[pq], the main line's move after the branch at W[dp]
        view.setCurrentNode(game.getRoot().getNodeAt(3));

        // Shift and the first variation's letter, as EditingPane binds it
        view.getActions().getAction(EditActions.ACTION_GOTO_UP_VAR_NRO + SgfTextUtil.variation2Char(1))
            .actionPerformed(null);
        assertEquals("Variation comment", view.getCurrentNode().getComment());
    }

    @Test
    void statusPanelShowsNoLastMoveAtTheRoot() throws Exception {
        Game game = new SGFFile(SGF).getGame(0);
        GameView view = new GameView();
        view.setGame(game);
        EditModePanel status = new EditModePanel();
        status.setGameView(view);

        // the panel shows the next move's icon, and the last move's while there is one
        view.setCurrentNode(game.getRoot().getNodeAt(2));
        assertEquals(2, icons(status));
        view.setCurrentNode(game.getRoot().getNodeAt(0));
        assertEquals(1, icons(status));
    }

    @Test
    void selectedPreviewsGiveTheirDiagramNodes() throws Exception {
        Game game = new SGFFile("(;GM[1]FF[4]SZ[19];B[pd]FG[];W[dp];B[pp]FG[])").getGame(0);
        // the print wizard's preview list, both diagrams selected
        GameView view = new GameView();
        view.setGame(game);
        ListPreview preview = new ListPreview();
        preview.setGameView(view);
        preview.getSelectionModel().setSelectionInterval(0, 1);
        assertEquals(new ArrayList<>(game.getDiagramNodes()), List.of(preview.getSelected()));
    }

    @Test
    void disabledTristateBoxIgnoresClicks() {
        // the diagram panels' three-state check boxes
        TristateCheckBox box = new TristateCheckBox(true);
        box.setEnabled(false);
        box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        assertEquals(TriState.TRI_DONT_CARE, box.getState());
    }

    private static long icons(Container panel) {
        return Stream.of(panel.getComponents()).filter(c -> c instanceof JLabel l && l.getIcon() != null).count();
    }
}
