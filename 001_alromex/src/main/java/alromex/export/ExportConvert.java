package alromex.export;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Base of the writers that turn drawing operations into the text of a vector document format
 * (OpenDocument, PDF, PostScript, SVG).
 */
public abstract class ExportConvert {

	/**
	 * Formats a number for a document file, independent of the user's locale: a '.' as decimal
	 * separator, no grouping, at most the given number of decimals (rounded half up) and no
	 * trailing zeros. For example, strVal(12.34567, 3) gives "12.346", strVal(2.5, 3) "2.5",
	 * strVal(3.0, 3) "3" and strVal(-0.0001, 3) "0".
	 *
	 * @param v the value to format
	 * @param decimals the maximum number of decimals
	 * @return the formatted value
	 */
	protected String strVal(double v, int decimals) {
		// BigDecimal.valueOf goes through the shortest decimal text of the double, so 2.675 with 2
		// decimals rounds to 2.68. The exact binary value, 2.67499..., would give 2.67.
		BigDecimal bd = BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP);
		// A value that rounds to zero is written without sign, never as "-0".
		if (bd.signum() == 0)
			return "0";
		// toPlainString keeps exponents out: 1000.0 strips to 1E+3 but is written "1000".
		return bd.stripTrailingZeros().toPlainString();
	}
}
