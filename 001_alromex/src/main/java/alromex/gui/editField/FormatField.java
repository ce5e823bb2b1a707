package alromex.gui.editField;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.Document;

import net.alromex.sgf.SGFUtil;

/***************************************************************************
 * A text field that has formats for valid numbers and shows only valid entries.
 * 
 * For allowed double values, create a DecimalFormat with what you want in the pattern field,
 * and set using setFormat().
 * 
 * For integer-only values, call setIntValueOnly(true).
 */
public class FormatField extends JTextField {
	private NumberFormat format;
	private NumberFormat ioFormat;
	boolean intOnly = false;
	private int fieldWidth = 0;
	private String sizeModel;
	private boolean useFormat = true;
	
	/***************************************************************************
	 * Instantiate and set format to the supplied format.
	 * 
	 * @param columns
	 * @param format
	 */
	public FormatField(int columns, NumberFormat format) {
		super(columns);
		// JTextField's constructor has already built a default format and ioFormat through
		// createDefaultModel. Here the document is replaced by one built on the supplied format,
		// while ioFormat keeps that default.
		setDocument(new FormattedDocument(format));
		this.format = format;
	}

	/***************************************************************************
	 * Instantiate without a format.
	 */
	public FormatField() {
	}

	/***************************************************************************
	 * Configure the format application. Must be turned on when the field
	 * contains data on entry for which the format is known.
	 */
	protected void setUseFormat(boolean toUse) {
		useFormat = toUse;
		Document doc = getDocument();
		if (doc instanceof FormattedDocument) {
			((FormattedDocument) doc).setUseFormat(toUse);
		}
	}

	/***************************************************************************
	 * Return the value in the text field as a Number, or null if it cannot be
	 * converted.
	 */
	public Number getValue() {
		try {
			if (format != null) {
				String txt = getText();
				if (txt.length() > 0) {
					// Empty text yields zero of the marked type rather than null, and null comes
					// only from a parse failure. parse stops at the first character it cannot use,
					// so trailing text is dropped.
					return format.parse(getText());
				}
			}
			if (intOnly) {
				return new Integer(0);
			}
			return new Double(0);
		} catch (ParseException e) {
			SGFUtil.printLog("getValue internal error: could not parse: \""
					+ getText() + "\"", e);
			return null;
		}
	}

	public void setValue(Number value) {
		if (intOnly) {
			// value must not be null. It is converted to the marked type first, so 2.9 in an
			// integer-only field becomes 2.
			setLongValue(value.longValue());
		} else {
			setDoubleValue(value.doubleValue());
		}
	}
	
	/***************************************************************************
	 * Return the value in the text field as long (primitive).
	 */
	public long getLongValue() {
		Number n = getValue();
		if (n == null) {
			return 0;
		}
		return n.longValue();
	}

	/***************************************************************************
	 * Enter a long value into the field
	 * 
	 * @param value
	 */
	public void setLongValue(long value) {
		try {
			if (format != null) {
				// setText turns formatting off, so formatting has to be turned back on after the
				// text is in. Swapping these two lines would leave it off.
				setText(format.format(value));
				setUseFormat(true);
			}
		} catch (Exception e) {
			SGFUtil.printLog("FormatField.setValue(long) exception");
		}
	}
	
	/***************************************************************************
	 * Return the value in the text field as double (primitive).
	 */
	public double getDoubleValue() {
		Number n = getValue();
		if (n == null) {
			return 0;
		}
		return getValue().doubleValue();
	}

	/***************************************************************************
	 * Enter a double value into the field
	 * 
	 * @param value
	 */
	public void setDoubleValue(double value) {
		try {
			if (format != null) {
				setText(format.format(value));
				setUseFormat(true);
			}
		} catch (Exception e) {
			SGFUtil.printLog("FormatField.setValue(double) exception");
		}
	}

	/***************************************************************************
	 * Use the doc's format
	 */
	protected Document createDefaultModel() {
		// This runs inside JTextField's constructor, before this class's field initializers.
		// format is still null then, and useFormat still reads false.
		if (format == null) {
			// Set a default that allows arbitrary digits, but the caller
			// is supposed to set one up for real use
			format = NumberFormat.getNumberInstance(Locale
					.getDefault());
			format.setGroupingUsed(false);
			ioFormat = NumberFormat.getNumberInstance();
		}
		FormattedDocument newDocument = new FormattedDocument(format);
		newDocument.setUseFormat(useFormat);
		return newDocument;
	}

	/***************************************************************************
	 * Returns current number format
	 * 
	 * @return NumberFormat
	 * @see #setFormat
	 */
	public NumberFormat getFormat() {
		return format;
	}

	/***************************************************************************
	 * Establishes a new NumberFormat to use in formatting values when they are
	 * entered into the document. If the client is using an intValue property
	 * type, the client should also mark this field by true by calling
	 * setIntValueOnly(true). Always set the format for yourself to avoid
	 * rounding surprises.
	 * 
	 * Setting null here removes the format and turns formatting off.
	 * 
	 * @param newFormat
	 */
	public void setFormat(NumberFormat newFormat) {
		if (newFormat != null) {
			format = newFormat;
			setDocument(new FormattedDocument(format));
		} else {
			format = null;
			// With no format, getValue returns zero for any text.
			setUseFormat(false);
		}
	}

