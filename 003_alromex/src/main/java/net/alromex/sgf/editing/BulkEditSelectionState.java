package net.alromex.sgf.editing;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.selection.UserSelection;

/**
 * This maintains editor's state of the current selection in the user file dialog.
 * It contains also the methods to process a selection from a bulk edit dialog.
 */
public class BulkEditSelectionState {
	private boolean fileList;
	private boolean currentFile;
	private boolean currentGame;
	private boolean selection;
	private boolean selectionVars;
	private String[] selectedFiles;
	
	public BulkEditSelectionState() {
	}

	/**
	 * Update state. The boolean arguments indicate which kind of
	 * selection the user has made in the file finder dialog. 
	 * @param sel Editor tree selection
	 * @param selVars Editor tree selection, including all variations
	 * @param g currently open game
	 * @param f currently open file
	 * @param files currently open file list
	 * @param filenames current file list
	 */
	public void setState(boolean sel, boolean selVars, boolean g, boolean f, boolean files, String[] filenames) {
		selection = sel;
		selectionVars = selVars;
		currentGame = g;
		currentFile = f;
		fileList = files;
		selectedFiles = filenames;
	}
	
	
	/**
	 * @return true if the file list is active (a bulk operation can run on it)
	 */
	public boolean isFileList() {
		return fileList;
	}
	
	/**
	 * @return true if the current open file is active (a bulk operation can run on it)
	 */
	public boolean isSGFFile() {
		return currentFile;
	}
	
	/**
	 * @return true if the current open game is active (a bulk operation can run on it)
	 */
	public boolean isGame() {
		return currentGame;
	}
	
	/**
	 * @return true if something is selected in the game tree
	 */
	public boolean isSelection() {
		return selection;
	}
	
	/**
	 * @return true if something is selected in the game tree, including all variations
	 */
	public boolean isSelectionVars() {
		return selectionVars;
	}
	

	/**
	 * @return selected file names/paths (if one of the file commands active)
	 */
	public String[] getSelectedFiles() {
		return selectedFiles;
	}
	
	/**
	 * A bulk operation that is run on a game or on selected locations of it.
	 */
	public interface BulkProcess {
		
		/**
		 * Process a game, either on the selected locations or,
		 * if locList is null, on the whole tree of the game.
		 * @param g game to process
		 * @param locList selected locations or null
		 * @param includeVars true if all variations are included
		 */
		void processGame(Game g, List<Location> locList, boolean includeVars);
	}
	
	/**
	 * A variant of the BulkProcess which just touches all nodes in
	 * given list (or whole game tree).
	 */
	public static abstract class NodeProcess implements BulkProcess {
		protected abstract void processNode(GameEditor g, Node node);

		/**
		 * Visits the location itself only when it is a Node, then recurses through every
		 * descendant; a non-Node location only passes the walk on to its children.
		 */
		protected void processLocation(GameEditor g, Location ll) {
			if (ll instanceof Node) {
				processNode(g, (Node)ll);
			}
			// Children are visited from last index to first, so a processNode that removes or
			// appends children of the current location does not shift the indices still to be
			// visited.
			for (int ct = ll.getChildCount()-1; ct >= 0; ct--) {
				processLocation(g, ll.getChildAt(ct));
			}
		}

		/**
		 * incVars is not read here: with a location list only the given subtrees are walked, and a
		 * null list walks the whole tree from the root.
		 */
		public void processGame(Game g, List<Location> locList, boolean incVars) {
			GameEditor ge = g.getBackgroundEditor();
			// The commit sits in finally, so edits already made through the background editor are
			// committed even when processNode throws part way through.
			try {
				if (locList == null) {
					processLocation(ge, g.getRoot());
				} else {
					// The list is walked from last to first; a location that is also a descendant
					// of another listed location gets processed a second time.
					for (int ct = locList.size()-1; ct >= 0; ct--) {
						processLocation(ge, locList.get(ct));
					}
				}
			} finally { ge.commit(); }
		}
	}
	
	/**
	 * Runs the bulk process on the whole tree of the given game.
	 * @param g
	 * @param proc
	 */
	protected void processGame(Game g, final BulkProcess proc) {
		// A whole-game run passes a null location list with variations included.
		proc.processGame(g, null, true);
	}
	
	/**
	 * Runs the bulk process on every game of the given file.
	 * @param file
	 * @param proc
	 */
	protected void processFile(SGFFile file, final BulkProcess proc) {
		for (int ct = 0; ct < file.getGameCount(); ct++) {
			processGame(file.getGame(ct), proc);
		}
	}
	
	/**
	 * Process all selected files. This is used when user selects
	 * several files in a file list. Each file is written back
	 * after processing; files that cannot be read are skipped.
	 * @param proc
	 */
	protected void processSelectedFiles(final BulkProcess proc) {
		for (int ct = 0; ct < getSelectedFiles().length; ct++) {
			File file = new File(getSelectedFiles()[ct]);
			try {
				// A file already open in the file finder is reused, so its edits land in that open
				// copy; otherwise the file is read fresh from disk.
				SGFFile sgf = SGFUtil.openFileFinder(file);
				if (sgf == null) {
					sgf = new SGFFile();
					sgf.readFile(file);
				}
				processFile(sgf, proc);
				// Each file is written back right after its own games are processed, so a failure
				// on a later file leaves earlier files already saved.
				sgf.writeFile();
			} catch (IOException e) {
				// A file that cannot be read or written back (a read-only one gives
				// FileNotFoundException) is logged and skipped; the loop carries on with the next name.
				SGFUtil.logWarning("Could not process file " + file, e);
     		} catch (SGFReadError e) {}		
		}
	}
	
	/**
	 * This processes selection of the currently active file in 
	 * the editor.
	 * @param g
	 * @param sel
	 * @param proc
	 */
	public void processSelected(Game g, UserSelection sel, 
								final BulkProcess proc) {
		// The checks run in a fixed order: a tree selection wins over game, then file, then file
		// list, and when no flag is set nothing is processed.
		if (selection) {
			proc.processGame(g, sel.getLocations(), selectionVars);
		} else if (currentGame) {
			processGame(g, proc);
		} else if (currentFile) {
			// Uses the file that owns the given game, not the selected file names.
			processFile(g.getSGFFile(), proc);
		} else if (fileList) {
			processSelectedFiles(proc);
		}
		
	}
	
}
