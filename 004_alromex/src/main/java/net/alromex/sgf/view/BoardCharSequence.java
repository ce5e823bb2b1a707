/*
 * Turns board labels such as A, Z, AA or 12 into numeric indexes and back, so that a label can be
 * stepped to its next or previous value. Each instance holds three character sets: one for the
 * first position of a multi-character label, one for the middle positions and one for the last
 * position. The index of a label is a mixed-radix number built from these sets. The static helpers
 * pick a shared instance from the last character of a label. The instance methods first split off
 * any prefix that is not part of the sequence and then convert the remaining suffix.
 */
package net.alromex.sgf.view;

public class BoardCharSequence extends CharacterSequence{
	private String name;		         // Name of the character sequence
	/**
	 * In getLabelIndex, index 0 of this set counts as digit 1, so a leading character always adds
	 * to the value.
	 */
	private String firstCharSequence;	 // Characters allowed in the first position
	private int firstSeqLen;             // Count of first position characters
	/**
	 * Used for every position between the first and the last; its length is the radix of those
	 * positions.
	 */
	private String charSequence;         // Normal sequence characters
	private int seqLen;                  // Count of normal sequence characters
	/**
	 * Also decides whether a label ends in this sequence at all: split treats a label whose last
	 * character is not in this set as having no suffix.
	 */
	private String lastCharSequence;     // charSequence for last value
	private int lastSeqLen;              // Length of charSequence for last value
	
	/**
	 * Codes accepted by characterSequenceFactory; SEQ_COUNT and any other value give null there.
	 */
	static public final int SEQ_UPPER_LETTER = 0;      //ABCDE..Z AA AB AC .... ZY ZZ AAA AAB....
	static public final int SEQ_LOWER_LETTER = 1;      //abcde..z aa ab ac .... zy zz aaa aab....
	static public final int SEQ_HIRAKANA = 2;          //いろはに...
	static public final int SEQ_MIXED_LETTER = 3;      //ABCDE..Zabc..z AA AB AC ....
	static public final int SEQ_COUNT = 4;
	
	/**
	 * Each one is created on the first request by characterSequenceFactory and then returned to
	 * every later caller.
	 */
	static private BoardCharSequence seqA = null;
	static private BoardCharSequence seqa = null;
	static private BoardCharSequence seq_hirakana_jp = null;
	static private BoardCharSequence seqAa = null;
	/**
	 * Digits 1-9 lead and 0-9 follow, so numeric labels get no leading zero: index 10 is "10", not
	 * "00".
	 */
	static public BoardCharSequence numberSequence() {
		if(seqNro == null)
			seqNro = new BoardCharSequence("Numbers",nro19,nro09,nro09);
		return seqNro;
	}
	static private BoardCharSequence seqNro = null;
	private static String hirakana = "いろはにほへとちりぬるをわかよたれそつねならむうゐの"+
									"おくやまけふこえてあさきゆめみしゑひもせす";

	static private String AZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	static private String az = "abcdefghijklmnopqrstuvwxyz";
	static private String nro09 = "0123456789";
	static private String nro19 = "123456789";
	
