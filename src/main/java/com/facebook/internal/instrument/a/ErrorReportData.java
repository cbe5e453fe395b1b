/*
 * Holds one error report as a message plus a timestamp in seconds, and turns it into JSON with the
 * keys timestamp and error_message. An instance is built either from a file, by passing the file's
 * name to c.a, or from a new message, which also derives the file name. save passes the file name
 * and JSON text to c.a only when isValid holds. compareTo puts larger timestamps first.
 */
package com.facebook.internal.instrument.a;

import com.facebook.internal.instrument.c;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReportData
{
    private String errorMessage;
    private String filename;
    private Long timestamp;
    
    public ErrorReportData(File file)
    {
        filename = file.getName();
        JSONObject json = c.a(filename, true);
        // When the file cannot be read, both fields stay null and isValid() reports the entry as
        // invalid.
        if (json != null)
        {
            // A missing timestamp key gives 0, not null, so a parsed entry that has a message
            // counts as valid even without a timestamp.
            timestamp = Long.valueOf(json.optLong("timestamp", 0L));
            errorMessage = json.optString("error_message", null);
        }
    }
    
    public ErrorReportData(String message)
    {
        // The value is in seconds and also names the file; a timestamp of 1234 gives
        // error_log_1234.json.
        timestamp = Long.valueOf(System.currentTimeMillis() / 1000L);
        errorMessage = message;
        filename = "error_log_" + timestamp + ".json";
    }
    
    // Orders newer reports first; a report without a timestamp comes first
    public int compareTo(ErrorReportData other)
    {
        if (timestamp == null)
        {
            return -1;
        }
        if (other.timestamp == null)
        {
            return 1;
        }
        // The arguments are reversed so the larger timestamp sorts first; with this at 9 and other
        // at 5, 5.compareTo(9) is negative and this comes first.
        return other.timestamp.compareTo(timestamp);
    }
    
    public boolean isValid()
    {
        return (errorMessage != null) && (timestamp != null);
    }
    
    public void save()
    {
        if (isValid()) {
            c.a(filename, toString());
        }
    }
    
    public void clear()
    {
      c.a(filename);
    }
    
    public JSONObject toJSON()
    {
        JSONObject result = new JSONObject();
        try
        {
            if (timestamp != null) {
                result.put("timestamp", timestamp);
            }
            // With a null message, org.json's put removes the key instead of storing null, so the
            // output then holds only the timestamp.
            result.put("error_message", errorMessage);
        }
        catch (JSONException e)
        {
            // A null here also makes toString return null.
            result = null;
        }
        return result;
    }
    
    @Override
    public String toString()
    {
        JSONObject json = toJSON();
        return json == null ? null : json.toString();
    }
}
