/*
 * Drives MainActivity's app-list screen under Robolectric against four fake launcher apps. It
 * checks what the lock switches save to the session, the three-app limit before a purchase, the
 * tutorial popup, the parent's timed block dialog and the kid's schedule screen. Each test first
 * sets up a user through TestSupport. It then opens the list by answering MainActivity's PIN
 * request with an OK result and waits until the adapter holds five entries. Positions given to
 * toggle follow alphabetical order, so Alpha is 0 and Delta is 3.
 */
package com.calnevan.kidslocker;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.calnevan.kidslocker.activity.BlockKidsApplicationActivity;
import com.calnevan.kidslocker.activity.MainActivity;
import com.calnevan.kidslocker.activity.SetDateTimeActivity;
import com.calnevan.kidslocker.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static com.calnevan.kidslocker.TestSupport.follow;
import static com.calnevan.kidslocker.TestSupport.setUpUser;
import static com.calnevan.kidslocker.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app list after the PIN: lock switches, the purchase gate, the block and the schedule. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /**
     * Runs before each test so every test's package manager starts with the same four launcher
     * entries. Each entry answers an ACTION_MAIN intent in CATEGORY_LAUNCHER.
     */
    @Before
    public void installLauncherApps() {
        // The apps are added in reverse alphabetical order. The tests expect Alpha at position 0,
        // so they pass only if the list screen orders rows by label.
        for (String name : new String[]{"Delta", "Charlie", "Bravo", "Alpha"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            // The package name comes from the label: "Delta" becomes com.example.delta, with
            // activity com.example.delta.Main. These are the strings later compared with the saved
            // locked list.
            info.activityInfo.packageName = "com.example." + name.toLowerCase();
            info.activityInfo.name = info.activityInfo.packageName + ".Main";
            // nonLocalizedLabel gives the row its text without needing a string resource inside a
            // fake package.
            info.activityInfo.nonLocalizedLabel = name;
            // applicationInfo carries the same package name, so code reading the package from
            // either object sees the same value.
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    /** Opens the list of Alpha, Bravo, Charlie, Delta and this app past the PIN. */
    private static MainActivity openAppList() throws InterruptedException {
        // setup() runs create, start and resume, and by then MainActivity has already started the
        // PIN screen for a result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No PIN is typed here. The PIN screen's own intent is handed back with RESULT_OK, which
        // is all MainActivity needs to go on and load the list.
        Intent lockScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(lockScreen, Activity.RESULT_OK, new Intent());
        RecyclerView list = main.findViewById(R.id.recyclerview_languages);
        // Loading can finish after receiveResult returns, so this polls until the count reaches
        // five.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        return main;
    }

    /** Flips the lock switch of the app at this place of the sorted list. */
    private static void toggle(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerview_languages);
        // The RecyclerView has no attached window, so it has no size and creates no view holders.
        // It is measured and laid out by hand at 480 by 2000 pixels, tall enough for all five
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // findViewHolderForAdapterPosition returns null for rows that were never laid out, which
        // is why the layout above must come first.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.switch_lock).performClick();
        // Idling the main looper runs whatever the click posted, such as a dialog or a session
        // write, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] locked() {
        // Reads the saved list fresh on each call, so an assertion sees the state left by the last
        // toggle.
        return TestSupport.session().getApplicationList();
    }

    @Test
    public void lockSwitchSavesTheLockedList() throws Exception {
        setUpUser(false);
        MainActivity main = openAppList();
        // Positions 0 and 2 are Alpha and Charlie. The saved array holds package names, not
        // labels.
        toggle(main, 0);
        toggle(main, 2);
        assertArrayEquals(new String[]{"com.example.alpha", "com.example.charlie"}, locked());
        // A second click on the same row unlocks it. Only that package is removed, and Charlie
        // stays.
        toggle(main, 0);
        assertArrayEquals(new String[]{"com.example.charlie"}, locked());
    }

    @Test
    public void fourthAppNeedsAPurchase() throws Exception {
        setUpUser(false);
        MainActivity main = openAppList();
        toggle(main, 0);
        toggle(main, 1);
        toggle(main, 2);
        // The fourth toggle is refused: the count stays at three and a purchase dialog appears
        // instead.
        toggle(main, 3);
        assertEquals(3, locked().length);
        Dialog purchase = ShadowDialog.getLatestDialog();
        // No purchase is granted yet, so pressing done ends in the unable-to-process toast and the
        // list stays at three.
        purchase.findViewById(R.id.txt_done).performClick();
        assertEquals(main.getString(R.string.unable_to_process_purchase), ShadowToast.getTextOfLatestToast());
        assertEquals(3, locked().length);

        // Granting the in-app product lifts the limit, so the same toggle on Delta now succeeds
        // and the count reaches four.
        BillingClient.grantPurchase("kidslock_unlock_upto10apps", BillingClient.SkuType.INAPP);
        toggle(main, 3);
        assertEquals(4, locked().length);
        assertTrue(Arrays.asList(locked()).contains("com.example.delta"));
    }

    @Test
    public void tutorialPopupShowsOnceUntilDone() throws Exception {
        SessionManager session = setUpUser(false);
        // Clearing the flag makes the popup appear on this open.
        session.setAppTutorialShown(false);
        openAppList();
        PopupWindow tutorial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tutorial.isShowing());
        View content = tutorial.getContentView();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_app_lock_parent_mode),
                ((TextView) content.findViewById(R.id.txt_description)).getText().toString());

        content.findViewById(R.id.layout_close).performClick();
        assertFalse(tutorial.isShowing());
        // Closing stores the flag. When the list is reopened no new popup is created, so the
        // latest popup is still this same instance.
        assertTrue(session.isAppTutorialShown());
        openAppList();
        assertSame(tutorial, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void switchOnBlocksForThePickedHoursAndSwitchOffEndsIt() throws Exception {
        SessionManager session = setUpUser(false);
        // With one locked app saved, opening the list on a parent phone brings up the switch-on
        // dialog right away.
        session.saveApplicationList(new String[]{"com.example.alpha"});
        openAppList();
        Dialog switchOn = ShadowDialog.getLatestDialog();
        ViewGroup picker = switchOn.findViewById(R.id.mHorizontalPickerView);
        // The picker's second child is labelled 2, and clicking it picks two hours.
        picker.getChildAt(1).performClick();
        assertEquals("2", ((TextView) picker.getChildAt(1)).getText().toString());
        // Taken before the click, so the stored start time can be bounded from below without
        // knowing the exact clock value.
        long before = System.currentTimeMillis();
        switchOn.findViewById(R.id.txt_switch_on).performClick();
        assertTrue(session.getIsBlocked());
        assertEquals(2, session.getBlockHours());
        assertTrue(session.getBlockStartTime() >= before);

        // Reopening while blocked shows a dialog with a switch-off button, and pressing it clears
        // the block.
        openAppList();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_switch_off).performClick();
        assertFalse(session.getIsBlocked());
    }

    @Test
    public void kidsPhoneScheduleIsWhatTheLockServiceReads() throws Exception {
        // true makes this a kid's phone. There, toggling a switch leads on to the schedule screen.
        SessionManager session = setUpUser(true);
        MainActivity main = openAppList();
        toggle(main, 0);
        SetDateTimeActivity schedule = follow(main, SetDateTimeActivity.class).get();

        int today = TestSupport.today();
        ViewGroup days = schedule.findViewById(R.id.layout_days);
        // Only today's checkbox is left checked, so the saved schedule covers one day. The
        // children of layout_days are indexed by the day number that TestSupport.today returns.
        for (int day = 0; day < 7; day++) {
            ((CheckBox) days.getChildAt(day).findViewById(R.id.chk_day)).setChecked(day == today);
        }
        Calendar from = Calendar.getInstance();
        // The start is one hour before now; at 14:30, for example, the picker is set to 13:30.
        from.add(Calendar.MINUTE, -60);
        days.getChildAt(today).findViewById(R.id.txt_from).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) days.getChildAt(today).findViewById(R.id.txt_to)).setText(TestSupport.inMinutes(60));
        schedule.findViewById(R.id.btn_save).performClick();
        // Saving finishes the screen, which shows the input was accepted.
        assertTrue(schedule.isFinishing());

        // Formatted as hh:mm a in the default locale, the 12-hour text the reopened screen is
        // expected to show.
        String fromText = new SimpleDateFormat("hh:mm a").format(from.getTime());
        // Rebuilt from the first screen's intent so it loads the same app's saved schedule.
        Activity reopened = Robolectric.buildActivity(SetDateTimeActivity.class, schedule.getIntent()).setup().get();
        ViewGroup reopenedDay = (ViewGroup) ((ViewGroup) reopened.findViewById(R.id.layout_days)).getChildAt(today);
        assertEquals(fromText, ((TextView) reopenedDay.findViewById(R.id.txt_from)).getText().toString());

        WindowChangeDetectingService service = TestSupport.connectService();
        // The service reads the same session. Now lies inside the saved window, so opening Alpha
        // yields the kids block screen.
        assertEquals(BlockKidsApplicationActivity.class.getName(),
                TestSupport.open(service, "com.example.alpha").getComponent().getClassName());
    }
}
