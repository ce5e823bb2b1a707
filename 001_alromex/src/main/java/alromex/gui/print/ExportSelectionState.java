package alromex.gui.print;

import alromex.export.ExportContext;
import alromex.gui.GameView;
import alromex.gui.view.BoardMetrics;

import java.io.File;
import java.io.IOException;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.view.Diagram;

/**
 * What to print or export: one of the board as shown, the current diagram, all diagrams of the
 * game, all games of the collection or the games of chosen files, plus whether comments and game
 * information go along. A JavaBean, so that the dialog and batch states holding it can be written
 * with XMLEncoder.
 */
public class ExportSelectionState {

    /**
     * By default the whole game goes out, with comments and game information.
     */
    private boolean allDiagrams = true;
    private boolean currentDiagram;
    private boolean currentScreen;
    private boolean selectedScreen;
    private boolean printComments = true;
    private boolean printGameinfo = true;
    private boolean allGames;
    private boolean allFiles;
    /**
     * Only read when allFiles is set.
     */
    private String[] selectedFiles;

    /**
     * Starts with the whole game: all its diagrams with comments and game information. The
     * current diagram would not do here, since a game not shown in a view stands at its root,
     * which lies in no figure.
     */
    public ExportSelectionState() {
    }

    public ExportSelectionState(boolean allDiagrams, boolean currentDiagram,
            boolean currentScreen, boolean selectedScreen, boolean printComments,
            boolean printGameinfo, boolean allGames, boolean allFiles, String[] selectedFiles) {
        this.allDiagrams = allDiagrams;
        this.currentDiagram = currentDiagram;
        this.currentScreen = currentScreen;
        this.selectedScreen = selectedScreen;
        this.printComments = printComments;
        this.printGameinfo = printGameinfo;
        this.allGames = allGames;
        this.allFiles = allFiles;
        this.selectedFiles = selectedFiles;
    }

    /**
     * Adds the selected content of a game that is not shown in any view, as the batch tool does.
     * The game is looked at from its root node.
     */
    public void addSelected(BoardMetrics met, ExportContext ctx, Game game) {
        GameView view = new GameView();
        view.setGame(game);
        addSelected(met, ctx, view);
    }

    /**
     * Adds the selected diagrams, comments and games of the view to the context; every diagram is
     * measured with met. Only the first selected choice is used, in the order board as shown,
     * current diagram, all diagrams, collection, files.
     */
    public void addSelected(BoardMetrics met, ExportContext ctx, GameView view) {
        Game game = view.getGame();
        // The checks run in this order, so currentScreen wins over every other choice, and
        // selectedScreen only counts together with it.
        if (currentScreen) {
            // Without the selected-area option the whole board as shown is taken.
            Diagram d = view.getDisplayedDiagram(selectedScreen ? view.getUserSelectedArea() : null);
            ctx.addNodeDiagram(game, d, met, view.getCurrentNode());
        } else if (currentDiagram) {
            Diagram d = view.getPrintDiagram(view.getCurrentNode());
            // The current node's print diagram goes out with its comments; game information and
            // comments follow the flags.
            ctx.addDiagramComments(game, d, met, true, printGameinfo, printComments);
        } else if (allDiagrams) {
            ctx.addGame(view, game, met, printGameinfo, printComments);
        } else if (allGames) {
            // Every game of the collection is added, not only the one in the view.
            ctx.addFile(view, game.getSGFFile(), met, printGameinfo, printComments);
        } else if (allFiles && selectedFiles != null) {
            for (String name : selectedFiles) {
                // Each path gets a new SGFFile, so a failed read leaves nothing behind in the next
                // file.
                SGFFile f = new SGFFile();
                // A file that cannot be read is left out; the others are still added.
                try {
                    f.readFile(new File(name));
                } catch (IOException e) {
                    SGFUtil.logWarning("Cannot read " + name, e);
                    continue;
                } catch (SGFReadError e) {
                    SGFUtil.logWarning("Cannot read " + name, e);
                    continue;
                }
                // The games of all files go into the same context, one file after the other, in
                // the order of the paths.
                ctx.addFile(view, f, met, printGameinfo, printComments);
            }
        }
    }

    public boolean isAllDiagrams() {
        return allDiagrams;
    }

    public void setAllDiagrams(boolean allDiagrams) {
        this.allDiagrams = allDiagrams;
    }

    public boolean isCurrentDiagram() {
        return currentDiagram;
    }

    public void setCurrentDiagram(boolean currentDiagram) {
        this.currentDiagram = currentDiagram;
    }

    public boolean isCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(boolean currentScreen) {
        this.currentScreen = currentScreen;
    }

    public boolean isSelectedScreen() {
        return selectedScreen;
    }

    public void setSelectedScreen(boolean selectedScreen) {
        this.selectedScreen = selectedScreen;
    }

    public boolean isPrintComments() {
        return printComments;
    }

    public void setPrintComments(boolean printComments) {
        this.printComments = printComments;
    }

    public boolean isPrintGameinfo() {
        return printGameinfo;
    }

    public void setPrintGameinfo(boolean printGameinfo) {
        this.printGameinfo = printGameinfo;
    }

    public boolean isAllGames() {
        return allGames;
    }

    public void setAllGames(boolean allGames) {
        this.allGames = allGames;
    }

    public boolean isAllFiles() {
        return allFiles;
    }

    public void setAllFiles(boolean allFiles) {
        this.allFiles = allFiles;
    }

    /**
     * Paths of the files whose games are added when allFiles is set; null when none were chosen.
     */
    public String[] getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(String[] selectedFiles) {
        this.selectedFiles = selectedFiles;
    }
}
