/*
 * Manages the root-node SGF properties (format, game type, charset, application, size, variation
 * style). It registers their definitions, builds a Game from parsed root data and writes the same
 * properties back when saving. When the file names no charset and the caller passes none, the
 * charset can be guessed. Each candidate charset decodes every non-empty first value, and the
 * lowest 4-bit class found in a packed per-code-point table scores the candidate. Ties are broken
 * by regular expressions run against rank, result, player, date and place values. The singleton,
 * the table and the compiled patterns are all static and built once when the class loads.
 */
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

/**************************************************
 The manager for the general properties (AP, CA, FF, GM, SZ, ST, WV).
 ***************************************************/
public class FamilyRoot extends FamilyDef
{
  /**
   * Shared instance handed out by getFamilyRoot.
   */
  static FamilyRoot root = new FamilyRoot();

  /**
   * Definitions are kept in fields so that getGame and getSGFConfig can look up values without
   * going through the SGF id strings.
   */
  private final GenericProperty gameSize;
  private final GenericProperty gameType;
  private final GenericProperty charSet;
  private final GenericProperty formatVersion;
  private final GenericProperty AppName;
  private final GenericProperty variationStyle;

  protected FamilyRoot()
  {
    super();
    gameSize = new PropDef("SZ", this, 1, 2, 1, "19");
    gameType = new PropDef("GM", this, 1, 1, 1, "1");
    charSet = new PropDef("CA", this, 1, 1, 4);
    formatVersion = new PropDef("FF", this, 1, 1, 1, "0");
    AppName = new PropDef("AP", this, 1, 2, 4);
    variationStyle = new PropDef("ST", this, 0, 1, 1, "0");
    addProp(gameType);
    addProp(charSet);
    addProp(formatVersion);
    addProp(AppName);
    addProp(gameSize);
    addProp(variationStyle);
    // WV is registered for parsing but has no field, so nothing in this class reads it.
    addProp(new PropDef("WV", this, 0, 1, 4));

  }

  /**************************************************
   extract only information needed for I/O subsystem
   ***************************************************/
  public SGFConfig getSGFConfig(NodeDataContainer data)
  {
    // Only the first PropertyValue of FF and AP is read; when a property is absent or its first
    // value has no elements, the SGFConfig defaults stay in place.
    SGFConfig ioConf = new SGFConfig();
    ArrayList pval = data.getProperty(formatVersion);
    if (pval != null && ((PropertyValue) pval.get(0)).getValueCount() > 0)
      ioConf.setFileFormat(((PropertyValue) pval.get(0)).getValue1().getInt());
    pval = data.getProperty(AppName);
    if (pval != null && ((PropertyValue) pval.get(0)).getValueCount() > 0)
    {
      ioConf.setApplicationName(((PropertyValue) pval.get(0)).getValue1().getString());
      // The application version is taken from AP's second component only when that component
      // exists.
      if (((PropertyValue) pval.get(0)).getValueCount() > 1)
        ioConf.setApplicationVersion(((PropertyValue) pval.get(0)).getValue2().getString());
    }
    return ioConf;
  }

  /**
   * Table of 4-bit classes packed two per byte: 0x10000*3/2 = 98304 bytes covering the 196608 code
   * points counted by CHAR_MAX.
   */
  static class charstat
  {
    byte[] charpack = new byte[0x10000 * 3 / 2];

    charstat()
    {
      InputStream fis = null;
      try
      {
        // Loaded from the classpath; on an IOException the error is logged and any bytes not read
        // stay zero, which means class 0.
        fis = this.getClass().getResourceAsStream("/net/alromex/sgf/property/charstat");
        DataInputStream dis = new DataInputStream(new BufferedInputStream(fis, 1024));
        // readFully needs the resource to hold at least charpack.length bytes; a shorter resource
        // raises EOFException, which is logged like any other IOException.
        dis.readFully(charpack);
        dis.close();
      }
      catch (IOException err)
      {
        SGFUtil.logInternal("character stat reading", err);
      }
      finally
      {
        if (fis != null)
          try
          {
            fis.close();
          }
          catch (IOException e)
          {
          }
      }
    }

