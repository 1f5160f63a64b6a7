/*
 * Opens the window three times over changing files. With no files, it expects default settings to
 * be written and shown: start 0, stop 40000, pretty printing on and simple file off. With saved
 * settings and a list, it expects both loaded into the fields, boxes, list and item count. With
 * both files empty, it expects the defaults again and a count of 0.
 */
package watson.runescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static watson.runescape.GrabberDriver.LIST;
import static watson.runescape.GrabberDriver.SETTINGS;
import static watson.runescape.GrabberDriver.clearFiles;
import static watson.runescape.GrabberDriver.field;
import static watson.runescape.GrabberDriver.open;
import static watson.runescape.GrabberDriver.savedSettings;
import static watson.runescape.GrabberDriver.write;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Test;

public class StartUpTest {

	@Test
	public void writesDefaultSettingsThenLoadsSavedSettingsAndList() throws Exception {
		clearFiles();
		Grabber grabber = open();
		Settings saved = savedSettings();
		assertEquals(0, saved.getStartId());
		assertEquals(40000, saved.getEndId());
		assertTrue(saved.isPrettyPrinting());
		assertFalse(saved.isUseExpose());
		assertEquals("0", GrabberDriver.<IntegerField>field(grabber, "startAtField").getText());
		assertEquals("40000", GrabberDriver.<IntegerField>field(grabber, "stopAtField").getText());
		assertTrue(grabber.getChckbxPrettyPrint().isSelected());
		assertFalse(grabber.getChckbxSimpleFile().isSelected());
		assertEquals("GUI Loaded.", GrabberDriver.<JLabel>field(grabber, "lblStatus").getText());

		// These files are written after the first window saved its defaults, so the second window
		// must read these values rather than keep the earlier ones.
		write(SETTINGS, "{\"startId\":7,\"endId\":9,\"prettyPrinting\":false,\"useExpose\":true}");
		write(LIST, "[{\"id\":2,\"name\":\"Copper nugget\"},{\"id\":5,\"name\":\"Tin whistle\"}]");
		grabber = open();
		assertEquals("7", GrabberDriver.<IntegerField>field(grabber, "startAtField").getText());
		assertEquals("9", GrabberDriver.<IntegerField>field(grabber, "stopAtField").getText());
		assertFalse(grabber.getChckbxPrettyPrint().isSelected());
		assertTrue(grabber.getChckbxSimpleFile().isSelected());
		ListModel<RSItem> shown = GrabberDriver.<JList<RSItem>>field(grabber, "list").getModel();
		assertEquals(2, shown.getSize());
		assertEquals("Tin whistle", shown.getElementAt(1).toString());
		// lblItemNumber is static on Grabber, so it shows the count loaded by the most recently
		// opened window.
		assertEquals("2", Grabber.lblItemNumber.getText());

		// Empty files exercise the fallback: the stop field is expected to show 40000 and the item
		// count 0.
		write(SETTINGS, "");
		write(LIST, "");
		grabber = open();
		assertEquals("40000", GrabberDriver.<IntegerField>field(grabber, "stopAtField").getText());
		assertEquals("0", Grabber.lblItemNumber.getText());
	}
}
