/*
 * Mutable holder for one article's detail, filled through setters. aid stays a String here. list
 * is null until setList runs, so a caller that does not check for null fails on a detail without
 * videos.
 */
package cn.lorvaria.collapsegakuen2assist.data;

import java.util.List;

/**
 * An article's detail: its page address and, for videos, the video addresses (list).
 */
public class NewsDetailInfo {
	private String aid;
	private String title;
	private String url;
	private String pubdate;
	private List<String> list;

	public NewsDetailInfo() {
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
