// Stand-in for xUtils 2, written for this project: only the method names MyhttpClient uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
