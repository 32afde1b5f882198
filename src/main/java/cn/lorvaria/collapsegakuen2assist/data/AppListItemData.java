/*
 * Holds one downloadable app, with every field set only by the constructor, since there are no
 * setters. Only id, name, image address, size, token, package name and version code can be read
 * back. The other fields are stored but have no getter.
 */
package cn.lorvaria.collapsegakuen2assist.data;

import java.util.List;

/**
 * An app in the download list.
 */
public class AppListItemData {
	private int id;
	private String name;
	private String shortName;
	private String imageUrl;
	private String version;
	private float size;
	private int grade;
	private int classId;
	private String token;
	private String packageName;
	private int versionCode;
	private boolean zt;
	private boolean ka;
	private String typename;
	private String remark;
	private int did;
	private String zq;
	private List<String> pictures;

	/**
	 * All eighteen values are positional in field order, so swapping two neighbours of the same
	 * type, such as name and shortName, compiles without complaint.
	 */
	public AppListItemData(int id, String name, String shortName, String imageUrl, String version, float size, int grade, int classId, String token, String packageName, int versionCode, boolean zt, boolean ka, String typename, String remark, int did, String zq, List<String> pictures) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
		this.imageUrl = imageUrl;
		this.version = version;
		this.size = size;
		this.grade = grade;
		this.classId = classId;
		this.token = token;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.zt = zt;
		this.ka = ka;
		this.typename = typename;
		this.remark = remark;
		this.did = did;
		this.zq = zq;
		// The pictures list is kept by reference, so later changes the caller makes to it show
		// through here.
		this.pictures = pictures;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public float getSize() {
		return size;
	}

	public String getToken() {
		return token;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
