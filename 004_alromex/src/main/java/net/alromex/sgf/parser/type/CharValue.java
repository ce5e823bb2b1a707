package net.alromex.sgf.parser.type;

import net.alromex.sgf.Game;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;

/**
 * Class for handling SGF SimpleText value type.
 */
public class CharValue extends ElementaryValue {
  
  private String val, original;
  
  public CharValue(String value) {
    val = value;
    original = value;
  }
  
  /**
   * Returns the text unchanged when it has no line feed; otherwise each run of whitespace becomes
   * one space and leading and trailing whitespace is dropped, so "a \n b\n" gives "a b".
   */
  private String removeLinefeed(String val) {
    if (val.indexOf('\n')<0) { // no internal line feeds...
      return val;
    }
    StringBuilder rval = new StringBuilder(val.length()+2);  
    boolean wasWhite = false;
    for (int ct=0;ct<val.length();ct++) {
      char ch = val.charAt(ct);
      if (ch=='\n') { // newline, remove and set wasWhite
        wasWhite = true;
      } else if (Character.isWhitespace(ch)) { 
        wasWhite = true;
      } else { 
        if (wasWhite) // previous whitespace is set, append whitespace again
          rval.append(' ');
        wasWhite = false;
        rval.append(ch);
      }
    }
    return rval.toString();
  }
  
  // do first step of string conversion
  @Override
  public String testInputConversion(GameIOConfig conf) {    
    // Always decodes from the original text, so the test never sees an earlier conversion.
    return conf.decode(unquoteString(original), true);
  }

  // do second step of string conversion
  @Override
  public void doInputConversion(Game g) {
    // Starting again from the original means repeated calls do not decode twice.
    val = removeLinefeed(g.getConfig().decode(unquoteString(original)));
  }
  
  /** get SGF-encoded string representation */
  @Override
  public String getSGFString(GameIOConfig conf) {
    String v = val;
    if (conf != null) {
      v = conf.encode(v);
    }
    // Encoding is applied before quoting.
    return quoteString(v);
  }

  /**
   * get string representation
   */
  @Override
  public String getString() {
    return val;
  }

  @Override
  public boolean isType(int type) {
    return (type & 4)!=0;
  }


}
