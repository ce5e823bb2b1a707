package alromex.export.ascii;

import alromex.gui.Utilities;

import java.util.ArrayList;

/**
 * One dialect of text diagrams: how the board, its border and each point are written, how a
 * diagram is framed and how graphic files are referenced from text.
 * <p>
 * The character table (getTxtConf) is a list of {keys, pattern} pairs. The keys are letters
 * describing a point: h handicap point, b black stone, w white stone, B and W a numbered black or
 * white stone, t triangle, c circle, r square, x cross, s selected, L label. The first entry whose
 * letters all apply gives the point's text; the last entry applies to every point. In the pattern
 * {0} is the move number and {1} the label.
 * <p>
 * The diagram pattern (getDiagramStruct) gets {0} the board, {1} the move notes, {2} the title,
 * {3} the color of the first numbered stone (0 none, 1 black, 2 white), {4} its number and {5}
 * the color of the odd moves.
 * <p>
 * The variations are shared: getVariation always returns the same instance for an index, and copy
 * gives one whose settings can change without touching it.
 */
public class FormatVariation implements Cloneable {

	private static FormatVariation[] variations;

	private final String id;
	private final String name;
	/** Eight characters: top left, top, top right, left, right, bottom left, bottom, bottom right */
	private String border;
	private String linePrefix;
	private int columnWidth;
	private int moveNumberMax;
	private boolean alignLeft;
	private boolean numberOffset;
	private ArrayList<String[]> txtConf;
	private boolean graphicMoves;
	private String diagramStruct;
	private String diagramStart = "";
	private String diagramEnd = "";
	/** Characters that need a quote in document text, each quoted by the same index of addToQuote */
	private String quoteChars = "";
	private String addToQuote = "";
	/** String.format pattern with the file name, title, width and height */
	private String imageEmbedText;

	private FormatVariation(String id, String nameKey) {
		this.id = id;
		name = Utilities.getString("alromex/text/FormatText", nameKey);
	}

	private static ArrayList<String[]> table(String[][] entries) {
		ArrayList<String[]> list = new ArrayList<String[]>(entries.length);
		for (String[] e : entries)
			list.add(e);
		return list;
	}

	/**
	 * Sensei's Library diagrams: lines starting with "$$", a header with the color and number of
	 * the first move, moves numbered from 1 to 10 (10 written as 0).
	 */
	private static FormatVariation createSL(String id, String nameKey) {
		FormatVariation v = new FormatVariation(id, nameKey);
		v.border = "+-+||+-+";
		v.linePrefix = "$$ ";
		v.columnWidth = 2;
		v.moveNumberMax = 10;
		v.alignLeft = false;
		v.numberOffset = true;
		v.graphicMoves = false;
		v.txtConf = table(new String[][] {
			{ "B", "{0}" }, { "W", "{0}" },
			{ "bc", "B" }, { "wc", "W" }, { "br", "#" }, { "wr", "@" },
			{ "bt", "Y" }, { "wt", "Q" }, { "bx", "Z" }, { "wx", "P" },
			{ "b", "X" }, { "w", "O" },
			{ "L", "{1}" },
			{ "c", "C" }, { "r", "S" }, { "t", "T" }, { "x", "M" },
			{ "h", "," },
			{ "", "." } });
		// "m" with the first number is only written when numbering does not start at 1.
		v.diagramStruct = "$${3,choice,0#B|1#B|1<W}{4,choice,0#|1#|1<m{4}|10000#} {2}\n{0}{1}";
		v.imageEmbedText = "%2$s: %1$s\n";
		return v;
	}

	private static FormatVariation[] getVariations() {
		synchronized (FormatVariation.class) {
			if (variations == null) {
				FormatVariation sl = createSL("SL", "ASCII_VAR_SL");

				// Forum posts: the same diagrams inside [go] tags, pictures as BBCode images.
				FormatVariation forum = createSL("Forum", "ASCII_VAR_FORUM");
				forum.diagramStruct = "[go]" + forum.diagramStruct + "[/go]\n";
				forum.imageEmbedText = "%2$s\n[img]%1$s[/img]\n";

				// Plain text for mail: three characters per point, moves numbered up to 99.
				FormatVariation text = new FormatVariation("Text", "ASCII_VAR_TEXT");
				text.border = "+-+||+-+";
				text.linePrefix = "";
				text.columnWidth = 3;
				text.moveNumberMax = 99;
				text.alignLeft = false;
				text.numberOffset = false;
				text.graphicMoves = true;
				text.txtConf = table(new String[][] {
					{ "B", "{0}" }, { "W", "{0}" },
					{ "b", "X" }, { "w", "O" },
					{ "L", "{1}" },
					{ "c", "@" }, { "r", "#" }, { "t", "^" }, { "x", "*" },
					{ "h", "+" },
					{ "", "." } });
				text.diagramStruct = "{2}\n{0}{1}";
				text.imageEmbedText = "%2$s: %1$s (%3$.0f x %4$.0f)\n";

				variations = new FormatVariation[] { sl, forum, text };
			}
			return variations;
		}
	}

	public static int getVariationCount() {
		return getVariations().length;
	}

	/**
	 * An index past the known variations gives the first one.
	 */
	public static FormatVariation getVariation(int inx) {
		FormatVariation[] v = getVariations();
		if (inx < 0 || inx >= v.length)
			inx = 0;
		return v[inx];
	}

	FormatVariation copy() {
		try {
			return (FormatVariation) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBorder() {
		return border;
	}

	public void setBorder(String border) {
		this.border = border;
	}

	public String getLinePrefix() {
		return linePrefix;
	}

	public void setLinePrefix(String linePrefix) {
		this.linePrefix = linePrefix;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public int getMoveNumberMax() {
		return moveNumberMax;
	}

	public void setMoveNumberMax(int moveNumberMax) {
		this.moveNumberMax = moveNumberMax;
	}

	public boolean isAlignLeft() {
		return alignLeft;
	}

	public void setAlignLeft(boolean alignLeft) {
		this.alignLeft = alignLeft;
	}

	public boolean isNumberOffset() {
		return numberOffset;
	}

	public void setNumberOffset(boolean numberOffset) {
		this.numberOffset = numberOffset;
	}

	public ArrayList<String[]> getTxtConf() {
		return txtConf;
	}

	public void setTxtConf(ArrayList<String[]> txtConf) {
		this.txtConf = txtConf;
	}

	/**
	 * True when move notes refer to points by their diagram reference rather than as text.
	 */
	public boolean isGraphicMoves() {
		return graphicMoves;
	}

	public String getDiagramStruct() {
		return diagramStruct;
	}

	public String getDiagramStart() {
		return diagramStart;
	}

	public String getDiagramEnd() {
		return diagramEnd;
	}

	public String getQuoteChars() {
		return quoteChars;
	}

	public String getAddToQuote() {
		return addToQuote;
	}

	public String getImageEmbedText() {
		return imageEmbedText;
	}
}
