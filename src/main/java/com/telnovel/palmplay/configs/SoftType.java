package com.telnovel.palmplay.configs;

/**
 * 1.the apps is tagged with Game or APP . 这是Enum一封类分别是APP，GAME 和SoftType
 */
public enum SoftType {
    APP,GAME,SoftType;

    public static String getTypeApp(){
        return APP.toString();
    }

    public static String getTypeGame(){
        return GAME.toString();
    }

}
