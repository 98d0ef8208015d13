package com.motorola.android.provider;

import com.motorola.data.event.api.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the phone's check-in service (another app): publish hands the event over, and
 * the service keeps every event it received, in order, for the host to read, and prints it.
 */
public class CheckinEvent extends Event {
    private static final List<CheckinEvent> sReceived = new ArrayList<>();

    public final String tag, name, version;
    public final long timestamp;

    public CheckinEvent(String tag, String name, String version, long timestamp) {
        this.tag = tag;
        this.name = name;
        this.version = version;
        this.timestamp = timestamp;
    }

    public void publish(Object contentResolver) {
        synchronized (sReceived) {
            sReceived.add(this);
        }
        System.out.println("checkin " + tag + " " + name + " " + version + " " + values);
    }

    /** The events received so far. */
    public static List<CheckinEvent> received() {
        synchronized (sReceived) {
            return new ArrayList<>(sReceived);
        }
    }
}
