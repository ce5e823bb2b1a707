/*
 * Generates board labels (letters, numbers, iroha kana, symbols) with a positional numbering
 * scheme. The last character of a label comes from the last alphabet, middle characters come from
 * the middle alphabet, and a leading character comes from the first alphabet, counted from one.
 * getIndex, getNext, getPrevious and getStart each split a label into a free prefix and a sequence
 * suffix, then convert the suffix to an index and back with getPresentation. The factory methods
 * create shared instances on first use and reuse them from static fields. The class also maps
 * single symbol labels to markup symbol numbers.
 */
package net.alromex.sgf.view;

import java.util.HashMap;
import java.util.HashSet;

public class BoardCharSequence extends CharacterSequence {
	private String name;

	private String firstCharSequence;
	private int firstSeqLen;
	private String charSequence;
	private int seqLen;
	private String lastCharSequence;
	private int lastSeqLen;

	public static final int SEQ_UPPER_LETTER = 0;
	public static final int SEQ_LOWER_LETTER = 1;
	public static final int SEQ_HIRAKANA = 2;
	public static final int SEQ_SYMBOLS = 3;
	public static final int SEQ_MIXED_LETTER = 4;

	public static final int SEQ_COUNT = 4;

	private static BoardCharSequence seqA;
	private static BoardCharSequence seqa;
	private static BoardCharSequence seq_hirakana_jp;
	private static BoardCharSequence seqAa;
	private static BoardCharSequence seqNro;
	private static BoardCharSequence seqSym;

	private static String hirakana = "いろはにほへとちりぬるをわかよたれそ"
			+ "つねならむうゐのおくやまけふこえて" + "あさきゆめみしゑひもせす";

	private static String AZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static String az = "abcdefghijklmnopqrstuvwxyz";
	private static String nro09 = "0123456789";
	private static String nro19 = "123456789";
	private static String symbols = "△□\u25ef❌◇=-+";

	/**
	 * Values are the symbol numbers returned by autoText2Symbol; any text not listed maps to 0.
	 */
	private static final HashMap<String, Integer> labelToSymbol = new HashMap<>();
	private static final HashSet<String> autoSymbols = new HashSet<>();

	static {
		labelToSymbol.put("❌", 1);
		labelToSymbol.put("\u25ef", 2);
		labelToSymbol.put("△", 3);
		labelToSymbol.put("□", 4);
		labelToSymbol.put("◇", 7);
		labelToSymbol.put("=", 10);
		labelToSymbol.put("-", 9);
		labelToSymbol.put("+", 8);
		autoSymbols.addAll(labelToSymbol.keySet());
	}

	/**
	 * Returns true, if text is one of the automatic symbol labels.
	 */
	public static boolean isAutoSymbol(String txt) {
		return autoSymbols.contains(txt);
	}

	/**
	 * Maps text to symbol used to mark point.
	 */
	public static int autoText2Symbol(String txt) {
		Integer inx = labelToSymbol.get(txt);
		return (inx != null) ? inx : 0;
	}

	/**
	 * Labels start at "1" and run to "9", then "10": the first alphabet has no zero, but later
	 * positions do.
	 */
	public static BoardCharSequence numberSequence() {
		if (BoardCharSequence.seqNro == null) {
			BoardCharSequence.seqNro = new BoardCharSequence("Numbers", BoardCharSequence.nro19,
					BoardCharSequence.nro09, BoardCharSequence.nro09);
		}
		return BoardCharSequence.seqNro;
	}

