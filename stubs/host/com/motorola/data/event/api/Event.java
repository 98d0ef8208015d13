package com.motorola.data.event.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** Host stand-in for the phone's check-in event API (another app's library): an event's named values. */
public class Event {
    public final Map<String, String> values = new LinkedHashMap<>();

    public Event setValue(String name, String value) {
        values.put(name, value);
        return this;
    }
}
