package cn.lorvaria.collapsegakuen2assist.data;

/**
 * A hot search keyword with its icon.
 */
public class SearchHotData {
	private String appName;
	private String icon_url;

	public SearchHotData() {
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
}
