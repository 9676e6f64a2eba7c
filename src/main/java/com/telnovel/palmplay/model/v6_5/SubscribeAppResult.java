package com.telnovel.palmplay.model.v6_5;

/**
 * The answer to subscribing to an upcoming app: the server's code and its message.
 */
public class SubscribeAppResult {
    public String code;
    public String desc;
}
