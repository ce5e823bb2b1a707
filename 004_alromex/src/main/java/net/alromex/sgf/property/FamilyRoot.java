package net.alromex.sgf.property;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFConfig;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.SGFReadWarning;
import net.alromex.sgf.parser.type.CharValue;
import net.alromex.sgf.parser.type.IntValue;
import net.alromex.sgf.parser.type.StringValue;

/**
 * Properties that are in root nodes.
 *
 */
public class FamilyRoot extends FamilyDef 
{
	/**
	 * Single shared instance, returned by getFamilyRoot().
	 */
	static FamilyRoot root = new FamilyRoot();
	
	private final GenericProperty gameSize =
        new PropDef("SZ", this, 1, 2, 1,
            "19");
	
	private final GenericProperty gameType = 
        new PropDef("GM", this, 1, 1, 1,
            "1");

	private final GenericProperty charSet = 
        new PropDef("CA", this, 1, 1, 4);
	
	private final GenericProperty formatVersion =
        new PropDef("FF", this, 1, 1, 1,
            "0");
	
	private final GenericProperty AppName = 
        new PropDef("AP", this, 1, 2, 4);

    
	private final GenericProperty variationStyle =
        new PropDef("ST", this, 0, 1, 1,
            "0");
	
	/**
	 * The constructor registers every root property, so getProperty("SZ"), "CA", "AP" and the
	 * others in parseNode2SGF only resolve because they are added here.
	 */
	protected FamilyRoot()
    {
		addProp(gameType);
		addProp(charSet);
		addProp(formatVersion);
		addProp(AppName);
		addProp(gameSize);
		addProp(variationStyle);
		addProp(new PropDef("WV", this, 0, 1, 4));
		
	}
	
	/*
	 * Read SGF IO Configuration properties from node.
	 */
	public SGFConfig getSGFConfig(NodeDataContainer data)
	{
		// A property that is absent or has no value leaves the matching SGFConfig field at its
		// default.
		SGFConfig ioConf = new SGFConfig();
		ArrayList<PropertyValue> pval = data.getProperty(formatVersion);
		if (pval != null && pval.get(0).getValueCount() > 0)
			ioConf.setFileFormat(pval.get(0).getValue1().getInt());
		pval = data.getProperty(AppName);
		if (pval != null && pval.get(0).getValueCount() > 0)
		{
			ioConf.setApplicationName(pval.get(0).getValue1().getString());
			if (pval.get(0).getValueCount() > 1)
				ioConf.setApplicationVersion(pval.get(0).getValue2().getString());
		}
		return ioConf;
	}
	
	/*
	 * Test the character set by the frequency of the characters in all property values.
	 * data - A set of properties to test. 
	 * cSet - The character set so be tested
	 * return the lowest frequency class found, zero on error or when nothing could be rated.
	 */
    private int testCharsetChar(NodeDataContainer data, String cSet)
    {
        // A character set that GameIOConfig rejects rates 0, which autodetectCharset treats the
        // same as no match.
        GameIOConfig conf = new GameIOConfig();
        conf.setCharacterSet(cSet);
        if (!conf.isValidCharacterSet())
            return 0;
        // CHAR_NODETECT (100) is above any 4-bit class (0..15), so any rated value lowers it.
        int match = CHAR_NODETECT;
        Iterator<GenericProperty> iter = data.getPropertyIterator();
        while (iter.hasNext())
		{
			GenericProperty prop = iter.next();
			ArrayList<PropertyValue> val = data.getProperty(prop);
			if (val != null) {
				for (PropertyValue p : val) {
					if (!p.isValueEmpty()) {
						ElementaryValue value = p.getValue1();
						String testValue = value.testInputConversion(conf);
						// One value that cannot be converted disqualifies the whole set, even if
						// every other value rates well.
						if (testValue == null) // value will not fit in charset
							return 0;
						// Only the first value of each property is rated, and the score is the
						// worst class seen across all of them.
						match = Math.min(match, stat.getLowCount(testValue));
						if (match == 0) {
							return 0;
						}
					}
				}
			}
		}
        // If no value had a character above 255, nothing was rated and the result is 0 rather than
        // CHAR_NODETECT.
        if (match != CHAR_NODETECT)
    	    return match;
        return 0;
    }
    
