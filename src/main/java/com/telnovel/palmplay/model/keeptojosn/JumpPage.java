package com.telnovel.palmplay.model.keeptojosn;

/**
 * The screen an APK's comment asks to open after install: type URL (a web page, typeValue is the
 * encoded address, title "F" hides the title bar) or PAGE (typeValue is an encoded app link).
 */
public class JumpPage {
    public String type;
    public String typeValue;
    public String title;
}
