/*
 * Runs one editing operation over a chosen scope: the user's selected locations, the current game,
 * every game in the current SGF file, or a list of files on disk. setState records the scope
 * flags. processSelected uses the first flag that is set, in the order selection, game, file, file
 * list. A BulkProcess receives one game at a time. NodeProcess turns that into a depth-first walk
 * that calls processNode on each Node and then commits the game's background editor.
 */
package net.alromex.sgf.editing;

import java.io.File;
import java.io.FileNotFoundException;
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

public class BulkEditSelectionState {
	
	private boolean fileList;
	private boolean currentFile;
	private boolean currentGame;
	private boolean selection;
	private boolean selectionVars;
	private String[] selectedFiles;
	
	public static interface BulkProcess {
		
		public void processGame(Game g, List<Location> locList, boolean recurse);
		
	}
	
	public static abstract class NodeProcess implements BulkProcess {
		
		protected abstract void processNode(GameEditor editor, Node n);
		
		/**
		 * Visits ll itself before its children, and visits the children from the last index to the
		 * first; locations that are not Nodes are only passed through to reach their children.
		 */
		protected void processLocation(GameEditor editor, Location ll) {
			if (ll instanceof Node) {
				processNode(editor, (Node) ll);
			}
			for (int ct = ll.getChildCount()-1; ct >= 0; ct--) {
				processLocation(editor, ll.getChildAt(ct));
			}
		}

		@Override
		public void processGame(Game g, List<Location> locList,
				boolean recurse) {
			GameEditor editor = g.getBackgroundEditor();
			try {
				// A null list means the whole game tree from the root.
				if (locList == null) {
					processLocation(editor, g.getRoot());
				} else {
					for (int ct = locList.size()-1; ct >= 0; ct--) {
						processLocation(editor, locList.get(ct));
					}
				}
			} finally {
				// This runs in finally, so edits made before an exception in processNode are still
				// committed.
				editor.commit();
			}
		}
		
	}

	/**
	 * Parameter order differs from field order: coll sets the current-file flag that isSGFFile
	 * reads, and g sets the current-game flag.
	 */
	public void setState(boolean sel, boolean selVars, boolean g, boolean coll,
			boolean files, String[] filenames) {
		selection = sel;
		selectionVars = selVars;
		currentGame = g;
		currentFile = coll;
		fileList = files;
		selectedFiles = filenames;
	}
	
	public boolean isFileList() {
		return fileList;
	}

	public boolean isSGFFile() {
		return currentFile;
	}

	public boolean isGame() {
		return currentGame;
	}

	public boolean isSelection() {
		return selection;
	}

	public boolean isSelectionVars() {
		return selectionVars;
	}
	
	public String[] getSelectedFiles() {
		return selectedFiles;
	}
	
	protected void processGame(Game g, BulkProcess proc) {
		proc.processGame(g, null, true);
	}

	protected void processFile(SGFFile file, BulkProcess proc) {
		for (int ct = 0; ct < file.getGameCount(); ct++) {
			processGame(file.getGame(ct), proc);
		}
	}
	
	protected void processSelectedFiles(BulkProcess proc) {
		for (int ct = 0; ct < getSelectedFiles().length; ct++) {
			File file = new File(getSelectedFiles()[ct]);
			try {
				// When openFileFinder yields null, the file is read from disk into a new SGFFile.
				// Either way every game is processed and the file is written back. A name that
				// throws on open, read or write is passed over, and the loop moves on to the next
				// name.
				SGFFile sgf = SGFUtil.openFileFinder(file);
				
				if (sgf == null) {
					sgf = new SGFFile();
					sgf.readFile(file);
				}
				processFile(sgf, proc);
				sgf.writeFile();
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
			} catch (SGFReadError ex) {
			}
		}
	}
	
	public void processSelected(Game g, UserSelection sel, BulkProcess proc) {
		// If no flag is set, nothing is processed. In selection mode the selectionVars flag is
		// passed on as the recurse argument.
		if (selection) {
			proc.processGame(g, sel.getLocations(), selectionVars);
		} else if (currentGame) {
			processGame(g, proc);
		} else if (currentFile) {
			processFile(g.getSGFFile(), proc);
		} else if (fileList) {
			processSelectedFiles(proc);
		}
	}
	
}
