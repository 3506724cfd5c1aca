// Stand-in for the Umeng social SDK, written for this project. Nothing leaves the device:
// sign-in answers with an account made from the platform and the device's ANDROID_ID (its avatar a
// plain picture written on the device), and a share only records what it was given (lastShare*
// below, for tests) and reports success.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    // What the last postShare was handed
    public static String lastShareText;
    public static String lastShareImage;
    public static SHARE_MEDIA lastSharePlatform;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String shareText;
    private String shareImage;

    /** The account id on this device for a platform, e.g. "qq_" + ANDROID_ID. */
    private static String uid(Context context, SHARE_MEDIA platform) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "0";
        }
        return platform.name().toLowerCase() + "_" + androidId;
    }

    /** The account's avatar: a small plain picture written in the app's cache folder, as a file:// address. */
    private static String avatar(Context context, String uid) {
        File file = new File(context.getCacheDir(), uid + ".png");
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x33, 0x99, 0xcc));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return "";
        }
        return Uri.fromFile(file).toString();
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        final Bundle value = new Bundle();
        value.putString("uid", uid(context, platform));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
                                final SocializeListeners.UMDataListener listener) {
        String uid = uid(context, platform);
        final Map<String, Object> info = new HashMap<>();
        info.put("uid", uid);
        String avatar = avatar(context, uid);
        // WeChat names its keys differently
        if (platform == SHARE_MEDIA.WEIXIN) {
            info.put("nickname", uid);
            info.put("headimgurl", avatar);
        } else {
            info.put("screen_name", uid);
            info.put("profile_image_url", avatar);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(200, info);
            }
        });
    }

    public void setShareContent(String text) {
        shareText = text;
    }

    public void setShareImage(String imageUrl) {
        shareImage = imageUrl;
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
                          final SocializeListeners.SnsPostListener listener) {
        lastShareText = shareText;
        lastShareImage = shareImage;
        lastSharePlatform = platform;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, 200);
            }
        });
    }

    /** A platform's activity result; no platform app runs here, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
