/*
 * Holds one analytics event: a type, host type, session and serial number plus a JSON payload that
 * the factories fill and EventLogTable stores. A process-wide session id, hashed from the device
 * id and the current time, is computed at class load and copied into each new event. resetSession
 * only clears the flag, so the id changes at the next initSession call. Two events are equal when
 * session and serial number match.
 */
package com.belvalin.statistics.event;

import android.text.TextUtils;

import com.belvalin.config.DeviceConfig;
import com.brivotec.utils.HashUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 事件对象
 */
public class Event {

    /**
     * Event session id
     */
    public static String sessionId = "";

    /**
     * whether the session id has been initialized
     */
    private static boolean sessionInitialized = false;

    /**
     * 计数器；
     */
    private static final AtomicInteger serialCounter = new AtomicInteger(0);

    static {
        initSession();
    }
    /**
     * id for database serial
     */
    public int id;

    /**
     * object type, use for database
     */
    public String type = "";

    /**
     * host type
     */
    public int hostType = 1;

    /**
     * Event session，
     */
    public String session = sessionId;

    /**
     * Serial Number;
     */
    public String serialNum;

    /**
     * data object
     */
    public JSONObject data = new JSONObject();

    /**
     * @param type event topic
     */
    public Event(String type) {
        this(type, 1);

    }

    /**
     * @param type     event topic
     * @param hostType event host type
     */
    public Event(String type, int hostType) {
        this.type = type;
        // The type is also written into the payload, so the stored JSON carries it even though it
        // has its own column.
        putString("type", this.type);

        this.hostType = hostType;

        // If the static id is still empty, the flag is cleared to force initSession to recompute
        // it, and this event takes the new value, since the field initializer ran with the empty
        // one.
        if (TextUtils.isEmpty(sessionId)) {
            sessionInitialized = false;
            initSession();
            this.session = sessionId;
        }

        // Serial number is the current milliseconds plus a process-wide counter, e.g. a clock
        // reading of 50000 with counter 7 gives "50007".
        this.serialNum = String.valueOf(System.currentTimeMillis() + serialCounter.incrementAndGet());
    }

    /**
     * Wraps an existing payload without setting type or serialNum, which stays null until
     * assigned.
     */
    public Event(JSONObject data, int hostType) {
        this.data = data;
        this.hostType = hostType;
    }

    /**
     * init session id from device id and current time
     */
    public static void initSession() {
        // Runs its body once until resetSession clears the flag.
        if (sessionInitialized) return;

        String deviceId = DeviceConfig.getInstance().getDeviceId();
        long timestamp = System.currentTimeMillis();
        Event.sessionId = HashUtils.hash(deviceId + timestamp);
        sessionInitialized = true;
    }

    /**
     * when reset session, call it
     */
    public static void resetSession() {
        sessionInitialized = false;
    }

    public String getString(String key) {
        return data != null ? data.optString(key) : "";
    }

    public void putObject(String key, Object value) {
        try {
            data.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putString(String key, String value) {
        try {
            // Empty keys are ignored here; putObject has no such check.
            if (!TextUtils.isEmpty(key)) {
                data.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        return !(session != null ? !session.equals(event.session) : event.session != null) &&
                (serialNum != null ? serialNum.equals(event.serialNum) : event.serialNum == null);
    }

    @Override
    public int hashCode() {
        int result = (session != null ? session.hashCode() : 0);
        result = 31 * result + (serialNum != null ? serialNum.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "serialNum='" + serialNum + '\'' +
                ", mData=" + data +
                ", id=" + id +
                ", type='" + type + '\'' +
                '}';
    }
}
