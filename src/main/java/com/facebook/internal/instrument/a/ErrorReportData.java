package com.facebook.internal.instrument.a;

import com.facebook.internal.instrument.c;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReportData
{
    private String b;
    private String a;
    private Long c_3;
    
    public ErrorReportData(File file)
    {
        a = file.getName();
        JSONObject json = c.a(a, true);
        // When the file cannot be read, both fields stay null and a() reports the entry as
        // invalid.
        if (json != null)
        {
            c_3 = Long.valueOf(json.optLong("timestamp", 0L));
            b = json.optString("error_message", null);
        }
    }
    
    public ErrorReportData(String message)
    {
        c_3 = Long.valueOf(System.currentTimeMillis() / 1000L);
        b = message;
        // Timestamps are in seconds, so a message logged at 1234 seconds is stored as
        // "error_log_1234.json".
        a = "error_log_" + c_3 + ".json";
    }
    
    // Orders newer reports first; a report without a timestamp comes first
    public int a(ErrorReportData other)
    {
        if (c_3 == null)
        {
            return -1;
        }
        if (other.c_3 == null)
        {
            return 1;
        }
        return other.c_3.compareTo(c_3);
    }
    
    public boolean a()
    {
        return (b != null) && (c_3 != null);
    }
    
    public void b()
    {
        // Only entries with both a message and a timestamp are written.
        if (a()) {
            c.a(a, toString());
        }
    }
    
    public void c()
    {
      c.a(a);
    }
    
    public JSONObject d()
    {
        Object result = new JSONObject();
        try
        {
            if (c_3 != null) {
                ((JSONObject)result).put("timestamp", c_3);
            }
            ((JSONObject)result).put("error_message", b);
            result = (JSONObject)result;
        }
        catch (JSONException e)
        {
            // On failure the caller gets null, and toString() then returns null as well.
            result = null;
        }
        return (JSONObject)result;
    }
    
    @Override
    public String toString()
    {
        JSONObject json = d();
        return json == null ? null : json.toString();
    }
}
