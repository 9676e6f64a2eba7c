package com.telnovel.palmplay.model.v6_0;

/**
 * One translated text of the startup answer's language list: the text (value) of a key in a
 * language (lan).
 */
public class LanguageAttr {
    public String lan;
    public String key;
    public String value;
}