	/**
	 * test pattern and characters translated into a particular character set
	 * using regular expressions.
	 * 
	 * @param data  Properties to test
	 * @param cSet character set to use
	 * @param valuePat array of patterns that must be matched for property values for
	 * successful match
	 */
    private boolean testCharset(NodeDataContainer data, String cSet, Pattern[] valuePat)
    {
        GameIOConfig conf = new GameIOConfig();
        conf.setCharacterSet(cSet);
        boolean match = false;
        //any matching value counts, a value that cannot be converted fails the set
        Iterator<GenericProperty> iter = data.getPropertyIterator();
        while (iter.hasNext())
		{
			GenericProperty prop = iter.next();
			// idPat and valuePat are indexed in parallel; entry ct of valuePat applies only to
			// properties whose id matches idPat[ct].
			for (int ct = 0; ct < idPat.length; ct++)
		    {
				if (idPat[ct] != null && idPat[ct].matcher(prop.getSGFId()).find()) {
					if (valuePat[ct] != null) {
						ArrayList<PropertyValue> val = data.getProperty(prop);
						if (val != null) {
							for (PropertyValue p : val) {
								if (!p.isValueEmpty()) {
									ElementaryValue value = p.getValue1();
									String testValue = value.testInputConversion(conf);
									// Any value that will not convert fails the set at once, even
									// after an earlier match.
									if (testValue == null)
										return false;
									// One matching value anywhere is enough for the set to count.
									match |= valuePat[ct].matcher(testValue).find();
								}
							}
						}
					}
				}
		    }
		}
		
        return match;
    }
    
    /*
     * Properties from SGF files.  Names should be in the same order as their patterns.
     */
    private static final String[] propId = {
    		"(WR)|(BR)",  // rank
    		"RE", // result
    		"(PB)|(PW)", // player names
    		"(DT)", // date
    		"(PC)" // place
    };

    /*
     * Test to determine a reasonable character set based on common values in SGF
     * files.
     */
    private static final String[] jpch = {
    		"(\u7d1a)|(\u6bb5)", // Kyu and dan in Japan
    		"(\u767d)|(\u9ed1)|(\u6295\u5b50)|(\u6295\u3052)", // result
    		null, null, null
    };
    private static final String[] korea = {
    		"(\uae09)|(\u7d1a)|(\ub2e8)",
    		"(\uc218)|(\ud751)|(\ubc31)|(\uc0c9)", // result
    		null, null, null
    };
    private static final String[] china = {
    		"(\u50c7)",
    		"(\u52dd)|(\u767d)|(\u9ed1)|(\u6e56\ue60f)",
    		"(\u7733\u7fd1)",
    		"(\u6045\u8d99)|(\uf81f)",
    		"(\u6a94)"
    };
    /**
     * Parallel to propMatch: charsets[i] is tested with the patterns in propMatch[i], and the
     * first set that matches wins.
     */
    private static final String[] charsets = {
    		"EUC-KR", "EUC-JP", "SJIS", "EUC-CN",
    		"GB18030", "Big5", "EUC-CN", "Big5"
    };
    private static final String[][] propMatch = {
    		korea, jpch, jpch, jpch, jpch, jpch, china, china
    };
    
    /**
     * The first entry is null when the platform default is not a multibyte encoding, and
     * autodetectCharset then skips it.
     */
    private static final String[] charsetList = {
    		getDefSet(), "UTF-8", "EUC-KR", "EUC-JP", "SJIS", "GB18030", "Big5", "Big5_HKSCS",
    		"GBK", "TIS620"
    };

    
    /**
     * Built in the static block from propMatch and propId; a null pattern string leaves a null
     * entry, and that property is not checked.
     */
    private static final Pattern[][] valuePat = new Pattern[propMatch.length][];
    private static final Pattern[] idPat = new Pattern[propId.length];
	static {
		for (int ct = 0; ct < propId.length; ct++)
			idPat[ct] = Pattern.compile(propId[ct]);
		for (int cc = 0; cc < propMatch.length; cc++) {
			String[] pm = propMatch[cc];
			valuePat[cc] = new Pattern[pm.length];
			for (int ct = 0; ct < pm.length; ct++) {
				if (pm[ct] != null)
					valuePat[cc][ct] = Pattern.compile(pm[ct]);
			}
		}
	}
    
