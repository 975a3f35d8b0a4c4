/*
 * Walks a fresh install through the first-run screens with Robolectric, following each started
 * activity to the next. The path runs through the language grid, get-started, PIN and email, two
 * preference pages and, on a kid's phone, the trusted-friend screen, ending at the PIN screen
 * MainActivity raises before its app list. Session values written along the way are asserted
 * directly. The kid's-phone test runs a local AppServer on port 8765 and reads its log to see the
 * mail it would send. The PIN 2580 chosen during setup is the one typed later to unlock.
 */
package com.calnevan.kidslocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnevan.kidslocker.activity.AppPreferenceActivity;
import com.calnevan.kidslocker.activity.BlockKidsApplicationActivity;
import com.calnevan.kidslocker.activity.GetStartedActivity;
import com.calnevan.kidslocker.activity.LanguageSelectionActivity;
import com.calnevan.kidslocker.activity.LockScreenActivity;
import com.calnevan.kidslocker.activity.MainActivity;
import com.calnevan.kidslocker.activity.SetPasswordActivity;
import com.calnevan.kidslocker.activity.TrustAFriendActivity;
import com.calnevan.kidslocker.fragment.PreferenceFragment1;
import com.calnevan.kidslocker.fragment.PreferenceFragment2;
import com.calnevan.kidslocker.utils.SessionManager;
import com.calnevan.kidslocker.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import appserver.AppServer;

