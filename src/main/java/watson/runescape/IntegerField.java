/*
 * A text field whose document drops every inserted character other than digits, '-' and ','. It
 * also offers helpers to read the value as an int and to set it from one.
 */
package watson.runescape;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class IntegerField extends JTextField {

	private static final long serialVersionUID = 427408678226086144L;

	public IntegerField() {
	}

	public IntegerField(int cols) {
		super(cols);
	}

	@Override
	protected Document createDefaultModel() {
		// JTextField's constructors call this, so each field is created with the filtering
		// document.
		return new IntegerDocument();
	}

	/**
	 * Reads commas as thousands separators. Returns -1 for empty or unparsable text, which cannot be
	 * told apart from an entered -1.
	 */
	public int getTextValue() {
		try {
			return Integer.parseInt(getText().replace(",", ""));
		} catch (Exception e) {
			return -1;
		}
	}

	public void setText(int value) {
		this.setText(Integer.toString(value));
	}

	static class IntegerDocument extends PlainDocument {

		private static final long serialVersionUID = 1L;

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

			if (str == null) {
				return;
			}
			// The filter applies to typing, pasting and setText alike. Text such as "1-2,3"
			// passes, and input with no allowed characters inserts an empty string.
			String toReturn = str.replaceAll("[^\\d-,]", "");
			super.insertString(offs, toReturn, a);
		}
	}
}