	/*
	 * Return the default character set name if it is a multibyte encoding,
	 * otherwise null.
	 */
	private static String getDefSet()
	{
		Charset set = Charset.defaultCharset();
		// Single-byte encoders report 1.0 bytes per character, so this only keeps encodings that
		// can use two or more bytes.
		if (set.newEncoder().maxBytesPerChar() > 1.5)
			return set.name();
		else
			return null;
	}
	
	/**
	 * Attempt based on experience to autodetect character set.
	 * @return A character set name.
	 */
	private String autodetectCharset(NodeDataContainer data)
	{
		// Insertion order is kept, so when the rating ties, the set that appears earlier in
		// charsetList is chosen.
		LinkedHashSet<String> candidates = new LinkedHashSet<String>();
		int limit = 0;
		for (int ct = 0; ct < charsetList.length; ct++)
		{
			String cSet = charsetList[ct];
			if (cSet != null)
			{
				int level = testCharsetChar(data, cSet);
				// The platform default gets a bonus when it rates at all; for example, level 4
				// becomes 3*4/2+1 = 7.
				if (level > 0 && ct == 0)
					level = 3 * level / 2 + 1;
				// An equal level adds another candidate; a higher level replaces all earlier
				// candidates.
				if (level > 0 && level >= limit)
				{
					if (level > limit)
						candidates.clear();
					candidates.add(cSet);
					limit = level;
				}
			}
		}
		// Only a single clear winner skips the pattern test; on a tie or when nothing was rated,
		// the value patterns decide first.
		if (candidates.size() == 1)
			return candidates.iterator().next();
		else
		{
			for (int ct = 0; ct < charsets.length; ct++)
			{
				String cSet = charsets[ct];
				boolean match = testCharset(data, cSet, valuePat[ct]);
				if (match)
					return cSet;
			}
		}
		// With no pattern match, a tie falls back to the earliest candidate, and no candidate at
		// all yields null.
		if (candidates.size() > 1)
		{
			//Choose the first character set in the list with the
			//most matching character types.
			return candidates.iterator().next();
		}
		else
			return null; //give up
	}
	
	/**
     * Create a new game object based on the property values for an SGF node.
     * 
     * @param data an SGF node that includes properties in this family that describe
     * a game
     * @param defCharset a character set based on character sets used for other games
     * read from the collection.
     * @return A game.
     */
	public Game getGame(NodeDataContainer data, String defCharset)
	{
		Game game;
		ArrayList<PropertyValue> pval = data.getProperty(gameType);
		if (pval != null && pval.get(0).getValueCount() > 0) {
		}
		// Without SZ the board is 19x19; one SZ value gives a square board.
		int x = 19;
		int y = 19;
		pval = data.getProperty(gameSize);
		if (pval != null && pval.get(0).getValueCount() > 0) {
			x = pval.get(0).getValue1().getInt();
			y = x;
			if (pval.get(0).getValueCount() > 1)
				y = pval.get(0).getValue2().getInt();
			// Both sides are clamped to 1..52; for example, SZ[60:0] becomes 52x1.
			x = Math.max(1, Math.min(52, x));
			y = Math.max(1, Math.min(52, y));
		}
		game = new Game(x, y, getSGFConfig(data));
		GameIOConfig conf = game.getConfig();
		// ISO8859-1 is the fallback when there is no CA, no collection default, and autodetection
		// is off or finds nothing.
		conf.setCharacterSet("ISO8859-1");
		String cset = null;
		pval = data.getProperty(charSet);
		if (pval != null && pval.size() != 0) {
			PropertyValue set = pval.get(0);
			if (set != null) {
				if (!set.isValueEmpty()) {
					// A blank CA value counts as absent.
					cset = set.getValue1().getString().trim();
					if (cset.length() == 0)
						cset = null;
				}
			}
		}
		// A character set inherited from the collection takes priority over autodetection, and
		// autodetection runs only when the settings allow it.
		if (cset == null && defCharset != null)
			conf.setCharacterSet(defCharset);
		else {
			if (cset == null && SGFSettings.getSGFSettings().isAutoCharacterSet()) {
				cset = autodetectCharset(data);
			}
		}
		if (cset != null && cset.length() != 0) {
			conf.setCharacterSet(cset);
			// An unusable character set is still kept and only reported as a warning, so reading
			// continues.
			if (!conf.canDecode())
				game.addError(new SGFReadWarning(data, true, 15, cset));
		}

		pval = data.getProperty(variationStyle);
		// The variation style is set only when ST is present; an ST with no value sets style 0.
		if (pval != null) {
			int style = 0;
			if (pval.get(0).getValueCount() > 0)
				style = pval.get(0).getValue1().getInt();
			game.setVariationStyle(style);
		}
		return game;
	}
	
