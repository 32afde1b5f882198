/*
 * Serializable value for one gift pack, built in one call with all fifteen values. Only cardNo and
 * id can change afterwards. content, usage and remain are stored but have no getter.
 */
package cn.lorvaria.collapsegakuen2assist.data;

import java.io.Serializable;

/**
 * A gift (card) pack; in the user's own list it also carries the card number and the box entry id.
 */
public class GiftData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized packs readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int aid;
	private String title;
	private String dateline;
	private String endline;
	private String content;
	private String reward;
	private String usage;
	private int remain;
	private int status;
	private int proportion;
	private String icon;
	private String cardNo;
	private int id;
	private int type;
	private String dname;

	/**
	 * Arguments are positional, and many neighbours share a type (six Strings from title to usage,
	 * three ints from remain to proportion), so an order slip compiles silently.
	 */
	public GiftData(int aid, String title, String dateline, String endline, String content, String reward, String usage, int remain, int status, int proportion, String icon, String cardNo, int id, int type, String dname) {
		this.aid = aid;
		this.title = title;
		this.dateline = dateline;
		this.endline = endline;
		this.content = content;
		this.reward = reward;
		this.usage = usage;
		this.remain = remain;
		this.status = status;
		this.proportion = proportion;
		this.icon = icon;
		this.cardNo = cardNo;
		this.id = id;
		this.type = type;
		this.dname = dname;
	}

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getDateline() {
		return dateline;
	}

	public String getEndline() {
		return endline;
	}

	public String getReward() {
		return reward;
	}

	public int getStatus() {
		return status;
	}

	public int getProportion() {
		return proportion;
	}

	public String getIcon() {
		return icon;
	}

	public String getCardNo() {
		return cardNo;
	}

	/**
	 * One of the two mutable fields, so a pack built from a list can get its card number attached
	 * later without being rebuilt.
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getDname() {
		return dname;
	}
}
