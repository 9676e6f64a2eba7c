/*
 * Orders pop entries by their type's typeValue; with descending true a higher value sorts first,
 * e.g. ForceUpdate (100) before NotForceUpdate (98), and null entries or types compare as equal.
 */
package com.telnovel.palmplay.main.utils;

import java.util.Comparator;

public class MainPopComparator implements Comparator<MainPopEntity> {
	private boolean descending = false;

	public MainPopComparator(boolean descending) {
		this.descending = descending;
	}

	@Override
	public int compare(MainPopEntity lhs, MainPopEntity rhs) {
		int result = 0;

		if (lhs != null && rhs != null && lhs.popType != null && rhs.popType != null) {
			if (rhs.popType.getTypeValue() > lhs.popType.getTypeValue()) {
				result = descending ? 1 : -1;
			} else if (rhs.popType.getTypeValue() < lhs.popType.getTypeValue()) {
				result = descending ? -1 : 1;
			}
		}
		return result;
	}

}