	/**
	 * Return the single root family object.
	 */
	public static FamilyRoot getFamilyRoot()
	{
		return root;
	}

	/**
	 * Mark this family for use only in the root node.
	 */
	@Override
	public int getGroup() {
		return 8;
	}

	/**
	 *  Write out information including all properties in the Root family that mark 
	 *  the file as AlroMex and save configuration properties.
     */
	@Override
	public void parseNode2SGF(Game game, Node node, NodeDataContainer data) 
	{
		//config
		data.addProperty(getProperty("FF"), PropertyValue.getPropertyValue(new IntValue(4)));
		//game type
		data.addProperty(getProperty("GM"), PropertyValue.getPropertyValue(new IntValue(1)));
		PropertyValue app = PropertyValue.getPropertyValue(new StringValue("AlroMex"), new StringValue(SGFUtil.getVersion()));
		data.addProperty(getProperty("AP"), app);

		//game characteristics
		int x = game.getXSize();
		int y = game.getYSize();
		// SZ is written as a single number for a square board and as a pair otherwise, mirroring
		// how getGame reads it.
		if (x == y)
			data.addProperty(getProperty("SZ"), PropertyValue.getPropertyValue(new IntValue(x)));
		else
			data.addProperty(getProperty("SZ"), PropertyValue.getPropertyValue(new IntValue(x), new IntValue(y)));
		GameIOConfig conf = game.getConfig();
		String charSetName = conf.getCharacterSet();
		if (charSetName != null && charSetName.length() > 0)
			data.addProperty(getProperty("CA"), PropertyValue.getPropertyValue(new CharValue(charSetName)));
		data.addProperty(getProperty("ST"), PropertyValue.getPropertyValue(new IntValue(game.getVariationStyle())));
	}
	
	static class charstat {
		/**
		 * 98304 bytes hold two 4-bit classes each, covering 196608 code points, which is CHAR_MAX.
		 */
		byte[] charpack = new byte[98304]; //two 4-bit frequency classes per character

		charstat() {
			InputStream fis = null;
			try {
				// If the resource cannot be read, the error is logged and the table stays all
				// zero.
				fis = getClass().getResourceAsStream("charstat");
				DataInputStream dis = new DataInputStream(new BufferedInputStream(fis, 1024));
				dis.readFully(charpack);
				dis.close();
			} catch (IOException err) {
				SGFUtil.logInternal("character stat reading", err);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}

		public int getLowCount(String s) {
			int cnt = CHAR_NODETECT;
			for (int ct = 0; ct < s.length(); ct++) {
				int ch = s.codePointAt(ct);
				// Supplementary characters take two chars in the string, so the extra step moves
				// past the low surrogate.
				if (ch >= 0x10000)
					ct++; //skip the low surrogate
				// Code points beyond the table and those 255 or below are not rated.
				if (ch > 255 && ch / 2 < charpack.length) { //ignore single-byte range characters
					int f = charpack[ch / 2];
					// An even code point uses the low nibble and an odd one the high nibble; for
					// example, 0x4E01 reads the high 4 bits of byte 0x2700.
					if ((ch & 1) != 0)
						f >>= 4;
					f &= 15;
					if (f < cnt) {
						cnt = f;
						// 0 is the lowest possible class, so scanning further cannot change the
						// result.
						if (cnt == 0)
							return cnt;
					}
				}
			}
			return cnt;
		}
	}
	static final int CHAR_NODETECT = 100;
	static charstat stat = new charstat();
	public static final int CHAR_MAX = 196608;

	/**
	 * This method never returns any data.
	 */
	@Override
	public FamilyValue parseSGF2Node(Game game, Node node,
			HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
		// Root properties are read through getGame and getSGFConfig, not through this path.
		return null;
	}
}
