package cn.lorvaria.collapsegakuen2assist.data;

/**
 * The address of a picture in a forum post.
 */
public class BbsImageUrl {
	private String pathurl;

	public BbsImageUrl(String pathurl) {
		this.pathurl = pathurl;
	}

	public String getPathurl() {
		return pathurl;
	}
}
