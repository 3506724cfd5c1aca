// Stand-in for xUtils 2, written for this project: MyhttpClient only declares a field of this type.
package com.lidroid.xutils.http.callback;

public interface HttpRedirectHandler {
}
