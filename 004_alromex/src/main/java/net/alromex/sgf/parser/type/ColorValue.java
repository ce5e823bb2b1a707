package net.alromex.sgf.parser.type;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;

/**
 * Class for handling SGF Color type.
 */
public class ColorValue extends ElementaryValue {

  private int val = 0;

  public ColorValue(int value) {
    val = value;
  }

  /** constructor for value type */
  public ColorValue(String value) {
    // Only the first character is read; an empty string throws StringIndexOutOfBoundsException.
    val = SGFUtil.getSGF2Color(value.charAt(0));
  }

  @Override
  public int getColor() {
    return val;
  }

  /**
   * get SGF-encoded string representation
   */
  @Override
  public String getSGFString(GameIOConfig conf) {
    return String.valueOf(SGFUtil.getColor2SGF(val));
  }

  @Override
  public boolean isType(int type) {
    // Bit 1 is also the IntValue bit, so isType(1) is true for both.
    return (type & 1) != 0;
  }

  /**
   * get string representation
   */
  @Override
  public String getString() {
    return String.valueOf(SGFUtil.getColor2SGF(val));
  }

}
