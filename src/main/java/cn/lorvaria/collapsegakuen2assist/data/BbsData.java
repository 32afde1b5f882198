/*
 * Carries one forum entry in two shapes. The seven-argument constructor fills only list fields:
 * thread id, subject, time, author, icon, views and replies. The twelve-argument one adds post id,
 * first, message, floor and the picture list. Fields the chosen constructor skips stay at Java
 * defaults (0 or null), so reading a post field from a list entry gives 0 or null. authorid is set
 * by no constructor, only by setAuthorid.
 */
package cn.lorvaria.collapsegakuen2assist.data;

import java.util.List;

/**
 * A forum thread in a list, or one post of a thread.
 */
public class BbsData {
	private int pid;
	private int tid;
	private int first;
	private String subject;
	private String dateline;
	private String author;
	private int authorid;
	private String authoricon;
	/**
	 * views and replies are held as text, so any counting or comparing needs parsing first.
	 */
	private String views;
	private String replies;
	private String message;
	private int floor;
	private List<BbsImageUrl> imageList;

	/**
	 * Leaves every field at its default. subject, first, views, replies, floor and imageList have
	 * no setter, so an entry built this way keeps those at null or 0.
	 */
	public BbsData() {
	}

	public BbsData(int tid, String subject, String dateline, String author, String authoricon, String views, String replies) {
		this.tid = tid;
		this.subject = subject;
		this.dateline = dateline;
		this.author = author;
		this.authoricon = authoricon;
		this.views = views;
		this.replies = replies;
	}

	public BbsData(int pid, int tid, int first, String subject, String dateline, String author, String authoricon, String views, String replies, String message, int floor, List<BbsImageUrl> imageList) {
		this.pid = pid;
		this.tid = tid;
		this.first = first;
		this.subject = subject;
		this.dateline = dateline;
		this.author = author;
		this.authoricon = authoricon;
		this.views = views;
		this.replies = replies;
		this.message = message;
		this.floor = floor;
		this.imageList = imageList;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getFirst() {
		return first;
	}

	public String getSubject() {
		return subject;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public String getAuthoricon() {
		return authoricon;
	}

	public void setAuthoricon(String authoricon) {
		this.authoricon = authoricon;
	}

	public String getViews() {
		return views;
	}

	public String getReplies() {
		return replies;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<BbsImageUrl> getImageList() {
		return imageList;
	}
}
