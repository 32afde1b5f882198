package cn.lorvaria.collapsegakuen2assist.util;

public class DataTypeMap {

	/**
	 * Server addresses that NetAddress appends its "m=...&a=..." (or forum "mod=...") tags to.
	 */
	public static class NetHeadURL {
		/** app comments: m=apizhushou&a=lists */
		public static final String NEW_COMMENT = "http://api.helper.example/index.php?";
		/** forum member actions (Discuz member.php): mod=lostpasswd */
		public static final String NEW_BBS = "http://forum.helper.example/member.php?";
		public static final String HEAD_URL = "http://api.helper.example/index.php?";

		/** helper API: m=apizhushou&a=cardbox, cardboxdele, ... */
		public static String NEW_HEAD_URL() {
			return "http://api.helper.example/index.php?";
		}
	}
}
