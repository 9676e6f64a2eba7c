/*
 * Video entry with no fields beyond those of CommonInfo.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.palmplay.model.CommonInfo;

public class VideoItem extends CommonInfo {
}
