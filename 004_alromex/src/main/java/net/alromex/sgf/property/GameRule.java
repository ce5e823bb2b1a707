package net.alromex.sgf.property;

/**
 * Well known rule strings are:
 * AGA - AGA rules
 * NZ - New Zealand rules
 * GOE - German rules
 * Japanese - japanese rules
 *
 */
public class GameRule extends SGFValue {

	// Currently standard defined rules:
	
	public static final String RULES_AGA="AGA";
	public static final String RULES_GOE="GOE";
	public static final String RULES_JAPANESE="Japanese";
	public static final String RULES_NEWZEALAND="NZ";
	public static final String RULES_CHINESE="Chinese";
	public static final String RULES_ATARIGO="Atarigo";
	
	public static final int R_UNKNOWN=0;
	
	public static final int R_AGA=1;
	public static final int R_GOE=2;
	public static final int R_JAPANESE=3;
	public static final int R_NEWZEALAND=4;
	public static final int R_CHINESE=5;
	public static final int R_ATARIGO=6;
	
	public static final GameRule RULE_DEFAULT=new GameRule(R_JAPANESE);
	
	private final String ruleName;
	
	/*
	 * The rules are not defined, so we use String.
	 */
	public GameRule(String name) {
		this.ruleName=(name!=null)?name.trim():"";
	}
	
	public GameRule(int nro) {
		ruleName=getRuleName(nro);
	}
	
	/**
	 * Creates Atarigo rule for given nro of Atari's.
	 * @param nro - number of atari's to define capture has happened
	 * @return new Atarigo rule
	 */
	public static GameRule createAtarigo(int nro) {
		// The count is appended straight after the name, e.g. "Atarigo2".
		return new GameRule(RULES_ATARIGO+nro);
	}
	
	/**
	 * Checks does this rule imply atarigo
	 * @return true, if atarigo is possible
	 */
	public boolean isAtarigo() {
		return getRuleNro()==R_ATARIGO; 
	}
	
	/**
	 * How many Atari's are needed for this Atarigo.
	 * @return number of atari's before capture
	 */
	public int getAtarigoCapture() {
		if (!isAtarigo()) return 0;
		
		String nro=ruleName.substring(RULES_ATARIGO.length());
		if (nro.length()>0 && Character.isDigit(nro.charAt(0))) {
			// Only the first digit is read, so "Atarigo12" gives 1. No digit at all defaults to 1.
			return Integer.parseInt(nro.substring(0,1));
		}
		return 1;
	}
	
	public String getSgfString() {
		return ruleName;
	}
	
	public int getRuleNro() {
		return getRuleNro(ruleName);
	}
	
	/**
	 * Unknown rule numbers give an empty name.
	 */
	public static String getRuleName(int nro) {
		switch (nro) {
		case R_AGA:
			return GameRule.RULES_AGA;
		case R_GOE:
			return GameRule.RULES_GOE;
		case R_JAPANESE:
			return GameRule.RULES_JAPANESE;
		case R_NEWZEALAND:
			return GameRule.RULES_NEWZEALAND;
		case R_CHINESE:
			return GameRule.RULES_CHINESE;
		case R_ATARIGO:
			return GameRule.RULES_ATARIGO;
		}
		return "";
	}
	
	public static int getRuleNro(String name) {
		// Compared by uppercase prefix, so "Japanese (1990)" still maps to R_JAPANESE.
		name=name.toUpperCase();
		// RULES_AGA, RULES_GOE and RULES_NEWZEALAND are already uppercase, so they are compared
		// without conversion.
		if (name.startsWith(RULES_AGA)) {
			return R_AGA;
		} else if (name.startsWith(GameRule.RULES_GOE)) {
			return R_GOE;
		} else if (name.startsWith(GameRule.RULES_NEWZEALAND)) {
			return R_NEWZEALAND;
		} else if (name.startsWith(GameRule.RULES_JAPANESE.toUpperCase())) {
			return R_JAPANESE;
		} else if (name.startsWith(GameRule.RULES_CHINESE.toUpperCase())) {
			return R_CHINESE;
		} else if (name.startsWith(GameRule.RULES_ATARIGO.toUpperCase())) {
			return R_ATARIGO;
		}
		return 0;
	}
	
	public String toString() {
		return ruleName;
	}
}
