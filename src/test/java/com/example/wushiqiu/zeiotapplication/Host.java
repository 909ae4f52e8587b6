package com.example.wushiqiu.zeiotapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part Android plays for the app under Robolectric: starts the activities the app asks
 * for, hands results back to the activity that asked for them, and runs the main looper until the
 * app's background work has come back. Starts the stand-in server, fresh from its seed.
 */
public class Host {
    private static Host current;
    private static ServerSocket dropping;
    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Map<Activity, Activity> resultTo = new HashMap<>();
    /** What the app's own threads threw and did not catch: on a device, each would end the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    public Host() throws Exception {
        // the emulated device shows today's date, as a real one would
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        current = this;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        server = StandInServer.start(URI.create(context().getString(R.string.server_url)).getPort());
    }

    /** The app's next requests go to the stand-in again. */
    public static void online() {
        App.URL = context().getString(R.string.server_url);
    }

    /** The app's next requests go to a port where nothing listens, as when the network is down. */
    public static void offline() throws IOException {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        App.URL = "http://127.0.0.1:" + closed.getLocalPort();
    }

    /** The app's next requests go to a server whose replies break off after their first byte. */
    public static void dropping() throws IOException {
        if (dropping == null) {
            dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket socket = dropping.accept()) {
                        InputStream in = socket.getInputStream();
                        StringBuilder head = new StringBuilder();
                        for (int c = 0; c >= 0 && !head.toString().endsWith("\r\n\r\n"); ) {
                            head.append((char) (c = in.read()));
                        }
                        Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
                        for (int n = length.find() ? Integer.parseInt(length.group(1)) : 0; n > 0; n--) {
                            in.read();
                        }
                        OutputStream out = socket.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1\r\n\"\r\n".getBytes("UTF-8"));
                        out.flush();
                    } catch (IOException e) {
                        // the next connection
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
        App.URL = "http://127.0.0.1:" + dropping.getLocalPort();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Leaves the stored log-in a previous session of the app would leave. */
    public Host loggedIn(String user, String pwd) {
        context().getSharedPreferences("zeiot", Context.MODE_PRIVATE).edit()
                .putString("username", user).putString("pwd", pwd).commit();
        return this;
    }

    /** Starts the app at its launcher. */
    public Activity launch() {
        return start(new Intent(Intent.ACTION_MAIN).setClassName(context(), context().getPackageName() + ".activity.SplashActivity"));
    }

    /** The app started by its launcher with the seeded user's stored log-in, up to its main screen. */
    public MainActivity signedIn() {
        loggedIn("admin", "123456");
        return next(launch(), MainActivity.class);
    }

    /** Starts the next activity the app has asked for, which must be of the given class. */
    public <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(expected.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        return expected.cast(next(from));
    }

    /** Starts the next activity the app has asked for, whatever it is. */
    public Activity next(Activity from) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        boolean wantsResult = forResult != null && forResult.intent.filterEquals(intent);
        if (wantsResult) {
            shadowOf(from).getNextStartedActivityForResult();
        }
        Activity activity = start(intent);
        if (wantsResult) {
            resultTo.put(activity, from);
        }
        return activity;
    }

    /** The activity has finished itself: it goes away, and its result goes to who asked for it. */
    public void finished(Activity activity) {
        assertTrue(activity.getClass().getSimpleName() + " finishes", activity.isFinishing());
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
        Activity caller = resultTo.remove(activity);
        if (caller != null) {
            shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        settle();
    }

    /** Ends every activity still alive, so that nothing of this test runs on into the next. */
    public void close() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                if (!controllers.get(i).get().isDestroyed()) {
                    controllers.get(i).pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // an activity that never came up as far as destroy expects
            }
        }
        settle();
        online();
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    /** The activity is made anew, as after the screen turns; returns the new one. */
    public Activity recreate(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                controller.recreate();
                settle();
                Activity caller = resultTo.remove(activity);
                if (caller != null) {
                    resultTo.put(controller.get(), caller);
                }
                return controller.get();
            }
        }
        throw new AssertionError(activity + " is not running");
    }

    private Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            controllers.add(controller);
            // On a device the window's first frame comes long before any reply from the server:
            // replies wait behind a barrier until the first frame has been drawn.
            MessageQueue queue = Looper.getMainLooper().getQueue();
            int barrier = queue.postSyncBarrier();
            controller.setup();
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            queue.removeSyncBarrier(barrier);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of a TextView inside a view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Tab 1's equipment list. */
    public static RecyclerView equipmentList(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.swip_refresh_layout).findViewById(R.id.recyclerView);
    }

    /** Clicks a view, then lets the app finish what the click started. */
    public static void click(View view) {
        assertTrue("clickable " + view, view.performClick());
        frame();
        settle();
    }

    /** A finger's tap at a point of the view. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        frame();
        settle();
    }

    /** Taps the row of a RecyclerView at an adapter position. */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        View row = list.getLayoutManager().findViewByPosition(position);
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getBottom() - 2);
    }

    /** The frame that follows a user's action, drawn at once as on a device. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** Runs the main looper until the app's AsyncTasks have all come back. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 2000; i++) {
            main.idleFor(Duration.ofMillis(10));
            drawTopWindow();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !main.isIdle();
            quiet = busy ? 0 : quiet + 1;
            pause();
        }
    }

    /** The display draws the top window's frame; scrolls and drawer slides move on while it draws. */
    private static void drawTopWindow() {
        for (int i = current == null ? -1 : current.controllers.size() - 1; i >= 0; i--) {
            Activity activity = current.controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                View decor = activity.getWindow().getDecorView();
                if (decor.getWidth() > 0) {
                    decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                }
                return;
            }
        }
    }

    /** Settles until the condition holds, for work the app does on threads of its own. */
    public static void waitFor(String what, Condition condition) {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < deadline) {
            settle();
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
        }
        fail("waited in vain for " + what);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** A row of one of the stand-in's tables. */
    public JSONObject row(String table, String id) throws JSONException {
        for (JSONObject row : server.rows(table)) {
            if (row.getString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
