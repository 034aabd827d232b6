/*
 * Stand-in for the Android system's part, on Robolectric (the app's host here), for the start command and the tests:
 * it starts the activities and services that the app asks for, hands results back, closes what the app finishes,
 * and runs the main looper until the app settles. Intents for other apps (installer, dialler, chooser) are kept
 * in `external`, since no other app runs here.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

public final class Host {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public final List<Intent> external = new ArrayList<>();
    private int startId;

    /** A device with its storage card in. */
    public Host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the app's activity as the launcher does, and runs until the app settles. */
    public Activity launch(Class<? extends Activity> activity) {
        open(new Intent(app, activity).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), null);
        settle();
        return top();
    }

    /** The activity in front, or null when all are closed. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /** Runs the main looper and hands on what the app starts until nothing is left to do (30 s at most). */
    public void settle() {
        long deadline = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 25 && System.currentTimeMillis() < deadline; ) {
            quiet = step() ? 0 : quiet + 1;
        }
    }

    private boolean step() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean busy = !main.isIdle() || backgroundBusy();
        main.idleFor(Duration.ofMillis(100));
        ShadowApplication shadowApp = shadowOf(app);
        for (Intent service; (service = shadowApp.getNextStartedService()) != null; busy = true) {
            startService(service);
        }
        for (IntentForResult started; (started = shadowApp.getNextStartedActivityForResult()) != null; busy = true) {
            shadowApp.getNextStartedActivity();
            open(started.intent, activities.peek());
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            close();
            busy = true;
        }
        sleep(busy ? 20 : 10);
        return busy;
    }

    private void open(Intent intent, ActivityController<? extends Activity> caller) {
        Class<?> type = appClass(intent);
        // An intent is resolved only by loading the class it names. An implicit intent goes to
        // `external` even when one of the app's own activities declares a matching filter, though
        // Android would resolve it and start that activity.
        if (type == null || !Activity.class.isAssignableFrom(type)) {
            external.add(intent);
            return;
        }
        if (caller != null) {
            // The caller is paused and stopped before the new activity is created. On Android the
            // caller is paused, the new activity is created, started and resumed, and only then is
            // the caller stopped.
            caller.pause().stop();
        }
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type.asSubclass(Activity.class), intent);
        // An activity that finishes in onCreate is not started or resumed, as on a device.
        if (!opened.create().get().isFinishing()) {
            opened.start().postCreate(null).resume().visible();
        }
        activities.push(opened);
        callers.put(activities.peek().get(), caller == null ? null : caller.get());
        reportTask();
    }

    private void close() {
        ActivityController<? extends Activity> closing = activities.pop();
        Activity activity = closing.get();
        Activity caller = callers.remove(activity);
        // The finishing activity is stopped and destroyed before its caller gets its result and is
        // resumed. Android resumes the caller as soon as the finishing activity pauses, and stops
        // and destroys the finishing one afterwards.
        closing.pause().stop().destroy();
        // A caller that has finished gets no result and is not resumed; step() closes it next.
        if (caller != null && !activities.isEmpty() && activities.peek().get() == caller && !caller.isFinishing()) {
            shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
            activities.peek().restart().resume();
        }
        reportTask();
    }

    /** Reports the activity in front (the launcher when none) as the running task, as ActivityManager does. */
    private void reportTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // With nothing open, the running task is always this fixed launcher component. On a device
        // it is the top activity of whichever home app is installed.
        task.topActivity = top() == null ? new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher")
                : top().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    private void startService(Intent intent) {
        Class<?> type = appClass(intent);
        if (type == null || !Service.class.isAssignableFrom(type)) {
            external.add(intent);
            return;
        }
        ServiceController<? extends Service> service = services.get(type.getName());
        if (service == null) {
            service = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
            services.put(type.getName(), service);
        }
        // Services are only ever created and given start commands here. A service that calls
        // stopSelf, or that the app stops, keeps its controller and is never destroyed, where
        // Android would call its onDestroy.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private static Class<?> appClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** True while an AsyncTask or a service's worker thread is running. */
    private static boolean backgroundBusy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return true;
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, while the app's threads work (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
