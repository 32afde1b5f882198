package cn.lorvaria.collapsegakuen2assist.data;

/**
 * An emoticon: its code in text and its picture address.
 */
public class EmojiData {
	private String code;
	private String imgurl;

	public EmojiData() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
