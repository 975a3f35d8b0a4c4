package com.calnevan.kidslocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.calnevan.kidslocker.utils.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tests: the app's preferences, the main looper, links and started screens. */
final class TestSupport {

    /** The number keys of the lock screen. */
    static final int[] PIN_KEYS = {R.id.number_button_0, R.id.number_button_1, R.id.number_button_2,
            R.id.number_button_3, R.id.number_button_4, R.id.number_button_5, R.id.number_button_6,
            R.id.number_button_7, R.id.number_button_8, R.id.number_button_9};

    private TestSupport() {
    }

    /** Today as WhenToWork counts days: Monday is 0. */
    static int today() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** A set-up user past the first run, with the accessibility service on. */
    static SessionManager setUpUser(boolean kidsPhone) {
        SessionManager session = session();
        session.setIsFirstTime(false);
        session.setAppPassword("1234");
        session.setKidsPhone(kidsPhone);
        session.setIsSetupDone(true);
        session.setAppTutorialShown(true);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.calnevan.kidslocker/com.calnevan.kidslocker.WindowChangeDetectingService");
        return session;
    }

    /** Runs the main looper (clicks, posted callbacks, server answers) until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The time of day, minutes from now, as the lock schedule stores it. */
    static String inMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("hh:mm a").format(calendar.getTime());
    }

    /** The lock service as the system connects it. */
    static WindowChangeDetectingService connectService() {
        WindowChangeDetectingService service = Robolectric.setupService(WindowChangeDetectingService.class);
        service.onServiceConnected();
        return service;
    }

    /** The system reports that this app's window came to the front; returns the screen started. */
    static Intent open(WindowChangeDetectingService service, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
        return shadowOf(service).getNextStartedActivity();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the link that Utils.makeLinks put into the text view. */
    static void clickLink(TextView textView) {
        Spanned text = (Spanned) textView.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(textView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the activity started last, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Types a PIN on the lock screen by pressing the keys that show its digits. */
    static void typePin(Activity lockScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            for (int key : PIN_KEYS) {
                TextView button = lockScreen.findViewById(key);
                if (button.getText().toString().equals(String.valueOf(digit))) {
                    click(lockScreen, key);
                    break;
                }
            }
        }
    }
}
