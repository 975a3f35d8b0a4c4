/*
 * Runs the kids block screen's unlock-by-code flow and the lock screen's forgotten-PIN link
 * against a local AppServer on port 8765. The server is started before and stopped after every
 * test. It writes each mail it would send to an in-memory log, which the tests read to learn the
 * code and to check the recipient. Server replies arrive off the main thread, so results are
 * awaited with waitFor.
 */
package com.calnevan.kidslocker;

import android.app.Activity;
import android.content.Intent;

import com.calnevan.kidslocker.activity.BlockKidsApplicationActivity;
import com.calnevan.kidslocker.activity.LockScreenActivity;
import com.calnevan.kidslocker.network.APIClientBase;
import com.calnevan.kidslocker.network.ApiCallRetrofit;
import com.calnevan.kidslocker.utils.SessionManager;
import com.calnevan.kidslocker.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;

import static com.calnevan.kidslocker.TestSupport.click;
import static com.calnevan.kidslocker.TestSupport.setText;
import static com.calnevan.kidslocker.TestSupport.setUpUser;
import static com.calnevan.kidslocker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kids block screen's code and the lock screen's forgotten PIN, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    /**
     * The autoflushing PrintStream makes each log line visible to the polling tests as soon as the
     * server writes it.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(8765, new PrintStream(log, true));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A kid's phone whose trusted friend is registered; returns its block screen over GAME. */
    private Activity blockScreenWithFriend() throws Exception {
        SessionManager session = setUpUser(true);
        session.setTrustAFriend("{\"name\":\"Ann\",\"email\":\"ann@example.com\"}");
        // The friend is stored in the session as JSON and registered with the server directly, for
        // this device's id. This skips the trusted-friend screen.
        APIClientBase.getClient(RuntimeEnvironment.getApplication()).create(ApiCallRetrofit.class)
                .registerFriend(new Utils(RuntimeEnvironment.getApplication()).getDeviceId(), "Ann", "ann@example.com").execute();
        // The to_lock extra tells the block screen which package to unlock.
        Intent intent = new Intent().putExtra("to_lock", "com.example.game");
        return Robolectric.buildActivity(BlockKidsApplicationActivity.class, intent).setup().get();
    }

    @Test
    public void codeSentToTheFriendUnlocksTheApp() throws Exception {
        Activity block = blockScreenWithFriend();
        click(block, R.id.toggle_onoff_get_code);
        waitFor(() -> log.toString().contains("MAIL to ann@example.com"));
        // The code is the four digits that follow "unlock code" in the mail line.
        Matcher code = Pattern.compile("unlock code (\\d{4})").matcher(log.toString());
        assertTrue(code.find());
        waitFor(() -> "Code sent to Ann".equals(ShadowToast.getTextOfLatestToast()));

        setText(block, R.id.edt_input_code, code.group(1));
        click(block, R.id.btn_submit);
        waitFor(block::isFinishing);
        // The first broadcast is the unlock: the verify action, carrying the package under
        // "unLock".
        Intent unlock = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.drunklock.verify", unlock.getAction());
        assertEquals("com.example.game", unlock.getStringExtra("unLock"));
    }

    @Test
    public void wrongCodeSendsTheUserHomeWithTheServersMessage() throws Exception {
        Activity block = blockScreenWithFriend();
        // A five-digit code cannot match the four-digit one mailed out. The screen shows the
        // server's message, goes home and sends no broadcast.
        setText(block, R.id.edt_input_code, "12345");
        click(block, R.id.btn_submit);
        waitFor(block::isFinishing);
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(block).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void forgottenPinIsMailedOnlyToARecoveryAddress() throws Exception {
        SessionManager session = setUpUser(false);
        Activity lockScreen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        TestSupport.clickLink(lockScreen.findViewById(R.id.textViewForgetPWD));
        // With no recovery email saved, the link only shows a toast.
        assertEquals(lockScreen.getString(R.string.no_email_configured), ShadowToast.getTextOfLatestToast());

        session.setEmail("parent@example.com");
        TestSupport.clickLink(lockScreen.findViewById(R.id.textViewForgetPWD));
        waitFor(() -> "Your PIN was sent to parent@example.com".equals(ShadowToast.getTextOfLatestToast()));
        // The log holds exactly one mail line, so the first tap sent nothing to the server.
        assertEquals("MAIL to parent@example.com: your KidsLocker PIN is 1234\n", log.toString());
    }
}
