package cn.lorvaria.collapsegakuen2assist.data;

/**
 * A headline banner: the article it opens, its picture and its place in the row.
 */
public class BannerData {
	private String aid;
	private String title;
	private String description;
	private String litpic;
	private String pubdate;
	private int index;

	public BannerData(String aid, String title, String description, String litpic, String pubdate, int index) {
		this.aid = aid;
		this.title = title;
		this.description = description;
		this.litpic = litpic;
		this.pubdate = pubdate;
		this.index = index;
	}

	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getPubdate() {
		return pubdate;
	}
}