    /**
     * Returns the smallest class among the code points above 255, stops early at 0, and returns
     * CHAR_NODETECT when no character was classified. For example, an odd code point whose byte is
     * 0xA3 (-93 as a signed byte) gives -93>>4 = -6, then -6&0xf = 10; the mask also strips the
     * sign extension.
     */
    public int getLowCount(String s)
    {
      int cnt = CHAR_NODETECT;
      for (int ct = 0; ct < s.length(); ct++)
      {
        int ch = s.codePointAt(ct);
        // Skips the low surrogate, since codePointAt already returned the full supplementary code
        // point.
        if (ch >= 0x10000)
          ct++;
        if (ch <= 255)
          continue; // No differentiating power
        // Code points at or above 0x30000 fall outside the table and do not affect the result.
        if ((ch / 2) < charpack.length)
        {
          int f = charpack[ch / 2];
          if ((ch & 1) != 0)
            f = f >> 4;
          f = f & 0xf;
          if (f < cnt)
          {
            cnt = f;
            if (cnt == 0)
              return cnt;
          }
        }
      }
      return cnt;
    }
  }

  static charstat stat = new charstat();

  /**
   * Sentinel larger than any 4-bit class, meaning no character was classified.
   */
  final static int CHAR_NODETECT = 100;

  final static public int CHAR_MAX = 0x10000 * 3;

  /**************************************************
   Find the lowest character frequency class in charstat of all values
   decoded with the charset.
   If the charset can't decode all values, then return Zero;
   ***************************************************/
  private int testCharsetChar(NodeDataContainer data, String cSet)
  {
    // Returns 0 (not plausible) when the charset name is invalid, when any first value fails to
    // decode, or when a class-0 character appears. Pure ASCII or Latin-1 data also ends at 0,
    // because nothing gets classified.
    GameIOConfig conf = new GameIOConfig();
    conf.setCharacterSet(cSet);

    if (!conf.isValidCharacterSet())
      return 0;
    int match = CHAR_NODETECT;
    Iterator iter = data.getPropertyIterator();
    while (iter.hasNext())
    {
      GenericProperty prop = (GenericProperty) iter.next();
      ArrayList val = data.getProperty(prop);
      if (val != null)
      {
        for (Iterator<PropertyValue> it = val.iterator(); it.hasNext();)
        {
          PropertyValue p = it.next();
          if (!p.isValueEmpty())
          {
            ElementaryValue value = p.getValue1();
            String testValue = value.testInputConversion(conf);
            if (testValue == null)
              return 0;
            match = Math.min(match, stat.getLowCount(testValue));
            if (match == 0)
              return 0;
          }
        }
      }
    }
    return match != CHAR_NODETECT ? match : 0;
  }

  /**************************************************
   Test whether charset, can encode all values if the value is matched by 
   valPat. Only one match is required for a true result.
   ***************************************************/
  private boolean testCharset(NodeDataContainer data, String cSet, Pattern[] valPat)
  {
    // Only properties listed in propInx whose slot in valPat is non-null are checked. A decode
    // failure before the first pattern hit returns false; the first find() hit returns true at
    // once.
    GameIOConfig conf = new GameIOConfig();
    conf.setCharacterSet(cSet);

    boolean match = false;
    Iterator iter = data.getPropertyIterator();
    while (iter.hasNext())
    {
      GenericProperty prop = (GenericProperty) iter.next();
      Integer inx = (Integer) propInx.get(prop.getSGFId());
      if (inx == null || valPat[inx.intValue()] == null)
        continue;
      ArrayList val = data.getProperty(prop);
      if (val != null)
      {
        for (Iterator<PropertyValue> it = val.iterator(); it.hasNext();)
        {
          PropertyValue p = it.next();
          if (!p.isValueEmpty())
          {
            ElementaryValue value = p.getValue1();
            String testValue = value.testInputConversion(conf);
            if (testValue == null)
              return false;
            if (testValue.length() > 0)
              match |= valPat[inx.intValue()].matcher(testValue).find();
            if (match)
              return true;
          }
        }
      }
    }
    return match;
  }

  /**
   * Maps SGF ids to pattern slots: 0 ranks (WR/BR), 1 result (RE), 2 player names (PB/PW), 3 date
   * (DT), 4 place (PC).
   */
  private static final HashMap<String, Integer> propInx = new HashMap<String, Integer>();

  static
  {
    propInx.put("WR", 0);
    propInx.put("BR", 0);
    propInx.put("RE", 1);
    propInx.put("PB", 2);
    propInx.put("PW", 2);
    propInx.put("DT", 3);
    propInx.put("PC", 4);
  }

