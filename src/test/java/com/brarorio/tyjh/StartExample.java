/*
 * Puts a task topped by the app's own prompt activity on the task list, fills and clicks the
 * prompt from system properties, and prints one summary line. It then starts the heartbeat
 * service, waits a number of beats, and prints every broadcast with its extras. Nothing is
 * asserted; all output, including each Log call, goes to standard output.
 */
package com.brarorio.tyjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's part of a run, under Robolectric: it opens the prompt and starts the heartbeat as the
 * game's C# side does. Not in the default test run; the README's start command runs it, with the
 * Maven properties title, input, button (确定 or 取消), url and beats (6 s beats to wait, 3 if
 * not given).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws InterruptedException {
        // Streams every Log call to standard output, so game messages show as they happen.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
        // With the app's own activity on top, the service sees the game in front, like putOnTop
        // with this package in HeartbeatServiceTest.
        game.topActivity = new ComponentName(app, CommonInputActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(game));

        // The title property overrides the static; without it the current title is kept.
        CommonInputActivity.title = System.getProperty("title", CommonInputActivity.title);
        CommonInputActivity prompt = Robolectric.buildActivity(CommonInputActivity.class).setup().get();
        ((EditText) prompt.findViewById(20170707)).setText(System.getProperty("input", ""));
        ArrayList<View> buttons = new ArrayList<>();
        // A label that matches no button makes get(0) throw.
        prompt.getWindow().getDecorView().findViewsWithText(buttons, System.getProperty("button", "确定"), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // Prints "none" when no toast was shown; the Unity line count covers only the prompt,
        // because the heartbeat has not started yet.
        System.out.println("prompt: toast " + Objects.toString(ShadowToast.getTextOfLatestToast(), "none") + ", sent to the game "
                + ShadowLog.getLogsForTag("Unity").size() + ", result " + shadowOf(prompt).getResultCode()
                + ", finished " + prompt.isFinishing());

        // Without the url property the extra is null and is passed on as it is.
        Intent heartbeat = new Intent(app, HeartbeatService.class).putExtra("url", System.getProperty("url"));
        Robolectric.buildService(HeartbeatService.class, heartbeat).create().startCommand(0, 1);
        // With the default of 3 beats this waits 3 × 6000 − 3000 = 15000 ms; the 6000L keeps the
        // product a long.
        Thread.sleep(Integer.getInteger("beats", 3) * 6000L - 3000);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (Intent broadcast : broadcasts) {
            Bundle extras = broadcast.getExtras();
            StringBuilder line = new StringBuilder("broadcast: " + broadcast.getAction());
            // A broadcast without extras prints only its action.
            for (String key : extras == null ? List.<String>of() : extras.keySet()) {
                line.append(' ').append(key).append('=').append(extras.get(key));
            }
            System.out.println(line);
        }
        // The total count is printed even when there were no broadcasts.
        System.out.println("broadcasts: " + broadcasts.size());
    }
}
