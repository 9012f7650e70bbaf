/*
 * Carries an event through EventBus. The fields are public and mutable, and the two-argument
 * constructor leaves data null, as in UpdateHelper's event 47 with value 0.
 */
package com.aldatec.customer.event;

/**
 * An EventBus message: a type telling the receiver, a value telling the case, and optional data.
 */
public class SimpleEvent {
    public int mEventType;
    public int mEventValue;
    public Object data;

    public SimpleEvent(int type, int value) {
        this(type, value, null);
    }

    public SimpleEvent(int type, int value, Object data) {
        this.mEventType = type;
        this.mEventValue = value;
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
