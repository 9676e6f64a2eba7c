package com.telnovel.palmplay.model.v6_0;

/**
 * The login data of the startup and login answers: the session, the user id and the coin balance.
 */
public class LoginResult {
    public String sessionID;
    public String uid;
    public int coin;
}
