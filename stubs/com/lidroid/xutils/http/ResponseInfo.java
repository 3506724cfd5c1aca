// Stand-in for xUtils 2, written for this project: the body and the headers of a response.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseInfo<T> {

    public final T result;
    private final Map<String, List<String>> headers;

    public ResponseInfo(Map<String, List<String>> headers, T result) {
        this.headers = headers;
        this.result = result;
    }

    /** Headers of that name (case-insensitive); an empty array when there are none. */
    public Header[] getHeaders(String name) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                for (String value : e.getValue()) {
                    list.add(new BasicHeader(e.getKey(), value));
                }
            }
        }
        return list.toArray(new Header[0]);
    }
}
