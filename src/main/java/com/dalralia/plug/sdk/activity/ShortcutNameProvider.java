package com.dalralia.plug.sdk.activity;

/**
 * Gives the name under which a plugin screen is offered as a shortcut.
 */
public interface ShortcutNameProvider {
    String getShortcutName();
}
