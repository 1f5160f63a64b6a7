/*
 * Checks that pressing Start again during a run stops it. Once item 2 is saved, no further request
 * may follow, the controls are enabled again, and the start field shows the next id, 3. Pressing
 * Start once more resumes from id 3.
 */
package watson.runescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static watson.runescape.GrabberDriver.apply;
import static watson.runescape.GrabberDriver.button;
import static watson.runescape.GrabberDriver.clearFiles;
import static watson.runescape.GrabberDriver.click;
import static watson.runescape.GrabberDriver.field;
import static watson.runescape.GrabberDriver.open;
import static watson.runescape.GrabberDriver.requests;
import static watson.runescape.GrabberDriver.savedSettings;
import static watson.runescape.GrabberDriver.startStub;
import static watson.runescape.GrabberDriver.waitFor;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

public class StopTest {

	private final File log = new File("stop-stub.log");
	private Process stub;

	@After
	public void stopStub() {
		stub.destroy();
	}

	@Test
	public void stopEndsTheRunAndStartResumesFromTheNextId() throws Exception {
		clearFiles();
		stub = startStub(log);
		Grabber grabber = open();
		IntegerField startAt = field(grabber, "startAtField");
		AbstractButton start = button(grabber, "Start");
		apply(grabber, "2", "9");
		click(start);
		// A saved start id of 3 marks item 2 as done, the first point at which a stop can be seen.
		waitFor("the first item", () -> savedSettings().getStartId() == 3, 30);

		click(start);
		assertEquals("Start", start.getText());
		assertTrue(startAt.isEnabled() && grabber.getChckbxSimpleFile().isEnabled()
				&& grabber.getChckbxPrettyPrint().isEnabled());
		assertEquals("3", startAt.getText());
		// Six quiet seconds with still one logged request show that the stopped run fetches
		// nothing more.
		Thread.sleep(6000);
		assertEquals(1, requests(log).size());
		assertEquals("Stopped.", GrabberDriver.<JLabel>field(grabber, "lblStatus").getText());

		click(start);
		waitFor("the run to go on", () -> requests(log).size() == 2, 30);
		assertTrue(requests(log).get(1).endsWith("item=3 200"));
		// Stops the resumed run so it does not keep fetching after the test ends.
		click(start);
	}
}
