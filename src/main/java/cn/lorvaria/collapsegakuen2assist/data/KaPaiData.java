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
	private String iscollect;
	private String camp;
	private String quality;
	private int cost;
	private int attack;
	private int health;
	private int durable;
	private String source;
	private String feature;
	private String description;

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

	public String getNametai() {
		return nametai;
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

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getCardpicthumb() {
		return cardpicthumb;
	}

	public void setCardpicthumb(String cardpicthumb) {
		this.cardpicthumb = cardpicthumb;
	}

	public String getCardpicthumb2() {
		return cardpicthumb2;
	}

	public void setCardpicthumb2(String cardpicthumb2) {
		this.cardpicthumb2 = cardpicthumb2;
	}

	public String getPainter() {
		return painter;
	}

	public void setPainter(String painter) {
		this.painter = painter;
	}

	public String getGain() {
		return gain;
	}

	public void setGain(String gain) {
		this.gain = gain;
	}

	public String getNeed() {
		return need;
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

	public String getIscollect() {
		return iscollect;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}

	public String getCamp() {
		return camp;
	}

	public void setCamp(String camp) {
		this.camp = camp;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public int getCost() {
		return cost;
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

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getDurable() {
		return durable;
	}

	public void setDurable(int durable) {
		this.durable = durable;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getFeature() {
		return feature;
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
