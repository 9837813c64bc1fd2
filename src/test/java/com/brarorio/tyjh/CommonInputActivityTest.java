/*
 * Drives the input prompt activity under Robolectric, clicking its buttons by their label text and
 * reading what reached the game from the "Unity" log tag. Each test builds a fresh activity
 * through open() and checks the result code, whether the activity is finishing, and any toast. The
 * test that changes the static title and inputType puts them back in a finally block, so later
 * tests start with the same values.
 */
package com.brarorio.tyjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonInputActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so its views exist before a test
     * touches them.
     */
    private static CommonInputActivity open() {
        return Robolectric.buildActivity(CommonInputActivity.class).setup().get();
    }

    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the label; if no view matches, get(0) throws
        // and the test fails here.
        return found.get(0);
    }

    private static EditText field(Activity activity) {
        // The field has no resource id, only this fixed number, which StartExample also uses to
        // find it.
        return activity.findViewById(20170707);
    }

    /** What the prompt sent to the game; heartbeat threads left by other tests log under the same tag. */
    private static List<String> inputResults() {
        // Log lines read "object method message", so the typed text is whatever follows the
        // "SdkMessager CommonInputResult " prefix.
        return ShadowLog.getLogsForTag("Unity").stream()
                .map(item -> item.msg)
                .filter(msg -> msg.startsWith("SdkMessager CommonInputResult "))
                .collect(Collectors.toList());
    }

    @Test
    public void confirmWithTextSendsItAndFinishesOk() {
        CommonInputActivity activity = open();
        field(activity).setText("张三");
        withText(activity, "确定").performClick();

        // Exactly one line is expected, with the typed text after the prefix and nothing else.
        assertEquals(List.of("SdkMessager CommonInputResult 张三"), inputResults());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmOnEmptyFieldShowsToastAndStays() {
        CommonInputActivity activity = open();
        withText(activity, "确定").performClick();

        // An empty field leaves the prompt open with a toast and sends nothing.
        assertEquals("输入为空，请重新输入。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(List.of(), inputResults());
    }

    @Test
    public void cancelFinishesCanceledWithoutSending() {
        CommonInputActivity activity = open();
        field(activity).setText("张三");
        // Cancel sends nothing even when the field holds text.
        withText(activity, "取消").performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(List.of(), inputResults());
    }

    @Test
    public void titleIsCutTo10AndFieldCappedAt18OfTheGivenType() {
        // Twelve characters, so the title must lose its last two to reach 10.
        CommonInputActivity.title = "一二三四五六七八九十十一";
        CommonInputActivity.inputType = InputType.TYPE_CLASS_NUMBER;
        try {
            CommonInputActivity activity = open();
            EditText field = field(activity);
            // A length limit also applies to setText, so these 20 digits are expected to become
            // the first 18.
            field.setText("12345678901234567890");

            // withText matches by containment, so it would also find the uncut title; the equality
            // check is what proves the cut.
            assertEquals("一二三四五六七八九十", ((TextView) withText(activity, "一二三四五六七八九十")).getText().toString());
            assertEquals("123456789012345678", field.getText().toString());
            assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        } finally {
            // Resets both statics so later tests in the same JVM don't inherit this title and
            // input type.
            CommonInputActivity.title = "请输入：";
            CommonInputActivity.inputType = InputType.TYPE_CLASS_TEXT;
        }
    }
}
