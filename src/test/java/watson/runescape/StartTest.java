/*
 * Runs a grab end to end against the stub item server. Applying a range and pressing Start should
 * fetch each id, skip ids answered with 404, add the found items to the list, advance the saved
 * start id past the range and write list.json in full form. A second run with the simple-file box
 * ticked appends to the same list and rewrites the file with only id and name.
 */
package watson.runescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static watson.runescape.GrabberDriver.LIST;
import static watson.runescape.GrabberDriver.apply;
import static watson.runescape.GrabberDriver.button;
import static watson.runescape.GrabberDriver.clearFiles;
import static watson.runescape.GrabberDriver.click;
import static watson.runescape.GrabberDriver.field;
import static watson.runescape.GrabberDriver.onEdt;
import static watson.runescape.GrabberDriver.open;
import static watson.runescape.GrabberDriver.read;
import static watson.runescape.GrabberDriver.requests;
import static watson.runescape.GrabberDriver.savedSettings;
import static watson.runescape.GrabberDriver.startStub;
import static watson.runescape.GrabberDriver.waitFor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

public class StartTest {

	private final File log = new File("start-stub.log");
	private Process stub;

	@After
	public void stopStub() {
		stub.destroy();
	}

	@Test
	public void grabsTheRangeIntoTheListAndBothFileFormats() throws Exception {
		clearFiles();
		stub = startStub(log);
		Grabber grabber = open();
		JLabel label = field(grabber, "lblStatus");
		AbstractButton start = button(grabber, "Start");
		apply(grabber, "3", "5");
		click(start);
		waitFor("the range to be grabbed", () -> label.getText().equals("Grabbed all items!"), 30);

		// The range 3 to 5 makes three requests, for ids 3, 4 and 5. The catalogue lacks 4, so
		// that request logs 404 and only items 3 and 5 reach the list.
		assertEquals(3, requests(log).size());
		assertTrue(requests(log).get(1).endsWith("item=4 404"));
		assertEquals(2, GrabberDriver.<JList<RSItem>>field(grabber, "list").getModel().getSize());
		assertEquals("2", Grabber.lblItemNumber.getText());
		// After stop id 5 the saved start id moves on to 6, and the start field is expected to
		// show it too.
		assertEquals(6, savedSettings().getStartId());
		JsonArray full = JsonParser.parseString(read(LIST)).getAsJsonArray();
		assertEquals(2, full.size());
		assertEquals(5, full.get(1).getAsJsonObject().get("id").getAsInt());
		assertEquals("It plays one note, loudly.", full.get(1).getAsJsonObject().get("description").getAsString());
		// The full form keeps fields that are not exposed, such as description and day180.
		assertTrue(full.get(0).getAsJsonObject().has("day180"));

		assertEquals("Start", start.getText());
		assertTrue(grabber.getChckbxSimpleFile().isEnabled());
		assertEquals("6", GrabberDriver.<IntegerField>field(grabber, "startAtField").getText());
		// Ticking simple file limits later writes to the exposed fields, id and name.
		click(grabber.getChckbxSimpleFile());
		apply(grabber, "9", "9");
		onEdt(() -> {
			// Start and hold the event thread: a fetched item waits for it.
			start.doClick();
			waitFor("item 9 to be fetched", () -> requests(log).size() == 4, 30);
			// A further second passes after the fourth request is logged, yet item 9 must still be
			// missing from itemList.
			Thread.sleep(1000);
			assertEquals(2, Grabber.itemList.size());
			return null;
		});
		waitFor("the second range to be grabbed", () -> label.getText().equals("Grabbed all items!"), 30);
		JsonArray simple = JsonParser.parseString(read(LIST)).getAsJsonArray();
		// The range 9 to 9 adds one item to the two already held, and every entry in the rewritten
		// file has exactly two keys.
		assertEquals(3, simple.size());
		for (JsonElement item : simple) {
			assertEquals(2, item.getAsJsonObject().size());
		}
		assertEquals("Clay pot", simple.get(2).getAsJsonObject().get("name").getAsString());
	}
}