	public void createDefaultFormat() {
		format = NumberFormat.getNumberInstance(Locale
				.getDefault());
		// Grouping is off, so a formatted value such as 1234 carries no separators.
		format.setGroupingUsed(false);
		ioFormat = NumberFormat.getNumberInstance();
		setFormat(format);
	}

	/***************************************************************************
	 * Tells if this field is marked for integer values.
	 * 
	 * @return boolean
	 * @see #setIntValueOnly
	 */
	public boolean isIntValueOnly() {
		return intOnly;
	}

	/***************************************************************************
	 * Marks this field to indicate if the field produce an integer result of
	 * false to produce a double result from getValue().
	 * 
	 * The default is false, meaning that the value is not marked as an integer,
	 * the e.g., the format supports floating-point values.
	 * 
	 * @param intValueOnly
	 */
	public void setIntValueOnly(boolean intValueOnly) {
		intOnly = intValueOnly;
		if (format != null) {
			// Only the formats present now are changed, and a format set later keeps its own
			// setting. With integer-only parsing, "3.7" parses as 3.
			format.setParseIntegerOnly(intValueOnly);
		}
		if (ioFormat != null) {
			ioFormat.setParseIntegerOnly(intValueOnly);
		}
	}

	/***************************************************************************
	 * Turn off formatting when a string value is specified through setText();
	 */
	public void setText(String aText) {
		// Formatting goes off before the text is inserted, and the value setters turn it back on
		// afterwards. The caret goes to the start so the beginning of a long text stays visible.
		setUseFormat(false);
		super.setText(aText);
		super.setCaretPosition(0);
	}

	/***************************************************************************
	 * Return the alternate format used for IO. Defaults to the general number
	 * format.
	 */
	public NumberFormat getIoFormat() {
		return ioFormat;
	}

	public void setIoFormat(NumberFormat ioFormat) {
		this.ioFormat = ioFormat;
	}

	/***************************************************************************
	 * Return the value in the form best suited for exporting to external
	 * systems.
	 */
	public String getIoText() {
		// useFormat is true only after a value setter or setUseFormat has run, so text placed with
		// setText is exported unchanged.
		if (useFormat) {
			if (intOnly) {
				return ioFormat.format(getLongValue());
			} else {
				return ioFormat.format(getDoubleValue());
			}
		} else {
			return getText();
		}
	}

	/***************************************************************************
	 * Enter the value in the form best suited for importing from external
	 * systems.
	 * 
	 * @param ioText
	 */
	public void setIoText(String ioText) {
		if (ioText == null || ioText.length() == 0) {
			setText("");
		} else {
			ParsePosition pos = new ParsePosition(0);
			// This parse returns null instead of throwing, and pos shows how far it got. "12abc"
			// stops at index 2 and is kept as plain text; only a string consumed in full is
			// reformatted through setValue.
			Number res = ioFormat.parse(ioText, pos);
			// If we got a number, then let the standard logic try to parse it
			// if it is so that we guarantee that the internal format is
			// what the GUI expects.
			if (res == null || pos.getIndex() != ioText.length()) {
				setText(ioText);
			} else {
				setValue(res);
			}
		}
	}

	protected void updateSize() {
		// The width is measured once and cached, and a later setSizeModel does not reset it.
		if (fieldWidth == 0 && sizeModel != null) {
			Graphics2D g = (Graphics2D) getGraphics();
			// getGraphics is null until the field is displayable. fieldWidth then stays 0 and the
			// next size query tries again.
			if (g != null) {
				String txt = sizeModel;
				FontMetrics fm = g.getFontMetrics();
				if (fm != null) {
					// Adds 1.5 pixels before rounding, so a 40.2-pixel sample gives 42.
					fieldWidth = (int) Math
							.round(1.5 + fm.getStringBounds(txt, g).getWidth());
				}
				// getGraphics hands out a new context each time, so it is released here.
				g.dispose();
			}
		}
	}

	public Dimension getMinimumSize() {
		Dimension retValue = super.getMinimumSize();
		if ((retValue != null) && (sizeModel != null)) {
			if (fieldWidth == 0) {
				updateSize();
			}
			if (fieldWidth > 0) {
				// Only the width is replaced, and the height stays the one from the UI.
				retValue.setSize(fieldWidth, retValue.getHeight());
			}
		}
		return retValue;
	}

	public Dimension getPreferredSize() {
		Dimension retValue = super.getPreferredSize();
		if ((retValue != null) && (sizeModel != null)) {
			if (fieldWidth == 0) {
				updateSize();
			}
			if (fieldWidth > 0) {
				retValue.setSize(fieldWidth, retValue.getHeight());
			}
		}
		return retValue;
	}

	public String getSizeModel() {
		return sizeModel;
	}

	/***************************************************************************
	 * Set a sample text whose rendered width in this field's font is used as
	 * the field width.
	 * 
	 * @param sizeModel
	 */
	public void setSizeModel(String sizeModel) {
		this.sizeModel = sizeModel;
	}
}
