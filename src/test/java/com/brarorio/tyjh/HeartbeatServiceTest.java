/*
 * Starts HeartbeatService with a "url" extra and checks, in real time, what it keeps in the
 * "settings.data" preferences, which messages reach the game through the "Unity" log, and when it
 * broadcasts an offline notice. The service sends from its own thread, so tests poll with waitFor
 * or sleep for fixed spans instead of stepping a looper. Spans are sized to beats of about six
 * seconds. putOnTop sets what the ActivityManager reports as the top task, and the offline notice
 * depends on it.
 */
package com.brarorio.tyjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** All services send the one static message, so each test destroys the services that it started. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<HeartbeatService>> services = new ArrayList<>();

    private ServiceController<HeartbeatService> start(String url) {
        Intent intent = new Intent(app, HeartbeatService.class).putExtra("url", url);
        ServiceController<HeartbeatService> service =
                Robolectric.buildService(HeartbeatService.class, intent).create().startCommand(0, 1);
        services.add(service);
        return service;
    }

    @After
    public void destroyServices() {
        // Destroying stops each service's loop, so its sends don't leak into the next test's log
        // counts.
        services.forEach(ServiceController::destroy);
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("settings.data", Context.MODE_PRIVATE);
    }

    /**
     * Counts only exact matches, so a message that is a prefix of another is not confused with it.
     */
    private static long sends(String message) {
        return ShadowLog.getLogsForTag("Unity").stream()
                .filter(item -> item.msg.equals("SdkMessager HeartbeatService " + message)).count();
    }

    private static boolean sent(String message) {
        return sends(message) > 0;
    }

    /**
     * Checks every 50 ms until the condition holds or millis pass, then checks once more so a
     * condition met right at the deadline still counts; 3000 ms gives about 60 checks.
     */
    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * The task list holds one task whose top activity is in packageName.
     */
    private void putOnTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void startKeepsUrlAndSendsIt() throws InterruptedException {
        start("ping-keep");

        // The url is stored synchronously during the start, so it can be read straight away.
        assertEquals("ping-keep", settings().getString("KEY_REST_MSG", null));
        assertTrue(waitFor(() -> sent("ping-keep"), 3000));
    }

    @Test
    public void storedMessageWinsOverUrl() throws InterruptedException {
        // commit writes synchronously, so the value is in place before the service reads it.
        settings().edit().putString("KEY_REST_MSG", "stored-first").commit();
        start("ping-later");

        assertEquals("stored-first", settings().getString("KEY_REST_MSG", null));
        assertTrue(waitFor(() -> sent("stored-first"), 3000));
        // While a message is stored, the new url is neither sent nor saved over it.
        assertFalse(sent("ping-later"));
    }

    @Test
    public void emptyMessageSendsNothing() throws InterruptedException {
        start("");

        // The full second must pass without an empty-message line.
        assertFalse(waitFor(() -> sent(""), 1000));
    }

    @Test
    public void secondStartKeepsOneLoopThatStopsOnDestroy() throws InterruptedException {
        // A second start with startId 2 on the same service; one second later there is still one
        // send, so no second loop began.
        ServiceController<HeartbeatService> service = start("ping-once").startCommand(0, 2);
        Thread.sleep(1000);
        assertEquals(1, sends("ping-once"));

        service.destroy();
        // 6.5 s is longer than one beat, so a loop left running after destroy would have sent
        // again.
        Thread.sleep(6500);
        assertEquals(1, sends("ping-once"));
    }

    /** Older services' first offline checks all fall in the first wait, so the second counts this one's alone. */
    @Test
    public void offlineNoticeOnlyWithThisPackageOnTop() throws InterruptedException {
        putOnTop("com.other.app");
        start("ping-other");
        // 19.5 s with another package on top must pass with no broadcast.
        Thread.sleep(19_500);
        assertEquals(List.of(), broadcasts());

        putOnTop("com.brarorio.tyjh");
        long started = System.currentTimeMillis();
        start("ping-offline");
        assertTrue("no broadcast before the fourth beat", waitFor(() -> !broadcasts().isEmpty(), 15_000));
        // The notice must come between 9 and 15 seconds after this start.
        assertTrue("broadcast before the sends passed 1", System.currentTimeMillis() - started > 9_000);
        // The pause gives a second broadcast time to show before counting.
        Thread.sleep(500);

        List<Intent> broadcasts = broadcasts();
        assertEquals(1, broadcasts.size());
        // The notice uses the package name as its action and carries a true "msg" extra.
        assertEquals("com.brarorio.tyjh", broadcasts.get(0).getAction());
        assertTrue(broadcasts.get(0).getBooleanExtra("msg", false));
    }
}