  /**
   * Each array has five slots indexed like propInx; a null slot means that property is not tested
   * for that group.
   */
  private static final String[] jpch = { "(\u7D1A)|(\u6BB5)", "(\u767D)|(\u9ED1)|(\u6295\u5B50)|(\u6295\u3052)", null, null, null };
  private static final String[] korea = { "(\uae09)|(\u7d1a)|(\ub2e8)", "(\uc218)|(\ud751)|(\ubc31)|(\uc0c9)", null, null, null };
  private static final String[] china = { "(\u50C7)", "(\u52DD)|(\u767D)|(\u9ED1)|(\u6E56\uE60F)", "(\u7733\u7FD1)", "(\u6045\u8D99)|(\uF81F)",
      "(\u6A94)" };

  // Tested in order, each with the patterns of the same index in propMatch
  private static final String[] charsets = 
  { "EUC-KR", "EUC-JP", "SJIS", "EUC-CN", "GB18030", "Big5", "EUC-CN", "Big5" };

  /**
   * Parallel to charsets, so charsets[i] is tested with the patterns of propMatch[i].
   */
  private static final String[][] propMatch = 
  { korea, jpch, jpch, jpch, jpch, jpch, china, china };

  /**
   * Candidates scored by autodetectCharset, in order. The first entry is null, and therefore
   * skipped, unless the platform default charset is multi-byte.
   */
  private static final String[] charsetList = 
  { getDefSet(), "UTF-8", "EUC-KR", "EUC-JP", "SJIS", "GB18030", "Big5", "Big5_HKSCS", "GBK", "TIS620" };

  /**
   * Compiled once; null pattern strings stay as null slots, which testCharset skips.
   */
  private static final Pattern[][] valuePat = new Pattern[propMatch.length][];
  static
  {
    for (int cc = 0; cc < propMatch.length; cc++)
    {
      String[] pm = propMatch[cc];
      valuePat[cc] = new Pattern[pm.length];
      for (int ct = 0; ct < pm.length; ct++)
      {
        if (pm[ct] != null)
          valuePat[cc][ct] = Pattern.compile(pm[ct]);
      }
    }
  }

  /**
   * For example, a single-byte default such as ISO-8859-1 has maxBytesPerChar 1.0 and yields null,
   * while a UTF-8 encoder reports 3.0 and yields its name.
   */
  private static String getDefSet()
  {

    Charset set = Charset.defaultCharset();
    if (set.newEncoder().maxBytesPerChar() > 1.5)
      return set.name();
    return null;
  }
  
  
  
  /**************************************************
   Attempt to autodetect a character set match, null if this is not plausible.
   ***************************************************/
  private String autodetectCharset(NodeDataContainer data)
  {
    // Order is important because UTF8 can also be detected erroneously as
    // the character set matches for UTF8 for each byte, even if 
    // the content does not.
    
    LinkedHashSet<String> candidates = new LinkedHashSet<String>();
    // limit holds the best score so far; candidates keeps every charset tied at that score and is
    // cleared whenever a higher score appears.
    int limit = 0;
    for (int ct = 0; ct < charsetList.length; ct++)
    {
      String cSet = charsetList[ct];
      if (cSet == null)
        continue;
      int m = testCharsetChar(data, cSet);
      // For example, a default scoring 4 becomes 3*4/2+1 = 7, so another charset needs 7 or more
      // to tie or beat it.
      if (m > 0 && ct == 0)
        m = 3 * m / 2 + 1; // Guarantee default charset is preferred over equal
      // contenders
      if (m > 0 && m >= limit)
      {
        if (m > limit)
          candidates.clear();
        candidates.add(cSet);
        limit = m;
      }
    }
    // A single winner is returned without pattern checks; with zero or several candidates, the
    // pattern tests run.
    if (candidates.size() == 1)
      return candidates.iterator().next();
    // The pattern tests cover every entry in charsets, not only the tied candidates, and the first
    // charset whose patterns hit wins.
    for (int ct = 0; ct < charsets.length; ct++)
    {
      String cSet = charsets[ct];
      boolean match = testCharset(data, cSet, valuePat[ct]);
      if (match)
        return cSet;
    }
    // Fall back to the first of the equally good candidates
    if (candidates.size() > 1)
      return candidates.iterator().next();
    // Null tells getGame that no guess was possible, leaving ISO8859-1 in place.
    return null;
  }

