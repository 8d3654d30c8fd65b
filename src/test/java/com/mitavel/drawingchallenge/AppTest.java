package com.mitavel.drawingchallenge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.scottyab.aescrypt.AESCrypt;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Serves the app's settings server on localhost:8080 from the map files (path to body; 404 when absent). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Must equal the app's game_url as built for tests. Tests compare the loaded URL with it.
     */
    static final String GAME = "http://localhost:8080/index.html";
    /**
     * The server's handler thread reads this map while the test thread writes it.
     */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        // Fixed port: if another server still holds 8080, create fails with a BindException.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body. A length of 0 would mean chunked.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 frees the port at once for the next test.
        mServer.stop(0);
    }

    void settings(String json) throws Exception {
        // Encrypted with the password the app decrypts with. A body that fails to decrypt makes
        // the app show "Update Failed".
        files.put("/settings", AESCrypt.encrypt("YOUR_AES_PASSWORD", json).getBytes());
    }

    /**
     * For example, settings(2, 1, 0) offers an optional update, while settings(2, 2, 0) forces
     * one.
     */
    void settings(int currentVersion, int minVersion, int jsVersion) throws Exception {
        settings("{\"status\":\"ok\",\"app_current_version\":" + currentVersion + ",\"app_min_version\":" + minVersion
                + ",\"js_version\":" + jsVersion + ",\"link_download\":\"com.mitavel.drawingchallenge\","
                + "\"link_js\":\"http://localhost:8080/hack.js\"}");
    }

    String loadedUrl(MainActivity activity) {
        return shadowOf(Launch.webView(activity)).getLastLoadedUrl();
    }

    /** Presses a button of the showing dialog and waits for what it starts: the game, a dialog or an activity. */
    void press(int which, MainActivity activity) {
        ((AlertDialog) Launch.dialog()).getButton(which).performClick();
        // Runs the click's posted work once before polling.
        shadowOf(Looper.getMainLooper()).idle();
        Launch.idleUntil(() -> GAME.equals(loadedUrl(activity)) || Launch.dialog() != null
                || shadowOf(activity).peekNextStartedActivity() != null);
    }
}
