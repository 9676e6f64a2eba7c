/*
 * Declares one shared negative integer constant for callers to compare against.
 */
package com.telnovel.palmplay.manager;

public class Code {
    public static final int CODE_506_NEGATIVE =-506;
}
