/*
 * Connects WindowChangeDetectingService through TestSupport and reports a package coming to the
 * foreground with open. open returns the block intent the service would start, or null when the
 * app may open. Each test first sets session state: the lock list, a per-app schedule stored as
 * WhenToWork JSON, or a parent's timed block. It then checks which block activity the service
 * picks. Block screens are built from that returned intent so they know the locked package. The
 * "open as parent" path runs the real LockScreenActivity and returns its result to the block
 * screen.
 */
package com.calnevan.kidslocker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnevan.kidslocker.activity.BlockKidsApplicationActivity;
import com.calnevan.kidslocker.activity.BlockParentsApplicationActivity;
import com.calnevan.kidslocker.activity.LockScreenActivity;
import com.calnevan.kidslocker.model.WhenToWork;
import com.calnevan.kidslocker.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static com.calnevan.kidslocker.TestSupport.click;
import static com.calnevan.kidslocker.TestSupport.inMinutes;
import static com.calnevan.kidslocker.TestSupport.setUpUser;
import static com.calnevan.kidslocker.TestSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock service as the system drives it, and the PIN screen that opens a locked app. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private static final String GAME = "com.example.game";
    private static final String OTHER = "com.example.other";

    /**
     * Set by connectService, which must run before open in each test that uses it.
     */
    private WindowChangeDetectingService service;

    private void connectService() {
        service = TestSupport.connectService();
    }

    private Intent open(String packageName) {
        return TestSupport.open(service, packageName);
    }

    /** Locks GAME today from and to these minutes from now. */
    static void lockToday(SessionManager session, int fromMinutes, int toMinutes) {
        WhenToWork whenToWork = new WhenToWork();
        // Only today is marked, with times from inMinutes. Passing -60 and 60 gives a window from
        // one hour ago to one hour ahead.
        whenToWork.setDay(TestSupport.today(), true, inMinutes(fromMinutes), inMinutes(toMinutes));
        session.saveApplicationList(new String[]{GAME});
        // GAME becomes the only locked app, and its schedule is stored as JSON under its package
        // name.
        session.setWhenToWork(GAME, new Gson().toJson(whenToWork));
    }

    /** Taps "open as parent", types the PIN and hands the PIN screen's result back to the block screen. */
    private static void openAsParentWithPin(Activity block, String pin) {
        TestSupport.clickLink(block.findViewById(R.id.txt_open_as_parent));
        // Peeked rather than taken, so follow can still build the PIN screen from it and
        // receiveResult can match it.
        Intent pinIntent = shadowOf(block).peekNextStartedActivityForResult().intent;
        Activity lockScreen = TestSupport.follow(block, LockScreenActivity.class).get();
        typePin(lockScreen, "1234");
        shadowOf(block).receiveResult(pinIntent, shadowOf(lockScreen).getResultCode(), shadowOf(lockScreen).getResultIntent());
        // Lets the block screen act on the returned result before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void kidsPhoneBlocksTheStoreAndTheSettings() {
        setUpUser(true);
        connectService();
        // On a kid's phone the store and the settings are blocked even though neither is in the
        // saved list.
        for (String packageName : new String[]{"com.android.vending", "com.android.settings"}) {
            Intent block = open(packageName);
            assertEquals(BlockKidsApplicationActivity.class.getName(), block.getComponent().getClassName());
            // The block intent names the package under "to_lock", which the block screen reads.
            assertEquals(packageName, block.getStringExtra("to_lock"));
        }
        // A package that is neither locked nor one of those two gets null, meaning no block.
        assertNull(open("com.example.unlocked"));
    }

    @Test
    public void kidsPhoneBlocksALockedAppOnlyInsideItsWindowToday() {
        SessionManager session = setUpUser(true);
        connectService();
        lockToday(session, -60, 60);
        assertEquals(BlockKidsApplicationActivity.class.getName(), open(GAME).getComponent().getClassName());
        // A window one to two hours ahead has not begun yet, so the same app opens freely.
        lockToday(session, 60, 120);
        assertNull(open(GAME));
    }

    @Test
    public void parentPhoneBlocksDuringTheHoursAndRemovesTheBlockAfter() {
        SessionManager session = setUpUser(false);
        connectService();
        session.saveApplicationList(new String[]{GAME});
        // A block starting now for two hours covers the present moment.
        session.setBlockForNHours(System.currentTimeMillis(), 2, true);
        assertEquals(BlockParentsApplicationActivity.class.getName(), open(GAME).getComponent().getClassName());

        // Starting three hours ago for two hours, the block ended an hour ago. The service lets
        // the app through and clears the blocked flag.
        session.setBlockForNHours(System.currentTimeMillis() - 3 * 3600000L, 2, true);
        assertNull(open(GAME));
        assertFalse(session.getIsBlocked());
    }

    @Test
    public void openAsParentWithTheRightPinKeepsTheAppOpen() throws Exception {
        SessionManager session = setUpUser(true);
        connectService();
        lockToday(session, -60, 60);
        // Built from the service's own intent, so the screen carries GAME as its package.
        Activity block = Robolectric.buildActivity(BlockKidsApplicationActivity.class, open(GAME)).setup().get();

        openAsParentWithPin(block, "1234");

        assertTrue(block.isFinishing());
        assertNull(open(GAME));
        // The right PIN closes the block screen and GAME then opens without a block. The store is
        // still blocked, so the exemption covers only that package.
        assertEquals(BlockKidsApplicationActivity.class.getName(), open("com.android.vending").getComponent().getClassName());

        // the unlock comes only from apps signed as this one, not from any installed app
        String verify = "com.calnevan.kidslocker.permission.VERIFY";
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, block.getPackageManager().getPermissionInfo(verify, 0).getProtection());
        for (ShadowApplication.Wrapper receiver : shadowOf(block.getApplication()).getRegisteredReceivers()) {
            // Every receiver registered for the verify action must require the signature
            // permission checked above.
            if (receiver.intentFilter.hasAction("com.drunklock.verify")) assertEquals(verify, receiver.broadcastPermission);
        }
    }

    @Test
    public void parentsBlockScreenShowsTheUnlockTimeAndGoesHome() {
        SessionManager session = setUpUser(false);
        connectService();
        session.saveApplicationList(new String[]{GAME});
        session.setBlockForNHours(System.currentTimeMillis(), 4, true);
        // Captured before the screen is built. A minute can roll over between the two calls, so
        // the title is accepted with either time.
        String before = inMinutes(240);
        Activity block = Robolectric.buildActivity(BlockParentsApplicationActivity.class, open(GAME)).setup().get();
        String title = ((TextView) block.findViewById(R.id.txt_title)).getText().toString();
        assertTrue(title, title.equals(block.getString(R.string.app_locked, before))
                || title.equals(block.getString(R.string.app_locked, inMinutes(240))));

        click(block, R.id.btn_submit);
        Intent home = shadowOf(block).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        // Submit opens the home screen through ACTION_MAIN with CATEGORY_HOME, then finishes.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(block.isFinishing());
    }

    @Test
    public void parentsBlockScreenOpenAsParentLetsOnlyThatAppOpen() {
        SessionManager session = setUpUser(false);
        connectService();
        // Two locked apps, so the test can show a parent unlock applies to one of them.
        session.saveApplicationList(new String[]{GAME, OTHER});
        session.setBlockForNHours(System.currentTimeMillis(), 4, true);
        Activity block = Robolectric.buildActivity(BlockParentsApplicationActivity.class, open(GAME)).setup().get();
        openAsParentWithPin(block, "1234");

        assertTrue(block.isFinishing());
        assertNull(open(GAME));
        assertEquals(BlockParentsApplicationActivity.class.getName(), open(OTHER).getComponent().getClassName());
    }

    @Test
    public void rightPinReturnsOkOnTheRandomKeypad() {
        setUpUser(false).setRandomKeyboard(true);
        Activity lockScreen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        Set<String> digits = new HashSet<>();
        for (int key : TestSupport.PIN_KEYS) {
            digits.add(((TextView) lockScreen.findViewById(key)).getText().toString());
        }
        // Ten distinct labels across the ten keys means each digit appears exactly once on the
        // shuffled pad.
        assertEquals(10, digits.size());

        typePin(lockScreen, "1234");
        assertTrue(lockScreen.isFinishing());
        // 1234 is the PIN setUpUser leaves in place, so the screen returns RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(lockScreen).getResultCode());
    }

    @Test
    public void wrongPinClearsTheDotsAndTheKeysEdit() {
        setUpUser(false);
        Activity lockScreen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        typePin(lockScreen, "12");
        click(lockScreen, R.id.btn_delete);
        assertTrue(lockScreen.findViewById(R.id.psw_button_1).isSelected());
        // After two digits and one delete, only the first dot stays selected.
        assertFalse(lockScreen.findViewById(R.id.psw_button_2).isSelected());
        click(lockScreen, R.id.btn_clear);
        // Clear empties every dot.
        assertFalse(lockScreen.findViewById(R.id.psw_button_1).isSelected());

        typePin(lockScreen, "1235");
        // The fourth dot lights up before the wrong PIN is handled.
        assertTrue(lockScreen.findViewById(R.id.psw_button_4).isSelected());
        // Clearing the dots after a wrong PIN happens later. Advancing the clock 300 ms lets it
        // run, after which the dots are empty and the toast is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(lockScreen.findViewById(R.id.psw_button_1).isSelected());
        assertEquals("Incorrect password, Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(lockScreen.isFinishing());
    }
}
