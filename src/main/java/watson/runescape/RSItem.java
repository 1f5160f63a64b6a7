package watson.runescape;

import com.google.gson.annotations.Expose;

/**
 * An item as the item database service returns it under "item" in detail.json. Only id and name
 * are exposed, so the simple file holds Id,Name while the full file keeps all data.
 */
public class RSItem {

	@Expose
	private int id;
	@Expose
	private String name;
	private String description;
	private String type;
	private String typeIcon;
	private String icon;
	private String icon_large;
	private String members;
	private Price current;
	private Price today;
	private Change day30;
	private Change day90;
	private Change day180;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Price and Change are only ever filled by Gson from detail.json; nothing in this class reads
	 * them.
	 */
	private static class Price {
		private String trend;
		private String price;
	}

	private static class Change {
		private String trend;
		private String change;
	}
}
