package net.alromex.sgf.parser.type;

import net.alromex.sgf.Game;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;

/**
 * Class for handling SGF Text value type.
 */
public class StringValue extends ElementaryValue {
  
  private String val, original;
  
  public StringValue(String value) {
    assert value != null;
    val = value;
    original = value;
  }
  
  // do first step of string conversion
  @Override
  public String testInputConversion(GameIOConfig conf) {    
    // Always decodes from the original text, not from an earlier result.
    return conf.decode(unquoteString(original), true);
  }

  // do second step of string conversion
  @Override
  public void doInputConversion(Game g) {
    // Unlike CharValue, line feeds are kept here.
    val = g.getConfig().decode(unquoteString(original));
  }
  
  /** get SGF-encoded string representation */
  @Override
  public String getSGFString(GameIOConfig conf) {
    String v = val;
    if (conf != null) {
      v = conf.encode(v);
    }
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
    // Bit 8 separates this from CharValue, which uses bit 4.
    return (type & 8)!=0;
  }


}
