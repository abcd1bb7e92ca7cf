package com.solsabex.sdk;

import org.json.JSONObject;

/** Container for a request and its corresponding numeric status code and response */
final class HttpResponse {
    /**
     * Fields are set once in the constructor. body is whatever parseResponse returned.
     */
    final HttpRequest request;
    int statusCode;
    JSONObject body;

    /** Constructor: sets all the fields */
    public HttpResponse(HttpRequest request, int statusCode, JSONObject body) {
        this.request = request;
        this.statusCode = statusCode;
        this.body = body;
    }

}
