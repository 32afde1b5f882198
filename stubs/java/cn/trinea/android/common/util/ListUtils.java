// Stand-in for ListUtils of the Trinea Android Common library (cn.trinea.android.common.util).
// Not the real library: only the member the app calls.
package cn.trinea.android.common.util;

import java.util.List;

public class ListUtils {

	private ListUtils() {
	}

	/** @return the list's size, 0 for null */
	public static <V> int getSize(List<V> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
}
