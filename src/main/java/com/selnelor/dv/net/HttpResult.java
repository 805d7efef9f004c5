package com.selnelor.dv.net;

/**
 * The status code and body of one HTTP GET; statusCode is -1 when the request failed.
 */
public class HttpResult {
    public int statusCode;
    public String content;
}