import static com.calnevan.kidslocker.TestSupport.click;
import static com.calnevan.kidslocker.TestSupport.follow;
import static com.calnevan.kidslocker.TestSupport.session;
import static com.calnevan.kidslocker.TestSupport.setText;
import static com.calnevan.kidslocker.TestSupport.typePin;
import static com.calnevan.kidslocker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run: language, introduction, PIN, preferences and, on a kid's phone, the friend. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Only the kid's-phone test sets this, so it stays null elsewhere and stopServer skips it.
     */
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Taps the language at this position of the grid. */
    private static void pickLanguage(Activity languages, int position) {
        // The language screen uses the same RecyclerView id as the app list.
        RecyclerView grid = languages.findViewById(R.id.recyclerview_languages);
        // The click goes on the row itself, not on a child view, to pick the language.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void pickedLanguageIsStoredAndCarriedByTheNextScreen() {
        Activity languages = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        pickLanguage(languages, 10); // French

        // The choice is stored at once as a two-letter code, before any navigation.
        assertEquals("fr", session().getLanguageCode());
        Activity getStarted = follow(languages, GetStartedActivity.class).get();
        // The next screen's configuration carries the chosen locale, so its resources resolve in
        // French.
        assertEquals("fr", getStarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // the default locale stays, so the lock schedule's English times still parse
        assertTrue(new Utils(getStarted).isDateGreater("09:00 AM", "10:00 AM"));
    }

    /** From the launcher to the end of the preferences; returns the last preference screen. */
    private AppPreferenceActivity walkToPreferencesEnd(boolean kidsPhone) {
        // With a fresh session, MainActivity sends the user to the language screen first.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity languages = follow(main, LanguageSelectionActivity.class).get();
        pickLanguage(languages, 6); // English
        Activity getStarted = follow(languages, GetStartedActivity.class).get();
        click(getStarted, R.id.btn_get_started);

        Activity setPassword = follow(getStarted, SetPasswordActivity.class).get();
        setText(setPassword, R.id.edt_password, "2580");
        setText(setPassword, R.id.edt_confirm_password, "2580");
        setText(setPassword, R.id.edt_email, "parent@example.com");
        // Both PIN fields match and are four digits long, so saving goes on to the preferences;
        // shortOrMismatchedPinIsRefused covers the refusals.
        click(setPassword, R.id.btn_save);

        AppPreferenceActivity preferences = follow(setPassword, AppPreferenceActivity.class).get();
        // On the first page, option 1 marks a kid's phone and option 2 a parent's phone, as the
        // session asserts in the two tests confirm.
        choose(preferences, PreferenceFragment1.class, kidsPhone ? R.id.radio_option_1 : R.id.radio_option_2);
        // After the first page's next, the pager sits on index 1, the second page.
        assertEquals(1, ((ViewPager) preferences.findViewById(R.id.view_pager)).getCurrentItem());
        choose(preferences, PreferenceFragment2.class, R.id.radio_option_1); // random keypad on
        return preferences;
    }

    /** Chooses an option on one preference page and presses its next. */
    private static void choose(AppPreferenceActivity preferences, Class<?> page, int option) {
        // Pages are found by class among the attached fragments, so the order the pager keeps them
        // in does not matter.
        for (Fragment fragment : preferences.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == page) {
                ((RadioButton) fragment.getView().findViewById(option)).setChecked(true);
                fragment.getView().findViewById(R.id.btn_next).performClick();
                // Idling lets the page change and any posted navigation run before the next step.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** MainActivity after setup asks for the PIN, then lists the launcher apps. */
    private static Activity unlockToAppList(Activity from) throws InterruptedException {
        Activity main = follow(from, MainActivity.class).get();
        // The intent is only peeked, not taken, so follow can still use it to build the lock
        // screen and receiveResult can match it afterwards.
        Intent lockIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity lockScreen = follow(main, LockScreenActivity.class).get();
        typePin(lockScreen, "2580");
        assertTrue(lockScreen.isFinishing());
        // Typing the right PIN finishes the lock screen. Its real result code and data are then
        // passed back to MainActivity.
        shadowOf(main).receiveResult(lockIntent, shadowOf(lockScreen).getResultCode(), shadowOf(lockScreen).getResultIntent());
        RecyclerView list = main.findViewById(R.id.recyclerview_languages);
        // The list fills in the background. Only a non-empty count is awaited, because the number
        // of installed apps is not fixed here.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return main;
    }

    @Test
    public void parentPhoneReachesTheAppList() throws Exception {
        Activity preferences = walkToPreferencesEnd(false);

        SessionManager session = session();
        assertFalse(session.isFirstTime());
        assertEquals("2580", session.getAppPassword());
        assertEquals("parent@example.com", session.getEmail());
        assertFalse(session.isKidsPhone());
        assertTrue(session.isRandomKeyboard());
        // On a parent phone, setup counts as done as soon as the preferences end.
        assertTrue(session.isSetupDone());
        Activity main = unlockToAppList(preferences);
        // the accessibility service is off: the prompt leads to its settings
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_allow).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void kidsPhoneRegistersTheTrustedFriend() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        server = new AppServer(8765, new PrintStream(log, true));
        server.start();
        Activity preferences = walkToPreferencesEnd(true);
        // On a kid's phone, setup stays unfinished until a trusted friend is saved.
        assertFalse(session().isSetupDone());

        Activity friend = follow(preferences, TrustAFriendActivity.class).get();
        setText(friend, R.id.edt_friend_name, "Ann");
        click(friend, R.id.btn_save);
        // A name alone is refused with a toast; both name and email are needed.
        assertEquals(friend.getString(R.string.friend_details_required), ShadowToast.getTextOfLatestToast());
        setText(friend, R.id.edt_friend_email, "ann@example.com");
        click(friend, R.id.btn_save);
        // Saving the friend contacts the server in the background, and setup is marked done only
        // after that, so the test polls.
        waitFor(() -> session().isSetupDone());

        assertTrue(session().isKidsPhone());
        assertTrue(session().getTrustAFriend().contains("ann@example.com"));
        unlockToAppList(friend);
        // the server knows where to send a code for this phone
        click(Robolectric.buildActivity(BlockKidsApplicationActivity.class).setup().get(), R.id.toggle_onoff_get_code);
        waitFor(() -> log.toString().startsWith("MAIL to ann@example.com: unlock code "));
    }

    @Test
    public void shortOrMismatchedPinIsRefused() {
        Activity setPassword = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        setText(setPassword, R.id.edt_password, "12");
        setText(setPassword, R.id.edt_confirm_password, "12");
        // A two-digit PIN fails the length check before any match check.
        click(setPassword, R.id.btn_save);
        assertEquals(setPassword.getString(R.string.pin_length), ShadowToast.getTextOfLatestToast());

        setText(setPassword, R.id.edt_password, "1234");
        // Same length but different digits, so only the mismatch rule applies.
        setText(setPassword, R.id.edt_confirm_password, "1243");
        click(setPassword, R.id.btn_save);
        assertEquals(setPassword.getString(R.string.pin_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(session().isPasswordSet());
        // Neither refusal stores a password or leaves the screen.
        assertFalse(setPassword.isFinishing());
    }
}
