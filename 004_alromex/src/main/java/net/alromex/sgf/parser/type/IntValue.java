package net.alromex.sgf.parser.type;

import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;

/**
 * Class for handling SGF Number value type.
 */
public class IntValue extends ElementaryValue {

  private int val = 0;

  public IntValue(int value) {
    val = value;
  }

  /** constructor for value type */
  public IntValue(String value) {
    try {
      // Empty text, non-digits and values outside the int range all leave 0; surrounding spaces
      // are trimmed away.
      if (value.length() > 0) {
        val = Integer.parseInt(value.trim());
      }
    } catch (NumberFormatException e) {
      // keep the default value for malformed input
    }
  }

  @Override
  public int getInt() {
    return val;
  }

  /**
   * get SGF-encoded string representation
   */
  @Override
  public String getSGFString(GameIOConfig conf) {
    return String.valueOf(val);
  }

  @Override
  public boolean isType(int type) {
    // Same bit as ColorValue.
    return (type & 1) != 0;
  }

  /**
   * get string representation
   */
  @Override
  public String getString() {
    return String.valueOf(val);
  }

}
