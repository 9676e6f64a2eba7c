package com.telnovel.palmplay.model.v6_6;

/**
 * A running process read from /proc: its pid, name and memory (formatted sizes).
 */
public class ProcessInfo {
    public int pid;
    public String processName;
    public String allMemory;
    public String useMemory;
}