	/**
	 * The upper and lower case sequences allow both cases in the first and middle positions but
	 * only their own case in the last, so the case of the final character decides which sequence a
	 * label belongs to.
	 */
	public static BoardCharSequence characterSequenceFactory(int seq) {
		switch(seq) {
		case SEQ_UPPER_LETTER:
			if(seqA == null)
				seqA = new BoardCharSequence("Uppercase labels",AZ+az,AZ);
			return seqA;
		case SEQ_LOWER_LETTER:
			if(seqa == null)
				seqa = new BoardCharSequence("Lowercase labels",az+AZ,az);
			return seqa;
		case SEQ_HIRAKANA:
			if(seq_hirakana_jp == null)
				seq_hirakana_jp = new BoardCharSequence("いろは",hirakana);
			return seq_hirakana_jp;
		case SEQ_MIXED_LETTER:
			if(seqAa == null)
				seqAa = new BoardCharSequence("Mixed labels",AZ+az,AZ+az);
			return seqAa;
		}
		return null;
	}
	/**
	 * The last character alone picks the sequence, tested in the order upper case, lower case,
	 * hirakana, digit. The mixed sequence is never returned here, and any other ending gives null.
	 */
	public static BoardCharSequence characterSequence(String lbl ) {
		if(lbl==null || lbl.length()==0)
			return null;
		char ch = lbl.charAt(lbl.length()-1);
		if(ch>='A' && ch<='Z')
			return characterSequenceFactory(SEQ_UPPER_LETTER);
		if(ch>='a' && ch<='z')
			return characterSequenceFactory(SEQ_LOWER_LETTER);
		if(hirakana.indexOf(ch) >= 0)
			return characterSequenceFactory(SEQ_HIRAKANA);
		if(ch >= '0' && ch <='9')
			return BoardCharSequence.numberSequence();
		return null;
	}
	/**
	 * Any code other than the three listed, SEQ_MIXED_LETTER included, gives an empty string.
	 */
	public static String characterSequenceFirst(int seq) {
		switch(seq) {
		case SEQ_UPPER_LETTER:
			return "A";
		case SEQ_LOWER_LETTER:
			return "a";
		case SEQ_HIRAKANA:
			return hirakana.substring(0, 1);
		}
		return "";
	}
	public static String characterSequenceFirst(String lbl)
	{
		BoardCharSequence seq = BoardCharSequence.characterSequence(lbl);
		if( seq == null ) return null;
		return seq.getStart(lbl);

	}
	public static String characterSequenceNext(String lbl)
	{
		BoardCharSequence seq = BoardCharSequence.characterSequence(lbl);
		if( seq == null ) return null;
		return seq.getNext(lbl);

	}
	public static String characterSequencePrevious(String lbl)
	{
		BoardCharSequence seq = BoardCharSequence.characterSequence(lbl);
		if( seq == null ) return null;
		return seq.getPrevious(lbl);
		
	}
	public String getName() {
		return name;
	}
	protected BoardCharSequence() {
	}
	protected BoardCharSequence(String n, String txt) {  // Same characters in all positions
		name = n;
		firstCharSequence = txt;
		firstSeqLen = txt.length();
		charSequence = txt;
		seqLen = txt.length();
		lastCharSequence = txt;
		lastSeqLen = txt.length();
	}
	protected BoardCharSequence(String n, String txt,String lastTxt) {  // Last char separate
		name = n;
		firstCharSequence = txt;
		firstSeqLen = txt.length();
		charSequence = txt;
		seqLen = txt.length();
		lastCharSequence = lastTxt;
		lastSeqLen = lastTxt.length();
	}
	protected BoardCharSequence(String n, String firstTxt,String txt,String lastTxt) {  // All separate
		name = n;
		firstCharSequence = firstTxt;
		firstSeqLen = firstTxt.length();
		charSequence = txt;
		seqLen = txt.length();
		lastCharSequence = lastTxt;
		lastSeqLen = lastTxt.length();
	}
	// Splits a label to prefix and last chars
	// Returns array length -> 2. 0:prefix 1: suffix
	protected String[] split(String lbl) {
		String[] parts = {"",""};
		if( lbl == null )
			return parts;
		int pos = lbl.length()-1;
		if(pos<0)
			return parts;
		char ch = lbl.charAt(pos);
		// A label that ends outside the last-position set is all prefix, with an empty suffix
		// whose index is -1.
		if(lastCharSequence.indexOf(ch) < 0) { 
			parts[0] = lbl;
			return parts;
		}
		// Walks left over middle-position characters, then right until it reaches a character that
		// may start a label. For the digit sequence, "007" gives prefix "00" and suffix "7", and
		// "Q12" gives "Q" and "12".
		while(charSequence.indexOf(lbl.charAt(pos))>=0 && pos > 0) {pos--;}
		while(firstCharSequence.indexOf(lbl.charAt(pos))<0 && pos < lbl.length()-1) pos++;
		parts[0] = lbl.substring(0,pos);
		parts[1] = lbl.substring(pos);
		return parts;
	}
	/**
	 * Reads the label as a mixed-radix number: the first character's position plus one, then each
	 * middle character in base seqLen, then the last character in base lastSeqLen. For upper case
	 * labels "A" is 0, "Z" is 25 and "AA" is 1*26+0 = 26. Any character outside its set gives -1,
	 * and so does an empty label.
	 */
	protected int getLabelIndex( String lbl ) {
		if(lbl == null || lbl.length() < 1) return -1;
		int inx = 0;
		if(lbl.length()>1) {
			inx = firstCharSequence.indexOf(lbl.charAt(0));
			if(inx < 0) 
				return -1;
			inx++;
		}
		for(int ct=1 ; ct < lbl.length()-1; ct++) {
			int pos = charSequence.indexOf(lbl.charAt(ct));
			if(pos < 0)
				return -1;
			inx = inx*seqLen + pos;
		}
		int finx = lastCharSequence.indexOf(lbl.charAt(lbl.length()-1));
		if(finx < 0) 
			return -1;
		inx = inx*lastSeqLen+finx; 
		return inx;
	}
	/**
	 * Reverses getLabelIndex. Values below lastSeqLen are a single character. Larger values peel
	 * off the last character, then add middle characters while the remaining value is above the
	 * first-position range. For digits, 100 gives a last "0"; the remaining 10 is above 9, so a
	 * middle "0" is added; the 1 left over maps to a first "1", giving "100".
	 */
	public String getPresentation(int inx) {
		if(inx < lastSeqLen) {
			return Character.toString(lastCharSequence.charAt(inx));
		}
		StringBuilder res = new StringBuilder(Character.toString(charSequence.charAt(inx % lastSeqLen)));
		inx = inx / lastSeqLen;
		while(inx-1 >= firstSeqLen) {
			res.insert(0,charSequence.charAt(inx % seqLen));
			inx = inx/seqLen;
		}
		res.insert(0,firstCharSequence.charAt(inx-1));
		return res.toString();
	}
	/**
	 *  Gets a character sequence index for a label
	 * @return 0,1,.. or -1 if the label is not in the sequence
	 */
	public int getIndex(String lbl) {
		String[] parts = BoardCharSequence.this.split(lbl);
		return getLabelIndex(parts[1]);
	}
	/**
	 * A suffix index of -1 (not in the sequence) becomes 0 after the increment, so the result is
	 * the prefix followed by the first label.
	 */
	public String getNext(String lbl) {
		String[] parts = BoardCharSequence.this.split(lbl);
		int inx = getLabelIndex(parts[1]);
		inx++;
		return parts[0]+getPresentation(inx);
	}
	/**
	 * Stepping back from the first label stays on it instead of going below index 0.
	 */
	public String getPrevious(String lbl) {
		String[] parts = BoardCharSequence.this.split(lbl);
		int inx = getLabelIndex(parts[1]);
		inx--;
		if(inx<0)inx=0;
		return parts[0]+getPresentation(inx);
	}
	public String getStart( String lbl ) {
		String[] parts = BoardCharSequence.this.split(lbl);
		return parts[0]+getPresentation(0);
	}
	public String getPrefix(String lbl) {
		String[] parts = split(lbl);
		return parts[0];
	}
}
