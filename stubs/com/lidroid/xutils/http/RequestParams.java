// Stand-in for xUtils 2, written for this project: the parameters and headers of one request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    // {name, value}: value is a String (may be null) or a File; kept in the order added
    private final List<Object[]> bodyParams = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> queryParams = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Read by HttpUtils. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }

    /** Read by HttpUtils. */
    public List<String[]> getQueryParams() {
        return queryParams;
    }

    /** Read by HttpUtils. */
    public List<String[]> getHeaders() {
        return headers;
    }
}
