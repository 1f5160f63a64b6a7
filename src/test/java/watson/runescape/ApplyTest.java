/*
 * Checks the APPLY button and the two number fields of a newly opened Grabber. Typed values,
 * including a comma-grouped one, are expected in settings.json, and empty fields are expected to
 * fall back to the start and stop defaults. A malformed number must raise an error dialog and
 * leave the saved settings untouched, and the fields must filter both typed and pasted text. Each
 * test starts from deleted settings and list files, so files from earlier runs can't leak in.
 */
package watson.runescape;

import static org.junit.Assert.assertEquals;
import static watson.runescape.GrabberDriver.SETTINGS;
import static watson.runescape.GrabberDriver.apply;
import static watson.runescape.GrabberDriver.button;
import static watson.runescape.GrabberDriver.clearFiles;
import static watson.runescape.GrabberDriver.field;
import static watson.runescape.GrabberDriver.open;
import static watson.runescape.GrabberDriver.read;
import static watson.runescape.GrabberDriver.savedSettings;
import static watson.runescape.GrabberDriver.waitFor;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class ApplyTest {

	private Grabber grabber;
	/**
	 * These are read by reflection from Grabber's private fields after each window opens, so they
	 * always belong to the current test's window.
	 */
	private IntegerField startAt;
	private IntegerField stopAt;

	@Before
	public void openWindow() throws Exception {
		clearFiles();
		grabber = open();
		startAt = field(grabber, "startAtField");
		stopAt = field(grabber, "stopAtField");
	}

	@Test(timeout = 30000)
	public void savesTypedValuesAndDefaultsForEmptyFields() throws Exception {
		// Comma grouping is accepted, so "1,234" is expected back as 1234.
		apply(grabber, "1,234", "34");
		assertEquals(1234, savedSettings().getStartId());
		assertEquals(34, savedSettings().getEndId());

		// With both fields empty, the test expects 0 and 40000, the same values a new settings
		// file gets.
		apply(grabber, "", "");
		assertEquals(0, savedSettings().getStartId());
		assertEquals(40000, savedSettings().getEndId());
	}

	@Test
	public void showsErrorDialogAndKeepsSettingsOnBadNumber() throws Exception {
		String before = read(SETTINGS);
		startAt.setText("1-2");
		// The click is queued rather than awaited, so the test thread is free to poll for the
		// dialog and then close it itself.
		SwingUtilities.invokeLater(button(grabber, "APPLY")::doClick);
		waitFor("the error dialog", () -> errorDialog() != null, 10);
		// The file text read before the click must still match, showing the bad value wrote
		// nothing.
		assertEquals(before, read(SETTINGS));
		// The option pane is the frame's first content child, and setting its value answers the
		// dialog as OK would.
		JOptionPane dialog = (JOptionPane) errorDialog().getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> dialog.setValue(JOptionPane.OK_OPTION));
	}

	@Test
	public void numberFieldsKeepOnlyDigitsMinusAndComma() throws Exception {
		startAt.setText("");
		// Each character arrives as its own KEY_TYPED event: "a" and "b" are expected to be
		// dropped, while "1", "-", "2" and "," are kept.
		for (char typed : "a1-2,b".toCharArray()) {
			SwingUtilities.invokeAndWait(() -> startAt.dispatchEvent(
					new KeyEvent(startAt, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, typed)));
		}
		stopAt.setText("");
		// replaceSelection inserts the whole string at once, like a paste, and must filter to the
		// same "1-2,".
		SwingUtilities.invokeAndWait(() -> stopAt.replaceSelection("a1-2,b"));
		assertEquals("1-2,", startAt.getText());
		assertEquals("1-2,", stopAt.getText());
	}

	/**
	 * Returns the visible internal frame with the error title from the window's layered pane, or
	 * null while none is shown, so waitFor can poll it.
	 */
	private JInternalFrame errorDialog() {
		for (Component shown : grabber.getLayeredPane().getComponents()) {
			if (shown instanceof JInternalFrame && "Error setting values!".equals(((JInternalFrame) shown).getTitle())
					&& shown.isVisible()) {
				return (JInternalFrame) shown;
			}
		}
		return null;
	}
}
