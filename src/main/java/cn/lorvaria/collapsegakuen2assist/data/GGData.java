/*
 * Advert bean filled through setters after the no-argument constructor. Being Serializable, it can
 * be put whole into an Intent or Bundle extra.
 */
package cn.lorvaria.collapsegakuen2assist.data;

import java.io.Serializable;

/**
 * An advert: what it links to (url or app aid), its picture and how a tap is handled (status).
 */
public class GGData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int aid;
	private String url;
	private String litpic;
	private String name;
	private String token;
	private int status;

	public GGData() {
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
