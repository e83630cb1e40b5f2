package jp.elvera.ui.analysis;

/**
 * One web search entry: a name shown in the menu and a URL whose "[column]" fields are replaced by
 * the values of the selected row.
 */
public class WebSearchProperty {

	private String name;

	private String url;

	public WebSearchProperty(String name, String url) {
		this(name, url, "");
	}

	/**
	 * @param description not kept: nothing reads it
	 */
	public WebSearchProperty(String name, String url, String description) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}
}
