/*
 * Toolbar with one toggle button for each entry in EditActions.ACTION_SET_MODE, each wired to the
 * matching set-mode action of the game view. Buttons are built once, on the first non-null view. A
 * separator goes between neighbours whose modes differ under GameView.EDITMODE_MASK. setGameView
 * detaches the buttons from the old view's actions, then takes the listener, icon, tooltip and,
 * when present, the shared button model from the new view's actions. reloadIcon asks each action
 * to reload its icon and copies the result to its button.
 */
package alromex.gui;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

/**
 * This is a toolbar which permits selecting an editing mode for 
 * hiiri-editor.
 */
public class EditModeBar extends JToolBar {

    private GameView gameView;
    /**
     * createButtons reads EditActions.EDIT_MODES at the same indices, so that array needs at least
     * this many entries.
     */
    private final JToggleButton[] modes = 
            new JToggleButton[EditActions.ACTION_SET_MODE.length];

    public GameView getGameView() {
        return gameView;
    }

    void addButton(JToggleButton b) {
        b.setBorder(new EmptyBorder(2, 2, 2, 2));
        // Clicking a mode button does not pull keyboard focus away from where it is.
        b.setRequestFocusEnabled(false);
        add(b);
    }

    private void createButtons() {
        // Buttons are only built once; a filled first slot means they already exist.
        if (modes[0] != null) return;

        int mode = 0;
        for (int ct = 0; ct < modes.length; ct++) {
            int newMode = EditActions.EDIT_MODES[ct];
            // A separator is added when the masked group of this mode differs from the previous
            // one. The ct > 0 check stops a separator before the first button, even if its group
            // differs from the starting value 0.
            if ((newMode & GameView.EDITMODE_MASK) != (mode & GameView.EDITMODE_MASK) && ct > 0) {
                add(new Separator());
            }
            JToggleButton b = new JToggleButton();

            modes[ct] = b; // järjestys tekee komponenttien järjestyksen
            addButton(b);
            mode = newMode;
        }
    }

    public void setGameView(GameView gameView) {
        GameView oldGameView = this.gameView;
        this.gameView = gameView;

        // The buttons exist here because createButtons ran when the old view was set.
        if (oldGameView != null) {
            for (int ct = 0; ct < modes.length; ct++) {
                ActionBase act = oldGameView.getActions().getAction(
                        EditActions.ACTION_SET_MODE[ct]);
                modes[ct].removeActionListener(act);
            }
        }
        if (gameView != null) {
            createButtons();
            EditActions ea = gameView.getActions();
            for (int ct = 0; ct < modes.length; ct++) {
                ActionBase act = ea.getAction(
                        EditActions.ACTION_SET_MODE[ct]);
                modes[ct].addActionListener(act);
                modes[ct].setIcon((Icon) act.getValue(Action.SMALL_ICON));
                modes[ct].setToolTipText((String) act.getValue(Action.SHORT_DESCRIPTION));
                ButtonModel mod = act.getModel();
                if (mod != null) {
                    // Using the action's model keeps the selected state shared with any other
                    // control built on the same model.
                    modes[ct].setModel(mod);
                }
            }
        }
    }

    /**
     * Needs a view to be set and the buttons to be built, because it reads both without checks.
     */
    public void reloadIcon() {
        EditActions ea = gameView.getActions();
        for (int ct = 0; ct < modes.length; ct++) {
            JToggleButton b = modes[ct];

            ActionBase act = ea.getAction(
                    EditActions.ACTION_SET_MODE[ct]);
            act.loadIcon();
            
            b.setIcon((Icon) act.getValue(Action.SMALL_ICON));
        }
    }

    /**
     * Only the name is set here; the buttons appear on the first setGameView with a non-null view.
     */
    public EditModeBar() {
        this.setName(Utilities.getString("TOOLBAR_MODE_CAP"));
    }
}
