/*
 * Pulls quoted key/value pairs out of the sync text with a regular expression and builds a pooled
 * Message holding one of two state types. Both parsers share fields() to collect the pairs and
 * message() to wrap the result. Any field that cannot be read as a number makes the whole parse
 * return null.
 */
package com.selnelor.dv.live;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the camera's sync text, {"mode":"M";"state":"S";"event":"E";"pasttime":"T"}, into a
 * Message. what 0 is a state sync whose obj is a SyncStateMessage (old path) or
 * SyncStateMessageStr (new path). Text that lacks a field, or holds "null" in one, gives null.
 */
public class SyncMessageManager {
    public static final int MSG_SYNC_STATE = 0;

    /**
     * Matches "key":"value" anywhere in the text and ignores the separators between pairs; a later
     * duplicate key overwrites an earlier one.
     */
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    public static Message parseSyncMessage(String text) {
        Map<String, String> fields = fields(text);
        try {
            SyncStateMessage state = new SyncStateMessage();
            // A missing field gives null here, and Integer.parseInt rejects both null and "null"
            // with NumberFormatException, so either case ends in the catch.
            state.mode = Integer.parseInt(fields.get("mode"));
            state.state = Integer.parseInt(fields.get("state"));
            state.event = Integer.parseInt(fields.get("event"));
            state.pasttime = Integer.parseInt(fields.get("pasttime"));
            return message(state);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Message parseSyncMessageStr(String text) {
        Map<String, String> fields = fields(text);
        String mode = fields.get("mode");
        // The mode is kept as text and is never parsed, so its null, "null" and empty cases have
        // to be rejected by hand.
        if (mode == null || mode.equals("null") || mode.equals("")) {
            return null;
        }
        try {
            SyncStateMessageStr state = new SyncStateMessageStr();
            state.mode = mode;
            state.state = Integer.parseInt(fields.get("state"));
            state.event = Integer.parseInt(fields.get("event"));
            state.pasttime = Integer.parseInt(fields.get("pasttime"));
            return message(state);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> fields(String text) {
        Map<String, String> fields = new HashMap<String, String>();
        // Null text yields an empty map, which both parsers then turn into null.
        if (text != null) {
            Matcher matcher = FIELD.matcher(text);
            while (matcher.find()) {
                fields.put(matcher.group(1), matcher.group(2));
            }
        }
        return fields;
    }

    private static Message message(Object state) {
        // The Message is taken from the pool rather than constructed.
        Message msg = Message.obtain();
        msg.what = MSG_SYNC_STATE;
        msg.obj = state;
        return msg;
    }
}
