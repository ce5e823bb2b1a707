/*
 * Builds a toolbar of icon-only buttons bound to the actions of a GameView and a FileOperations
 * object. The constructor records only the action names. setGameView and setFileOperations create
 * the buttons the first time each gets a non-null value, and bind the named actions every time it
 * is called. Function buttons are kept in groups, and a separator is placed before each group.
 * reloadIcon reloads every bound action's icon, so both setters must have run before it is called.
 */
package alromex.gui;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

/**
 * Here are followings kinds of function buttons:
 * <ul>
 * <li>File operations</li>
 * <li>Print</li>
 * <li>Navigate</li>
 * <li>Undo</li>
 * <li>Add Moves</li>
 * <li>Delete</li>
 * <li>Search</li>
 * </ul>
 *
 */
public class FunctionBar extends JToolBar {
	
	/**
	 * Source of the function-button actions, looked up by name through getActions(); it is null
	 * until setGameView is called.
	 */
	private GameView gameView;
	private FileOperations fileOper;

	/**
	 * Function buttons, grouped
	 */
	private JButton[][] funcs;
	
	/**
	 * Action names of the function buttons.
	 */
	private final String[][] names;
	
	/**
	 * File operation buttons
	 */
	private JButton[] fileFunc;
	
	/**
	 * Action names of the file operation buttons
	 */
	private final String[] fileName;
	
	/**
	 * No buttons exist yet; they are created lazily on the first non-null setGameView or
	 * setFileOper call.
	 */
	public FunctionBar() {
		setName(Utilities.getString("TOOLBAR_FUNCTION_CAP"));
		
		fileName = new String[] {
			"NEW_FILE",
			"OPEN_FILE",
			"SAVE_FILE",
			"SAVE_FILE_AS" };

		String[] printName = {"PRINT"};
		String[] undoRedoName = {"UNDO", "REDO"};
		String[] addName = {"ADD_PRINT_BREAK_BEFORE", "ADD_VARIATION_AFTER" };
		String[] deleteName = {"DELETE_MOVE", "DELETE_MARKUP" };
		String[] searchName = {"SEARCH_GAMES"};

		// names[ct][cg] is the action key for button funcs[ct][cg], since funcs is sized from this
		// table and every loop indexes both with the same pair.
		names = new String[6][];
		names[0] = printName;
		// This group's size follows the length of EditActions.ACTION_GOTO, so it may have any
		// number of buttons.
		names[1] = EditActions.ACTION_GOTO;
		names[2] = undoRedoName;
		names[3] = addName;
		names[4] = deleteName;
		names[5] = searchName;
	}

	/**
	 * Get the Go board the user plays with.
	 * @return the Go board the user plays with
	 */
	public GameView getGameView() {
		return gameView;
	}

	void addButton(JButton b) {
		b.setBorder(new EmptyBorder(2,2,2,2));
		// Keeps clicks from pulling keyboard focus off the board.
		b.setRequestFocusEnabled(false);
		add(b);
	}
	
	void setListener(ActionBase act, JButton b) {
		b.setAction(act);
		// setAction copies the action's text and mnemonic onto the button, so both are cleared
		// here to leave only the icon.
		b.setText(null);
		b.setMnemonic(0);
	}
	
	/**
	 * Change the Go board.
	 */
	public void setGameView(GameView gameView) {
		GameView oldGameView = this.gameView;
		this.gameView = gameView;
		// oldGameView can be non-null only after an earlier non-null call, and that call built
		// funcs, so funcs is never null here.
		if (oldGameView != null) {
			for (int ct = 0; ct < funcs.length; ++ct) {
				JButton[] grp = funcs[ct];
				for (int cg = 0; cg < grp.length; ++cg) {
					ActionBase act = oldGameView.getActions().getAction(names[ct][cg]);
					grp[cg].removeActionListener(act);
				}
			}
		}
		if (gameView != null) {
			EditActions ea = gameView.getActions();
			// Buttons are built once, on the first view; later views reuse them, so the layout
			// stays fixed. For example, six name groups give six separators, each followed by its
			// buttons.
			if (funcs == null) {
				funcs = new JButton[names.length][];
				for (int ct = 0; ct < names.length; ++ct) {
					String[] grp = names[ct];
					funcs[ct] = new JButton[grp.length];
					addSeparator();
					for (int cg = 0; cg < grp.length; ++cg) {
						JButton b = new JButton();
						funcs[ct][cg] = b;
						addButton(b);
					}
				}
			}
			for (int ct = 0; ct < names.length; ++ct) {
				String[] grp = names[ct];
				for (int cg = 0; cg < grp.length; ++cg) {
					setListener(ea.getAction(grp[cg]), funcs[ct][cg]);
				}
			}
		}
	}

	public FileOperations getFileOper() {
		return fileOper;
	}

	public void setFileOper(FileOperations newFileOper) {

		FileOperations oldFileOper = fileOper;
		this.fileOper = newFileOper;
		if (oldFileOper != null) {
			for (int ct = 0; ct < fileFunc.length; ++ct) {
				ActionBase act = oldFileOper.getAction(fileName[ct]);
				fileFunc[ct].removeActionListener(act);
			}
		}
		if (fileOper != null) {
			// File buttons are appended after whatever is already on the bar, with no separator,
			// so their place depends on which setter runs first.
			if (fileFunc == null) {
				int len = fileName.length;
				fileFunc = new JButton[len];
				for (int ct = 0; ct < len; ++ct) {
					JButton b = new JButton();
					fileFunc[ct] = b;
					addButton(b);
				}
			}
			for (int ct = 0; ct < fileFunc.length; ++ct) {
				setListener(fileOper.getAction(fileName[ct]), fileFunc[ct]);
			}
		}
	}
	
	/**
	 * Reload all icons of actions.
	 */
	public void reloadIcon() {
		//loop through all actions and load the icon again
		//to reflect the new settings,
		
		EditActions ea = gameView.getActions();
		
		// Dereferences gameView, funcs, fileFunc and fileOper without null checks.
		for (int ck = 0; ck < funcs.length; ++ck) {
			for (int ct = 0; ct < funcs[ck].length; ++ct) {
				JButton b = funcs[ck][ct];
				ActionBase act = ea.getAction(names[ck][ct]);
				act.loadIcon();
				// With the disabled icon cleared, Swing derives a new greyed icon from the freshly
				// loaded one instead of keeping the old one.
				b.setDisabledIcon(null);
				b.setIcon((Icon)act.getValue(ActionBase.SMALL_ICON));
			}
		}
		
		// File buttons get the new icon but keep whatever disabled icon they already had.
		for (int ct = 0; ct < fileFunc.length; ++ct) {
			ActionBase act = fileOper.getAction(fileName[ct]);
			act.loadIcon();
			fileFunc[ct].setIcon((Icon)act.getValue(ActionBase.SMALL_ICON));
		}
	}
	
}
