// Stand-in for xUtils 2, written for this project. HttpUtils calls these on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    // 上传/下载进度; 这里不报告进度, 只供子类 super 调用
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
