/*
 * Holds the id range and output options that Grabber saves to and loads from settings.json with
 * Gson.
 */
package watson.runescape;

import com.google.gson.annotations.Expose;

public class Settings {

	/**
	 * Every field is marked with Expose, so a Gson that filters on that annotation and one that
	 * does not write the same fields.
	 */
	@Expose
	private int startId;
	@Expose
	private int endId;
	@Expose
	private boolean prettyPrinting;
	@Expose
	private boolean useExpose;

	/**
	 * Gson uses this constructor when loading, so missing keys keep these values. The range is
	 * inclusive, since the worker fetches while the start is <= the end.
	 */
	public Settings() {
		this.startId = 0;
		this.endId = 40000;
		prettyPrinting = true;
		useExpose = false;
	}

	public Settings(int startId, int endId, boolean prettyPrinting, boolean useExpose) {
		this.startId = startId;
		this.endId = endId;
		this.prettyPrinting = prettyPrinting;
		this.useExpose = useExpose;
	}

	public int getStartId() {
		return startId;
	}

	public void setStartId(int startId) {
		this.startId = startId;
	}

	public int getEndId() {
		return endId;
	}

	public void setEndId(int endId) {
		this.endId = endId;
	}

	public boolean isPrettyPrinting() {
		return prettyPrinting;
	}

	public void setPrettyPrinting(boolean prettyPrinting) {
		this.prettyPrinting = prettyPrinting;
	}

	public boolean isUseExpose() {
		return useExpose;
	}

	public void setUseExpose(boolean useExpose) {
		this.useExpose = useExpose;
	}
}
