package com.syrano.ws.models;

/**
 * Kinds of action, as the web service names them in an action's "Type".
 */
public enum ActionType {
    DATA("data"),
    URL("url"),
    CALL("call"),
    SMS("sms"),
    EMAIL("email"),
    CALENDAR("calendar"),
    SHARE("share"),
    MAP("map"),
    TEXT("text"),
    VCARD("vcard");

    private final String value;

    ActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
