/*
 * Maps Event objects to rows of the "logs" table and back through the BaseDao hooks. Both insert
 * paths pass through saveEvent's check. deleteEvent matches rows by the same session and serial
 * pair that Event.equals compares.
 */
package com.belvalin.statistics.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.statistics.event.Event;
import com.simple.database.dao.BaseDao;

import org.json.JSONObject;

public class EventLogTable extends BaseDao {

    public EventLogTable() {
        super("logs");
    }

    protected void fillValues(ContentValues cv, Event entity) {
        cv.put("session_id", entity.session);
        cv.put("log_json", entity.getData().toString());
        cv.put("type", entity.type);
        cv.put("serial_num", entity.serialNum);
        cv.put("host_type", entity.hostType);
    }

    @Override
    protected void fillContentValues(ContentValues cv, Object object) {
        fillValues(cv, (Event) object);
    }

    public void saveEvent(Event event) {
        // Events lacking a session or serial number are dropped silently, so one built by
        // Event(JSONObject, int) is stored only if the caller sets serialNum.
        if (event != null && !TextUtils.isEmpty(event.session) && !TextUtils.isEmpty(event.serialNum)) {
            super.insert(event);
        }
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readEvent(cursor);
    }

    public void deleteEvent(Event event) {
        delete("session_id=? and serial_num=?",
                new String[] {event.session, event.serialNum});
    }

    @Override
    public void insert(Object object) {
        saveEvent((Event) object);
    }

    protected Event readEvent(Cursor cursor) {
        // Reads by index in id, session_id, log_json, type, serial_num, host_type order. The
        // serial the constructor generates is overwritten below, and fields after a failing step
        // keep their constructor defaults.
        Event event = new Event(cursor.getString(3));
        event.id = cursor.getInt(0);

        try {
            event.session = cursor.getString(1);
            event.data = new JSONObject(cursor.getString(2));
            event.type = cursor.getString(3);
            event.serialNum  = cursor.getString(4);
            event.hostType = cursor.getInt(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }
}
