/*
 * Mutable board record filled through setters after the empty constructor. threads, todayposts and
 * favtimes are plain ints. isfavorite is an int flag rather than a boolean, so it reads 0 until a
 * setter puts 1 in it.
 */
package cn.lorvaria.collapsegakuen2assist.data;

/**
 * A forum board: name, counts, icon and whether the user follows it (isfavorite 1).
 */
public class PlateData {
	private String name;
	private int threads;
	private int todayposts;
	private int favtimes;
	private String icon;
	private int isfavorite;

	public PlateData() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public int getTodayposts() {
		return todayposts;
	}

	public void setTodayposts(int todayposts) {
		this.todayposts = todayposts;
	}

	public int getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(int favtimes) {
		this.favtimes = favtimes;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}
}
