/*
 * Message time display kinds; ERROR_ values mean the time is after now.
 */
package com.telnovel.palmplay.setting;

public enum SysMsgShowDateType {
    YYYY_MM_DD, HH_mm , YESTERDAY, ERROR_YYYY, ERROR_MM, ERROR_DD, ERROR_HH ,ERROR_mm
}
