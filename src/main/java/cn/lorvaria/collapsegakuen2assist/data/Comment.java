/*
 * Holds one reply comment, with all four values set in the constructor and no setters. dateline is
 * kept as an unparsed String.
 */
package cn.lorvaria.collapsegakuen2assist.data;

/**
 * A reply comment under a forum post.
 */
public class Comment {
	private int id;
	private String author;
	private String dateline;
	private String comment;

	public Comment(int id, String author, String dateline, String comment) {
		this.id = id;
		this.author = author;
		this.dateline = dateline;
		this.comment = comment;
	}

	public int getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}

	public String getDateline() {
		return dateline;
	}

	public String getComment() {
		return comment;
	}
}
