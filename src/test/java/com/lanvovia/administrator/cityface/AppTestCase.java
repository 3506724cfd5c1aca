package com.lanvovia.administrator.cityface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvovia.administrator.cityface.config.AppManager;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.guide.SplashActivity;
import com.lanvovia.administrator.cityface.message.ChatActivity;
import com.lanvovia.administrator.cityface.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.BackendServer;

/**
 * Base of the tests: the app runs under Robolectric against the backend replacement
 * (stubs/backend), started in-process and emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.AnimationClock.class)
public abstract class AppTestCase {

    /**
     * The animation clock moves 16 ms each time it is read, as time passes on a device while the
     * main thread works: a view that re-posts itself until its scroller ends (PtrFrameLayout's
     * header) then ends even while Robolectric runs the looper without moving its own clock.
     */
    @Implements(AnimationUtils.class)
    public static class AnimationClock {
        private static long time;

        @Implementation
        protected static long currentAnimationTimeMillis() {
            time = Math.max(time + 16, SystemClock.uptimeMillis());
            return time;
        }
    }

    /** The SMS codes the backend printed to its log, by phone. */
    protected static final Map<String, String> smsCodes = new HashMap<>();
    private static final Logger backendLog = Logger.getLogger("backend");

    static {
        backendLog.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Matcher m = Pattern.compile("SMS code for (\\d+): (\\d+)")
                        .matcher(new SimpleFormatter().formatMessage(record));
                if (m.matches()) {
                    smsCodes.put(m.group(1), m.group(2));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
        TemDate.getInstance().setUserInfo(null);
        TemDate.getInstance().setImageUrl(null);
        TemDate.getInstance().personalUrl = null;
        DeviceMediaStore.paths.clear();
    }

    /**
     * Runs the main looper until the condition holds (10 s at most), moving its clock 5 ms at a
     * time and running at most 100 tasks each time, so a view that re-posts itself until its
     * scroller ends (PtrFrameLayout) sees the time pass.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (int step = 0; step < 20; step++) {
                step();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        for (int n = 0; n < 100 && !looper.isIdle(); n++) {
            looper.runOneTask();
        }
    }

    /** Waits until the activity asks to start another one, and returns that intent. */
    protected static Intent waitForStart(Activity from, Class<?> target) {
        waitUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(target.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    /** Builds, starts and resumes the activity, once nothing is due on the main looper. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        Intent i = intent == null ? new Intent() : intent;
        i.setClass(RuntimeEnvironment.getApplication(), type);
        settle();
        return Robolectric.buildActivity(type, i).setup();
    }

    /** Lets the answers of requests under way arrive, so that an activity starts on a quiet looper. */
    protected static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, n = 0; quiet < 5 && n < 2000; n++) {
            if (looper.isIdle()) {
                quiet++;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } else {
                quiet = 0;
                step();
            }
        }
    }

    /** Finds the first TextView under the view whose text equals the given text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A POST to the backend, as MyhttpClient sends it; answers the JSON body and the token header. */
    protected static JsonObject call(String path, String token, String... namesAndValues) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.BASE_IP + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("token", token == null ? "" : token);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            JsonObject json = JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
            if (c.getHeaderField("token") != null) {
                json.addProperty("token", c.getHeaderField("token"));
            }
            return json;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The backend answers the next request to the path with the reply, as JSON (null: HTTP 500, a
     * request that fails), then serves the path as before.
     */
    @SuppressWarnings("unchecked")
    protected static void answerNext(String path, Object reply) {
        synchronized (BackendServer.class) {
            try {
                Field api = BackendServer.class.getDeclaredField("api");
                api.setAccessible(true);
                Object handlers = api.get(null);
                Field field = handlers.getClass().getDeclaredField("routes");
                field.setAccessible(true);
                Map<String, Function<Object, Object>> routes = (Map<String, Function<Object, Object>>) field.get(handlers);
                Function<Object, Object> served = routes.get(path);
                routes.put(path, r -> {
                    routes.put(path, served);
                    if (reply == null) {
                        throw new IllegalStateException() {
                            @Override
                            public void printStackTrace() {
                            }
                        };
                    }
                    return reply;
                });
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The list's next page fails to load once: the network error shows, and a second tap on its
     * "查看更多" footer asks for that page again.
     */
    protected static void loadMoreAfterAFailure(ListView list, String path) {
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> findText(list, "查看更多") != null);
        answerNext(path, null);
        ShadowToast.reset();
        findText(list, "查看更多").performClick();
        waitUntil(() -> "网络错误，请检查网络连接".equals(lastToast()));
        findText(list, "查看更多").performClick();
    }

    /** Registers a user through SEND_CODE and REGIST, with the code from the server's log. */
    protected static User register(String phone, String password) {
        assertTrue(call(UrlConfig.SEND_CODE, null, "telPhone", phone).get("isSuccess").getAsBoolean());
        JsonObject reg = call(UrlConfig.REGIST, null, "entity.telphone", phone, "entity.password", password,
                "captcha", smsCodes.get(phone), "cityName", "厦门");
        assertTrue(reg.toString(), reg.get("isSuccess").getAsBoolean());
        User user = new User();
        user.phone = phone;
        user.password = password;
        user.token = reg.get("token").getAsString();
        user.id = reg.getAsJsonObject("resultData").get("id").getAsString();
        return user;
    }

    /** Logs the app in as the user, the way it does at start: SplashActivity with the stored phone. */
    protected static void signIn(User user) {
        PreferencesUtils.putBooleanToSPMap(RuntimeEnvironment.getApplication(), "is_first", false);
        PreferencesUtils.putIntToSPMap(RuntimeEnvironment.getApplication(), "login_type", 1);
        PreferencesUtils.putValueToSPMap(RuntimeEnvironment.getApplication(), "tel", user.phone);
        PreferencesUtils.putValueToSPMap(RuntimeEnvironment.getApplication(), "password", user.password);
        SplashActivity splash = start(SplashActivity.class, null);
        waitForStart(splash, MainActivity.class);
        assertEquals(user.id, TemDate.getInstance().getUserInfo().getId());
        user.token = PreferencesUtils.getValueFromSPMap(RuntimeEnvironment.getApplication(), "token");
        AppManager.getAppManager().finishAllActivity();
    }

    /** Signs the user in and sends each line to the other user from the chat screen. */
    protected static void chat(User from, User to, String... lines) {
        signIn(from);
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("uid", to.id));
        for (String line : lines) {
            send(chat, line);
        }
    }

    /** Types the line in the chat screen and taps send; a line the server takes empties the field. */
    protected static void send(ChatActivity chat, String line) {
        EditText field = chat.findViewById(R.id.et_msg);
        field.setText(line);
        chat.findViewById(R.id.btn_send).performClick();
        if (!line.trim().isEmpty()) {
            waitUntil(() -> field.length() == 0);
        }
    }

    /** Creates a topic on the server as the user; answers its id. */
    protected static String createTopic(User user, String title) {
        return call(UrlConfig.CREATE_TOPIC, user.token, "entity.title", title, "entity.content", title + "的简介")
                .get("resultData").getAsString();
    }

    /** Publishes a post with that many pictures in the topic (null: none), as UpShowActivity does. */
    protected static String addPost(User user, String topicId, String text, int pictures) {
        String id = topicId == null
                ? call(UrlConfig.ADD_ARTICLE_USER, user.token, "entity.content", text).get("articleId").getAsString()
                : call(UrlConfig.ADD_ARTICLE_USER, user.token, "entity.content", text, "subjectId", topicId)
                        .get("articleId").getAsString();
        for (int i = 0; i < pictures; i++) {
            upload(user, "article", id, picture("post" + i));
        }
        return id;
    }

    /** Uploads a file as the app does: multipart with entity.objectType, entity.objectId, uploadedFile. */
    protected static JsonObject upload(User user, String objectType, String objectId, File file) {
        try {
            String boundary = "----test" + System.nanoTime();
            HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.BASE_IP + UrlConfig.UPLOAD_HEADIMG).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("token", user.token);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"entity.objectType\"\r\n\r\n"
                    + objectType + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"entity.objectId\"\r\n\r\n"
                    + objectId + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadedFile\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            body.write(head.getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(file.toPath()));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A small JPEG file, coloured by its name. */
    protected static File picture(String name) {
        try {
            File dir = new File(System.getProperty("java.io.tmpdir"), "app-test-pictures");
            dir.mkdirs();
            File file = new File(dir, name + ".jpg");
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(name.hashCode() | 0xff000000));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            ImageIO.write(image, "jpg", file);
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Puts a picture on the device, in the MediaStore that the pickers list; answers its path. */
    protected static String addDevicePicture(String name) {
        if (DeviceMediaStore.paths.isEmpty()) {
            Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        }
        String path = picture(name).getAbsolutePath();
        DeviceMediaStore.paths.add(0, path);
        return path;
    }

    /** The device's MediaStore images, newest first: only the DATA column the pickers read. */
    public static class DeviceMediaStore extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected static class User {
        public String phone;
        public String password;
        public String token;
        public String id;
    }
}
