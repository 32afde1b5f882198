/*
 * Mutable row holder for the tp_ls_card table. It is built empty and each column is copied in
 * through its setter. cost, attack, health and durable are int; every other column is a String.
 * Every field has a setter, but only id, name, nameen, type, race, attack and description have
 * getters, so the rest can be written but not read back through this class.
 */
package cn.lorvaria.collapsegakuen2assist.data;

/**
 * A card of the tp_ls_card table.
 */
public class KaPaiData {
	private int id;
	private String name;
	private String nameen;
	private String nametai;
	private String type;
	private String profession;
	private String cardpicthumb;
	private String cardpicthumb2;
	private String painter;
	private String gain;
	private String need;
	private String race;
	/**
	 * iscollect is held as text, so checking it means comparing strings rather than testing a
	 * boolean.
	 */
	private String iscollect;
	private String camp;
	private String quality;
	/**
	 * The four int columns keep whatever whole numbers the caller copies in; nothing here checks
	 * their range.
	 */
	private int cost;
	private int attack;
	private int health;
	private int durable;
	private String source;
	private String feature;
	private String description;

	/**
	 * Numbers start at 0 and strings at null, so an int column that was never set can't be told
	 * apart from a real 0 by its value.
	 */
	public KaPaiData() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameen() {
		return nameen;
	}

	public void setNameen(String nameen) {
		this.nameen = nameen;
	}

	public void setNametai(String nametai) {
		this.nametai = nametai;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public void setCardpicthumb(String cardpicthumb) {
		this.cardpicthumb = cardpicthumb;
	}

	public void setCardpicthumb2(String cardpicthumb2) {
		this.cardpicthumb2 = cardpicthumb2;
	}

	public void setPainter(String painter) {
		this.painter = painter;
	}

	public void setGain(String gain) {
		this.gain = gain;
	}

	public void setNeed(String need) {
		this.need = need;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}

	public void setCamp(String camp) {
		this.camp = camp;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getAttack() {
		return attack;
	}

	public void setAttack(int attack) {
		this.attack = attack;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public void setDurable(int durable) {
		this.durable = durable;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
