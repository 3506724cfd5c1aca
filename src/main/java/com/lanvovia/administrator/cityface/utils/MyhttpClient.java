/*
 * Sends xUtils HTTP requests to UrlConfig.BASE_IP through one shared HttpUtils instance. Callers
 * pass a relative path and either a string map or ready RequestParams. Map entries go to the query
 * string for GET and to the body for POST. Every variant except the RequestParams GET attaches a
 * token header read from preferences before sending, and results arrive asynchronously through the
 * caller's RequestCallBack.
 */
package com.lanvovia.administrator.cityface.utils;

import android.content.Context;

import com.lanvovia.administrator.cityface.MyApplication;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.CookieStore;

public class MyhttpClient {

    private static final String BASE_URL = UrlConfig.BASE_IP;

    /**
     * One client serves every call, so its settings apply to all requests.
     */
    private static HttpUtils xUtileHttp = new HttpUtils();

    private static CookieStore myCookieStore = null;

    HttpRedirectHandler mHttpRedirectHandler;

    /**
     * paramsMap must not be null, because it is logged before use. Each entry is added to the query
     * string, since a GET has no body, and the token header is added afterwards.
     */
    public static void get(Context mContext, String url, HashMap<String, String> paramsMap, RequestCallBack<String> responseHandler) {
        MyLog.i("get参数", paramsMap.toString());
        RequestParams params = new RequestParams();
        Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        addToken(params);
        xUtileHttp.send(HttpRequest.HttpMethod.GET, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Same as the map-based get, but the entries become form body parameters.
     */
    public static void post(Context mContext, String url, HashMap<String, String> paramsMap, RequestCallBack<String> responseHandler) {
        MyLog.i("post参数", paramsMap.toString());
        RequestParams params = new RequestParams();
        Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        addToken(params);
        xUtileHttp.send(HttpRequest.HttpMethod.POST, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Adds the token to the caller's own params object, so that object is modified.
     */
    public static void post(Context mContext, String url, RequestParams params, RequestCallBack<String> responseHandler) {
        addToken(params);
        xUtileHttp.send(HttpRequest.HttpMethod.POST, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Reads the token through the application instance, not the caller's context. A missing token
     * yields an empty header value.
     */
    private static void addToken(RequestParams params) {
        String token = PreferencesUtils.getValueFromSPMap(MyApplication.instance, PreferencesUtils.Keys.TOKEN);
        params.addHeader("token", token);
    }

    /**
     * Sends params unchanged. Unlike the other variants, it adds no token header.
     */
    public static void get(Context mContext, String url, RequestParams params, RequestCallBack<String> responseHandler) {
        xUtileHttp.send(HttpRequest.HttpMethod.GET, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Plain concatenation with no separator inserted, so relativeUrl must fit directly after
     * BASE_URL.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        MyLog.i("访问地址", BASE_URL + relativeUrl);
        return BASE_URL + relativeUrl;
    }
}
