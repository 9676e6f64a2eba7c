package com.telnovel.palmplay.network;

/**
 * BaseParsedEventBusHttpListener for answers handled as the raw body text.
 */
public abstract class BaseStringEventBusHttpListener extends BaseParsedEventBusHttpListener<String> {

    public BaseStringEventBusHttpListener(String action) {
        super(action);
    }

    @Override
    Object parse(String body) {
        return body;
    }
}
