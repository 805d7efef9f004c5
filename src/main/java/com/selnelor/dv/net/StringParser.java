package com.selnelor.dv.net;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the camera's CGI replies: one {@code var key="value";} line per value.
 */
public class StringParser {
    private static final Pattern LINE = Pattern.compile("var\\s+([^=\\s]+)\\s*=\\s*\"([^\"]*)\"\\s*;");

    /**
     * Puts every key/value pair of content into map and returns how many were found.
     */
    public static int getKeyValueMap(String content, Map<String, String> map) {
        int count = 0;
        if (content == null) {
            return 0;
        }
        Matcher matcher = LINE.matcher(content);
        while (matcher.find()) {
            map.put(matcher.group(1), matcher.group(2));
            count++;
        }
        return count;
    }

    public static int getMap(String content, Map<String, String> map) {
        return getKeyValueMap(content, map);
    }

    public static Map<String, String> getMap2(String content, Map<String, String> map) {
        getKeyValueMap(content, map);
        return map;
    }
}
