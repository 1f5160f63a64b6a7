/*
 * Expects each check box to save its toggled state at once: from the defaults, pretty printing on
 * and simple file off, one click flips each in settings.json.
 */
package watson.runescape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static watson.runescape.GrabberDriver.clearFiles;
import static watson.runescape.GrabberDriver.click;
import static watson.runescape.GrabberDriver.open;
import static watson.runescape.GrabberDriver.savedSettings;

import org.junit.Test;

public class CheckBoxTest {

	@Test
	public void clickingEachBoxSavesItsNewState() throws Exception {
		clearFiles();
		Grabber grabber = open();
		click(grabber.getChckbxPrettyPrint());
		assertFalse(savedSettings().isPrettyPrinting());
		click(grabber.getChckbxSimpleFile());
		assertTrue(savedSettings().isUseExpose());
	}
}