  /**************************************************
   Instantiate the Game Object with Root Node
   ***************************************************/
  public Game getGame(NodeDataContainer data, String defCharset)
  {
    ArrayList pval = data.getProperty(gameType);
    if (pval != null && ((PropertyValue) pval.get(0)).getValueCount() > 0)
    {
    }
    // Defaults to 19x19; a single SZ number gives a square board. Both sides are clamped to 1..52,
    // so SZ[60:9] becomes 52x9 and SZ[0] becomes 1x1.
    int x = 19, y = 19;
    pval = data.getProperty(gameSize);
    if (pval != null && ((PropertyValue) pval.get(0)).getValueCount() > 0)
    {
      x = ((PropertyValue) pval.get(0)).getValue1().getInt();
      y = x;
      if (((PropertyValue) pval.get(0)).getValueCount() > 1)
        y = ((PropertyValue) pval.get(0)).getValue2().getInt();
      x = Math.max(1, Math.min(52, x));
      y = Math.max(1, Math.min(52, y));
    }
    Game game = new Game(x, y, getSGFConfig(data));
    GameIOConfig conf = game.getConfig();
    conf.setCharacterSet("ISO8859-1"); // In case CA is invalid
    String cset = null;
    pval = data.getProperty(charSet);
    if (pval != null && !pval.isEmpty())
    {
      PropertyValue set = (PropertyValue) pval.get(0);
      if (set != null && !set.isValueEmpty())
      {
        // A blank CA value is treated as absent.
        cset = set.getValue1().getString().trim();
        if (cset.length() == 0)
          cset = null;
      }
    }
    // Precedence is the CA value, then defCharset, then autodetection if the setting enables it.
    // defCharset is applied without the canDecode check.
    if (cset == null && defCharset != null)
    {
      conf.setCharacterSet(defCharset);
    }
    else if (cset == null && SGFSettings.getSGFSettings().isAutoCharacterSet())
      cset = autodetectCharset(data);
    if (cset != null && cset.length() != 0)
    {
      conf.setCharacterSet(cset);
      // The charset stays set on conf; only warning 15 is recorded.
      if (!conf.canDecode())
        game.addError(new SGFReadWarning(data, true, 15, cset)); // Charset can't be decoded
    }

    // ST present with no value element sets style 0; an absent ST leaves the Game's own default.
    pval = data.getProperty(variationStyle);
    if (pval != null)
    {
      int style = 0;
      if (((PropertyValue) pval.get(0)).getValueCount() > 0)
        style = ((PropertyValue) pval.get(0)).getValue1().getInt();
      game.setVariationStyle(style);
    }
    return game;
  }

  public static FamilyRoot getFamilyRoot()
  {
    return root;
  }

  public int getGroup()
  {
    return 8;
  }

  /**
   * Always writes FF 4, GM 1, AP with a fixed name and the library version, SZ, and ST. SZ is a
   * single number for a square board and two otherwise. CA is written only when the config holds a
   * non-empty charset.
   */
  public void parseNode2SGF(Game game, Node node, NodeDataContainer data)
  {
    data.addProperty(getProperty("FF"), PropertyValue.getPropertyValue(new IntValue(4)));
    data.addProperty(getProperty("GM"), PropertyValue.getPropertyValue(new IntValue(1)));
    PropertyValue app = PropertyValue.getPropertyValue(new StringValue("AlroMex"), new StringValue(SGFUtil.getVersion()));
    data.addProperty(getProperty("AP"), app);
    int x = game.getXSize();
    int y = game.getYSize();
    if (x == y)
      data.addProperty(getProperty("SZ"), PropertyValue.getPropertyValue(new IntValue(x)));
    else
      data.addProperty(getProperty("SZ"), PropertyValue.getPropertyValue(new IntValue(x), new IntValue(y)));

    GameIOConfig conf = game.getConfig();
    String cc = conf.getCharacterSet();
    if (cc != null && cc.length() > 0)
      data.addProperty(getProperty("CA"), PropertyValue.getPropertyValue(new CharValue(cc)));
    data.addProperty(getProperty("ST"), PropertyValue.getPropertyValue(new IntValue(game.getVariationStyle())));
  }

  public FamilyValue parseSGF2Node(Game game, Node node, HashMap<GenericProperty, ArrayList<PropertyValue>> props)
  {
    // Nothing to do here, with SGFConfig extracted directly from NodeDataContainer
    return null;
  }
}
