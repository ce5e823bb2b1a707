package alromex.gui.editField;

import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that, while formatting is in use, accepts only edits leaving a text that the number
 * format parses in full. An empty text and a lone minus sign are accepted so a number can be typed.
 * Without a format, or with formatting turned off, any text is accepted.
 */
public class FormattedDocument extends PlainDocument {
	private final NumberFormat format;

	private boolean useFormat = true;

	public FormattedDocument(NumberFormat format) {
		this.format = format;
	}

	public void setUseFormat(boolean toUse) {
		useFormat = toUse;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// A null insert changes nothing.
		if (str == null) {
			return;
		}
		String current = getText(0, getLength());
		// The result is checked before the document changes; a refused edit beeps and leaves it as
		// is.
		String proposed = current.substring(0, offs) + str + current.substring(offs);
		if (!isAccepted(proposed)) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offs, str, a);
	}

	public void remove(int offs, int len) throws BadLocationException {
		String current = getText(0, getLength());
		String proposed = current.substring(0, offs) + current.substring(offs + len);
		if (!isAccepted(proposed)) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.remove(offs, len);
	}

	private boolean isAccepted(String text) {
		if (!useFormat || format == null || text.length() == 0) {
			return true;
		}
		// A lone negative prefix such as "-" does not parse, but typing "-5" starts with it.
		if (format instanceof DecimalFormat
				&& text.equals(((DecimalFormat) format).getNegativePrefix())) {
			return true;
		}
		ParsePosition pos = new ParsePosition(0);
		Number n = format.parse(text, pos);
		// The parse must use the whole text: "12a" yields 12 but stops at index 2, so it is
		// refused.
		return n != null && pos.getIndex() == text.length();
	}
}