	public static BoardCharSequence characterSequenceFactory(int seq) {
		switch (seq) {
			case BoardCharSequence.SEQ_UPPER_LETTER:
				if (BoardCharSequence.seqA == null) {
					BoardCharSequence.seqA = new BoardCharSequence("Uppercase labels",
							BoardCharSequence.AZ + BoardCharSequence.az,
							BoardCharSequence.AZ);
				}
				return BoardCharSequence.seqA;
			case BoardCharSequence.SEQ_LOWER_LETTER:
				if (BoardCharSequence.seqa == null) {
					BoardCharSequence.seqa = new BoardCharSequence("Lowercase labels",
							BoardCharSequence.az + BoardCharSequence.AZ,
							BoardCharSequence.az);
				}
				return BoardCharSequence.seqa;
			case BoardCharSequence.SEQ_HIRAKANA:
				if (BoardCharSequence.seq_hirakana_jp == null) {
					// Uses one alphabet for every position, so after the last kana the next label
					// is two kana long.
					BoardCharSequence.seq_hirakana_jp = new BoardCharSequence("いろは", BoardCharSequence.hirakana);
				}
				return BoardCharSequence.seq_hirakana_jp;
			case BoardCharSequence.SEQ_SYMBOLS:
				if (BoardCharSequence.seqSym == null) {
					BoardCharSequence.seqSym = new BoardCharSequence("Symbols",
							BoardCharSequence.az, BoardCharSequence.symbols + BoardCharSequence.az);
				}
				return BoardCharSequence.seqSym;
			case BoardCharSequence.SEQ_MIXED_LETTER:
				if (BoardCharSequence.seqAa == null) {
					BoardCharSequence.seqAa = new BoardCharSequence("Mixed labels",
							BoardCharSequence.AZ + BoardCharSequence.az,
							BoardCharSequence.AZ + BoardCharSequence.az);
				}
				return BoardCharSequence.seqAa;
			default:
				return null;
		}
	}

	/**
	 * The sequence is chosen from the last character only, so "P12" gives the number sequence. A
	 * kana label is accepted only if the whole label occurs in the iroha string. Anything else
	 * returns null.
	 */
	public static BoardCharSequence characterSequence(String lbl) {
		if ((lbl == null) || (lbl.length() == 0)) return null;
		var ch = lbl.charAt(lbl.length() - 1);
		if ((ch >= 'A') && (ch <= 'Z')) {
			return BoardCharSequence.characterSequenceFactory(SEQ_UPPER_LETTER);
		}
		else if ((ch >= 'a') && (ch <= 'z')) {
			return BoardCharSequence.characterSequenceFactory(SEQ_LOWER_LETTER);
		}
		else if (BoardCharSequence.hirakana.contains(lbl)) {
			return BoardCharSequence.characterSequenceFactory(SEQ_HIRAKANA);
		}
		else if (ch >= '0' && ch <= '9') {
			return BoardCharSequence.numberSequence();
		}
		return null;
	}

	/**
	 * Only the upper, lower and kana sequences have a fixed start here; other values give an empty
	 * string.
	 */
	public static String characterSequenceFirst(int seq) {
		switch (seq) {
			case BoardCharSequence.SEQ_UPPER_LETTER:
				return "A";
			case BoardCharSequence.SEQ_LOWER_LETTER:
				return "a";
			case BoardCharSequence.SEQ_HIRAKANA:
				return BoardCharSequence.hirakana.substring(0, 1);
			default:
				return "";
		}
	}
	
	public static String characterSequenceFirst(String lbl) {
		var seq = BoardCharSequence.characterSequence(lbl);
		if (seq == null) return null;
		return seq.getStart(lbl);
	}
	
	public static String characterSequenceNext(String lbl) {
		var seq = BoardCharSequence.characterSequence(lbl);
		if (seq == null) return null;
		return seq.getNext(lbl);
	}
	
	public static String characterSequencePrevious(String lbl) {
		var seq = BoardCharSequence.characterSequence(lbl);
		if (seq == null) return null;
		return seq.getPrevious(lbl);
	}
	
