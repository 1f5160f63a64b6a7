/*
 * Checks that selecting an item in the window's list fills the id and name fields from that item,
 * and that clearing the selection empties them. The list comes from list.json, written before the
 * window opens.
 */
package watson.runescape;

import static org.junit.Assert.assertEquals;
import static watson.runescape.GrabberDriver.LIST;
import static watson.runescape.GrabberDriver.clearFiles;
import static watson.runescape.GrabberDriver.field;
import static watson.runescape.GrabberDriver.onEdt;
import static watson.runescape.GrabberDriver.open;
import static watson.runescape.GrabberDriver.write;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

public class SelectionTest {

	@Test
	public void selectedItemShowsItsIdAndNameUntilCleared() throws Exception {
		clearFiles();
		write(LIST, "[{\"id\":2,\"name\":\"Copper nugget\"},{\"id\":5,\"name\":\"Tin whistle\"}]");
		Grabber grabber = open();
		JList<RSItem> list = field(grabber, "list");
		JTextField id = field(grabber, "idField");
		JTextField name = field(grabber, "nameField");

		// onEdt waits for the selection change on the event thread, so the fields are already
		// updated when read.
		onEdt(() -> {
			list.setSelectedIndex(1);
			return null;
		});
		assertEquals("5", id.getText());
		assertEquals("Tin whistle", name.getText());

		onEdt(() -> {
			list.clearSelection();
			return null;
		});
		assertEquals("", id.getText());
		assertEquals("", name.getText());
	}
}
