/*
 * Saves and reads, in SPManager preferences, whether the new-version message has been read on the
 * individual center screen; a missing key reads as false.
 */
package com.telnovel.palmplay.badge;

import com.telnovel.palmplay.manager.SPManager;

public class IndividualCenterBadgeUtil {

	public static boolean isIndividualCenterUINewVersionMessageRead() {
		return SPManager.getInstance().getBoolean("sp.key.new_version.read_on_individual_center", false);
	}

	public static void setIndividualCenterUINewVersionMessageRead(boolean isRead) {
		SPManager.getInstance().putBoolean("sp.key.new_version.read_on_individual_center", isRead);
	}

}