	protected BoardCharSequence() {
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Uses the same alphabet for the first, middle and last positions.
	 */
	protected BoardCharSequence(String seqName, String txt) {
		this.name = seqName;
		this.firstCharSequence = txt;
		this.firstSeqLen = txt.length();
		this.charSequence = txt;
		this.seqLen = txt.length();
		this.lastCharSequence = txt;
		this.lastSeqLen = txt.length();
	}

	/**
	 * Uses txt for the leading and middle positions and lastTxt for the final one. For uppercase
	 * labels this allows "Z" then "AA" while the last position stays uppercase only.
	 */
	protected BoardCharSequence(String seqName, String txt, 
			String lastTxt) {
		this.name = seqName;
		this.firstCharSequence = txt;
		this.firstSeqLen = txt.length();
		this.charSequence = txt;
		this.seqLen = txt.length();
		this.lastCharSequence = lastTxt;
		this.lastSeqLen = lastTxt.length();
	}
	
	protected BoardCharSequence(String seqName, String firstTxt,
			String txt, String lastTxt) {
		this.name = seqName;
		this.firstCharSequence = firstTxt;
		this.firstSeqLen = firstTxt.length();
		this.charSequence = txt;
		this.seqLen = txt.length();
		this.lastCharSequence = lastTxt;
		this.lastSeqLen = lastTxt.length();
	}

	/**
	 * The suffix is the longest tail that this sequence can parse. The scan first walks left over
	 * middle-alphabet characters, then moves right until it reaches a character that the first
	 * alphabet accepts. For the number sequence, "P12" splits into "P" and "12", and "A10" into
	 * "A" and "10". If the last character is outside the last alphabet, the whole label becomes
	 * the prefix and the suffix is empty.
	 */
	protected String[] split(String lbl) {
		String[] parts = { "", "" };
		if (lbl == null)
			return parts;
		int pos = lbl.length() - 1;
		if (pos < 0)
			return parts;

		char ch = lbl.charAt(pos);
		if (this.lastCharSequence.indexOf(ch) < 0) {
			parts[0] = lbl;
			return parts;
		} else {
			while (this.charSequence.indexOf(lbl.charAt(pos)) >= 0
					&&
					pos > 0)
				pos--;
			while (this.firstCharSequence.indexOf(lbl.charAt(pos)) < 0
					&&
					pos < lbl.length() - 1)
				pos++;
			parts[0] = lbl.substring(0, pos);
			parts[1] = lbl.substring(pos);
		}
		return parts;
	}

	/**
	 * Returns -1 for an empty label or for any character outside its position's alphabet. With
	 * uppercase labels, "B" is 0*26+1 = 1 and "AB" is (0+1)*26+1 = 27. With numbers, "123" is
	 * ((0+1)*10+2)*10+3 = 123.
	 */
	protected int getLabelIndex(String lbl) {
		if (lbl == null || lbl.length() < 1)
			return -1;
		int inx = 0;
		if (lbl.length() > 1) {
			inx = this.firstCharSequence.indexOf(lbl.charAt(0));
			if (inx < 0)
				return -1;
			// The leading index counts from one, so every multi-character label gets a higher
			// index than all single-character ones.
			inx++;
		}
		for (int ct = 1; ct < lbl.length() - 1; ct++) {
			int pos = this.charSequence.indexOf(lbl.charAt(ct));
			if (pos < 0)
				return -1;
			inx = inx * this.seqLen + pos;
		}
		var finx = this.lastCharSequence.indexOf(lbl.charAt(lbl.length() - 1));
		if (finx < 0)
			return -1;
		return this.lastSeqLen * inx + finx;
	}

	/**
	 * Reverses getLabelIndex. For uppercase labels, 27 gives "B" from 27%26, leaves 27/26 = 1, and
	 * prefixes first[0] to make "AB". Indexes below the last alphabet's length give one character.
	 */
	@Override
	public String getPresentation(int inx) {
		if (inx < this.lastSeqLen) {
			return Character.toString(this.lastCharSequence.charAt(inx));
		}
		var res = new StringBuilder(Character.toString(this.lastCharSequence.charAt(inx % this.lastSeqLen)));
		inx = inx / this.lastSeqLen;
		// While more than one leading character's worth of value remains, middle-alphabet digits
		// are emitted from the right.
		while (inx - 1 >= this.firstSeqLen) {
			res.insert(0, this.charSequence.charAt(inx % this.seqLen));
			inx = inx / this.seqLen;
		}
		// The minus one undoes the plus one added for the leading character in getLabelIndex.
		res.insert(0, this.firstCharSequence.charAt(inx - 1));
		return res.toString();
	}

	/**
	 * Returns index of label in this sequence.
	 */
	public int getIndex(String lbl) {
		var parts = this.split(lbl);
		return this.getLabelIndex(parts[1]);
	}

	public String getNext(String lbl) {
		var parts = this.split(lbl);
		var inx = this.getLabelIndex(parts[1]) + 1;
		// With an empty suffix the index is -1 + 1 = 0, so the first label of the sequence is
		// appended to the prefix.
		return parts[0] + this.getPresentation(inx);
	}

	public String getPrevious(String lbl) {
		var parts = this.split(lbl);
		var inx = this.getLabelIndex(parts[1]) - 1;
		// Clamps at the first label, so the label before "A" is "A" again, and an unparsable
		// suffix (-1 - 1) also gives the first label.
		if (inx < 0)
			inx = 0;
		return parts[0] + this.getPresentation(inx);
	}

	public String getStart(String lbl) {
		var parts = this.split(lbl);
		return parts[0] + this.getPresentation(0);
	}

	public String getPrefix(String lbl) {
		var parts = this.split(lbl);
		return parts[0];
	}
}
