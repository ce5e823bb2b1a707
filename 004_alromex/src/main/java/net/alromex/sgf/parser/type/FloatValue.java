package net.alromex.sgf.parser.type;

import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;

/**
 * Class for handling SGF Real value type.
 */
public class FloatValue extends ElementaryValue {

  private double val = 0;

  public FloatValue(double value) {
    val = value;
  }

  /** constructor for value type */
  public FloatValue(String value) {
    try {
      // Malformed text leaves 0.0; "NaN" and "Infinity" are accepted by Double.parseDouble.
      val = Double.parseDouble(value);
    } catch (NumberFormatException e) {
      // keep the default value for malformed input
    }
  }

  @Override
  public double getFloat() {
    return val;
  }

  /**
   * get SGF-encoded string representation
   */
  @Override
  public String getSGFString(GameIOConfig conf) {
    // Always has a decimal part or exponent: 6 gives "6.0", 1e7 gives "1.0E7".
    return String.valueOf(val);
  }

  @Override
  public boolean isType(int type) {
    return (type & 2) != 0;
  }

  /**
   * get string representation
   */
  @Override
  public String getString() {
    return String.valueOf(val);
  }

}
