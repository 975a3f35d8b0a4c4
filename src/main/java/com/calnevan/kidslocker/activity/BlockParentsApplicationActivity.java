/*
 * Block screen for one of the parent's own apps while a timed block runs. The title shows the
 * clock time the block ends, computed from the block start time and the block length in hours
 * stored in the session. There is no code entry or network request. Submit and back both go to the
 * home screen, while the parent link opens LockScreenActivity, and its RESULT_OK broadcasts the
 * package name and closes the screen.
 */
package com.calnevan.kidslocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnevan.kidslocker.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BlockParentsApplicationActivity extends BaseActivity {

    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_open_as_parent)
    TextView textViewOpenAsParent;

    /**
     * Package name of the blocked app from the to_lock extra. It is passed to LockScreenActivity
     * and sent in the unlock broadcast.
     */
    private String mPackName;
    private static final int OPEN_AS_PARENT_REQUESTCODE = 12;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session language is applied only on a fresh start, and any failure is printed and
        // ignored.
        setDefaultLanguage("en");
        if (savedInstanceState == null) {
            try {
                setLanguage(sessionManager.getLanguageCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_parent_block);
        ButterKnife.bind(this);
        mPackName = getIntent().getStringExtra(getString(R.string.to_lock));
        // The link opens LockScreenActivity as a user action for this package. Its OK result is
        // handled in onActivityResult.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent lockScreenIntent = new Intent(BlockParentsApplicationActivity.this, LockScreenActivity.class);
                lockScreenIntent.putExtra(getString(R.string.user_action), true);
                lockScreenIntent.putExtra(getString(R.string.to_lock), mPackName);
                BlockParentsApplicationActivity.this.startActivityForResult(lockScreenIntent, OPEN_AS_PARENT_REQUESTCODE);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // The whole current text of the TextView becomes the single link.
        mUtils.makeLinks(BlockParentsApplicationActivity.this, textViewOpenAsParent, new String[]{
                textViewOpenAsParent.getText().toString()
        }, new ClickableSpan[]{
                clickableSpan
        });


        // Unlock time: now plus the minutes left of the block period
        String unlockTime;
        try {
            Calendar calendar = Calendar.getInstance();
            Date currentDate = new Date(calendar.getTimeInMillis());

            Date blockStartDate = new Date(sessionManager.getBlockStartTime());

            // For example, a 2-hour block gives 120 minutes. If it began 45 minutes ago, 75
            // minutes are added to the current time, so at 3:10 PM the title reads "04:25 PM".
            int blockedInMinutes = sessionManager.getBlockHours() * 60;

            long differenceInMinutes = mUtils.getDifferenceInMinutes(blockStartDate, currentDate);


            // Once more time has passed than the block lasts, the added amount is negative and the
            // time shown is earlier than now.
            calendar.add(Calendar.MINUTE, (int) (blockedInMinutes - differenceInMinutes));
            Log.i("CurrentDate:", currentDate.toString());
            Log.i("Block Start Date:", blockStartDate.toString());
            Log.i("Difference in Minutes:", differenceInMinutes + "");


            DateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            unlockTime = df.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();

            unlockTime = "12:00 AM";
        }
        txtTitle.setText(String.format(getString(R.string.app_locked), unlockTime));

    }


    /**
     * Submit does not unlock anything; it only leaves for the home screen.
     */
    @OnClick(R.id.btn_submit)
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            Intent startMain = new Intent();
            startMain.setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the parent lock screen's request unlocks.
        if (requestCode == OPEN_AS_PARENT_REQUESTCODE && resultCode == RESULT_OK) {
            testPassed();
        }
    }

    /**
     * Sends the package name under "unLock" with the verify action, then closes, in the same way
     * as the kids' block screen.
     */
    private void testPassed() {
        Intent inUnlockApp = new Intent();
        inUnlockApp.putExtra("unLock", mPackName);
        inUnlockApp.setAction("com.drunklock.verify");
        sendBroadcast(inUnlockApp);
        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }
}
