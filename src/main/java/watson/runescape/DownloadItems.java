package watson.runescape;

import com.google.gson.Gson;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingWorker;

/**
 * Background worker that fetches item ids from startId to endId in order, one request at a time,
 * and hands each parsed item to Grabber.
 */
public class DownloadItems extends SwingWorker<Integer, String> {

	private int startId;
	private int endId;
	private Gson GSON;
	private long lastGrab = 0L;
	private volatile boolean running;

	public DownloadItems(Gson GSON, int startId, int endId) {
		this.GSON = GSON;
		this.startId = startId;
		this.endId = endId;
	}

	@Override
	protected Integer doInBackground() throws Exception {
		while (running) {
			if (startId <= endId) {
				// Wait at least five seconds between requests
				if (System.currentTimeMillis() - lastGrab > 5000) {
					downloadItem(startId);
					startId++;
					lastGrab = System.currentTimeMillis();
					// startId has already been advanced, so the saved start is the next id to try
					// and a restart does not refetch the last one. The window's state is changed on
					// the event thread only.
					final int nextId = startId;
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							Grabber.updateStartId(nextId);
						}
					});
				}
			} else {
				break;
			}
		}
		return 1;
	}

	private void downloadItem(int id) {
		try {
			System.out.println("trying " + id);
			URL rsUrl = new URL(Grabber.URL_START + id);
			BufferedReader in = new BufferedReader(new InputStreamReader(rsUrl.openStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				// Only lines starting with "{" are parsed. Other lines are skipped, and if the
				// parse gives null the reading stops.
				if (inputLine.startsWith("{")) {
					Item itemgrab = GSON.fromJson(inputLine, Item.class);
					if (itemgrab == null) {
						break;
					}
					System.out.println("Added " + itemgrab.item.getName());
					// The shared list, the Swing list model and the list file are changed on the
					// event thread, in the order the items come.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							Grabber.itemList.add(itemgrab.item);
							Grabber.updateList();
							Grabber.writeItems();
						}
					});
				}
			}
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e1) {
			System.out.println("Failed to find " + Grabber.URL_START + id);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Matches a response whose JSON wraps the item under a field named "item".
	 */
	private static class Item {
		private RSItem item;

		public Item(RSItem item) {
			this.item = item;
		}
	}
}
