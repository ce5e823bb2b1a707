package alromex.gui.database;

import alromex.gui.Utilities;

import java.text.MessageFormat;

/**
 * List entry standing for a list of games, e.g. "All games", shown with the current number of
 * games.
 */
public class GamelistText {
    /** the games the entry stands for */
    private final GamelistModel games;

    /** the entry text */
    private final String text;

    /**
     * @param games the games the entry stands for
     * @param text the entry text
     */
    public GamelistText(GamelistModel games, String text) {
        this.games = games;
        this.text = text;
    }

    /**
     * @return the tool tip giving the number of games
     */
    public String getToolTip() {
        // The count is read on each call, not kept, so the tool tip and list text follow the
        // current game list.
        return MessageFormat.format(
                Utilities.getString("alromex/text/EditText", "SEARCH_GAMES"),
                games.getSize());
    }

    /**
     * MessageFormat formats the count by locale, e.g. 1234 as "1,234" in English.
     */
    public String toString() {
        return MessageFormat.format(
                Utilities.getString("alromex/text/EditText", "SEARCH_GAMELIST_TEXT"),
                text, games.getSize());
    }
}
