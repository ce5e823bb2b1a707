package net.alromex.engine.board;

import net.alromex.sgf.property.GameRule;

/**
 * Encapsulation of the game rules being used.
 * <br><br>
 * Right now the supported rules and combinations of rules are:
 * <ul>
 * <li>Atarigo with capture at 1, and no Ko rule</li>
 * <li>Atarigo with capture at 3, and positional Ko rule</li>
 * <li>Atarigo with capture at 5, and positional Ko rule</li>
 * <li>Japanese rules with positional Ko rule</li>
 * <li>AGA rules with positional Ko rule</li>
 * <li>Chinese rules with positional Ko rule</li>
 * </ul>
 * All of these have suicide forbidden.
 * No other rule combinations are currently supported.
 */

public class RuleSet
{
    /**
     * Game type.
     */
    public static final int GAME_ATARIGO = 1;
    public static final int GAME_GO = 2;

    /**
     * Ko rule.
     */
    public static final int KO_NONE = 0;
    public static final int KO_SIMPLE = 1;
    public static final int KO_POSITIONAL = 2;
    public static final int KO_SITUATIONAL = 3;

    /**
     * Suicide rule.
     */
    public static final int SUICIDE_ALLOWED = 0;
    public static final int SUICIDE_FORBIDDEN = 1;

    /* *******************************************************************************
       Private data
       *******************************************************************************/

    private final int gameType;
    private final int atariCapture;
    private final int koRule;
    private final int suicideRule;
    private final boolean territory;

    /* *******************************************************************************
       Public methods
       *******************************************************************************/

    /**
     * Predefined rule sets.
     */
    public final static RuleSet ATARIGO1 = new RuleSet(1, KO_NONE, SUICIDE_FORBIDDEN);
    public final static RuleSet ATARIGO3 = new RuleSet(3, KO_POSITIONAL, SUICIDE_FORBIDDEN);
    public final static RuleSet ATARIGO5 = new RuleSet(5, KO_POSITIONAL, SUICIDE_FORBIDDEN);
    /**
     * Japanese is the only predefined set with territory scoring; AGA and Chinese are built
     * identically, so they can't be told apart by their fields.
     */
    public final static RuleSet GO_JAPANESE = new RuleSet(true, KO_POSITIONAL, SUICIDE_FORBIDDEN);
    public final static RuleSet GO_AGA = new RuleSet(false, KO_POSITIONAL, SUICIDE_FORBIDDEN);
    public final static RuleSet GO_CHINESE = new RuleSet(false, KO_POSITIONAL, SUICIDE_FORBIDDEN);

    /**
     * Create a matching rule set based on the game information.
     * 
     * @param  gr game information rule to adapt 
     * @return adapted rule set
     */
    public static RuleSet getRuleSet(GameRule gr) {
        switch (gr.getRuleNro()) {
            case 6: // atarigo
                // An atarigo capture count other than 3 or 5 maps to the capture-at-1 set, so no
                // other count survives this conversion.
                if (gr.getAtarigoCapture() == 3) return RuleSet.ATARIGO3;
                if (gr.getAtarigoCapture() == 5) return RuleSet.ATARIGO5;
                return RuleSet.ATARIGO1;
            case 3: // japanese
                return RuleSet.GO_JAPANESE;
            case 1: // AGA
                return RuleSet.GO_AGA;
            default:
    	        // Any rule number other than 6, 3 or 1, including an unknown one, falls back to
    	        // Chinese rules.
    	        return RuleSet.GO_CHINESE;
        }
    }

    /**
     * Create a new set of rules for a game. Because only certain combinations of rules
     * are supported, this is a private method accessible through the static instances
     * only.
     * 
     * @param capture atarigo capture rule
     * @param ko ko rule
     * @param suicide suicide rule
     */
    private RuleSet(int capture, int ko, int suicide)
    {
        this.gameType = GAME_ATARIGO;
        this.atariCapture = capture;
        this.koRule = ko;
        this.suicideRule = suicide;
        // Atarigo is never scored by territory.
        this.territory = false;
    }

    /**
     * Go style game.
     * 
     * @param terr territory scoring style
     * @param ko ko rule
     * @param suicide suicide rule
     */
    private RuleSet(boolean terr, int ko, int suicide)
    {
    	this.gameType = GAME_GO;
    	this.territory = terr;
    	this.koRule = ko;
        this.suicideRule = suicide;
        // Go games have no capture goal, so the count is zero for every go rule set.
        this.atariCapture = 0;
    }

    /* *******************************************************************************
       Accessor methods
       *******************************************************************************/
    
    public int getGameType() {
        return gameType;
    }

    public int getAtariCapture() {
        return atariCapture;
    }

    public int getKoRule() {
        return koRule;
    }

    public int getSuicideRule() {
        return suicideRule;
    }
    
    public boolean isTerritory() {
        return territory;
    }
}
