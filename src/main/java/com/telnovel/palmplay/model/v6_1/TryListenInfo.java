package com.telnovel.palmplay.model.v6_1;

/**
 * The trial (try_click) answer for a song or a video: the address of the trial file and its size.
 */
public class TryListenInfo {
    public String shortUrl;
    public long sourceSize;
}
