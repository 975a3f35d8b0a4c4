/*
 * Shows the block screen over a child's app, whose package name arrives in the to_lock intent
 * extra, and gives three ways past it. The title shows today's end time, read from that app's
 * schedule JSON in the session. Turning the switch on asks the server to send a pass code, and the
 * submit button sends the typed code to be verified. A verified code, or a RESULT_OK from
 * LockScreenActivity opened through the parent link, reaches testPassed, which broadcasts the
 * package name and closes the screen. A rejected code, a failed request or the back key sends the
 * user to the home screen instead. The two request fields and the progress dialog are shared
 * between these paths and released in onDestroy.
 */
package com.calnevan.kidslocker.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.oakkub.android.PinEditText;
import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.model.WhenToWork;
import com.calnevan.kidslocker.network.APIClientBase;
import com.calnevan.kidslocker.network.ApiCallRetrofit;
import com.calnevan.kidslocker.network.GenericResponse;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockKidsApplicationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.edt_input_code)
    PinEditText edtEditText;
    @BindView(R.id.toggle_onoff_get_code)
    Switch toggleOnoffCode;
    @BindView(R.id.txt_open_as_parent)
    TextView textViewOpenAsParent;

    /**
     * Package name of the blocked app, read from the intent in onCreate. It is passed on to
     * LockScreenActivity and sent in the unlock broadcast, and it is null if the extra is absent.
     */
    private String mPackName;

    /**
     * One dialog serves both requests, so its title and message are set again before each show.
     */
    ProgressDialog progressDialog;
    /**
     * Pending generate-code request, kept so onDestroy can cancel it.
     */
    private Call<GenericResponse> call1;
    /**
     * Pending verify-code request, also cancelled in onDestroy.
     */
    private Call<GenericResponse> call2;

    /**
     * Lets onActivityResult tell that a result came from the parent lock screen started by the
     * link.
     */
    private static final int OPEN_AS_PARENT_REQUESTCODE = 12;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDefaultLanguage("en");

        // The session language is applied only on a fresh start, not when the activity is
        // recreated from saved state. Any failure is printed and ignored, so the screen still
        // opens.
        if (savedInstanceState == null) {
            try {
                setLanguage(sessionManager.getLanguageCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_block);
        // Binding must follow setContentView so the views exist, and the listener on the next
        // lines needs toggleOnoffCode already bound.
        ButterKnife.bind(this);
        mPackName = getIntent().getStringExtra(getString(R.string.to_lock));
        toggleOnoffCode.setOnCheckedChangeListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        // The link opens LockScreenActivity with user_action set to true and the package name. Its
        // RESULT_OK comes back through onActivityResult.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent lockScreenIntent = new Intent(BlockKidsApplicationActivity.this, LockScreenActivity.class);
                lockScreenIntent.putExtra(getString(R.string.to_lock), mPackName);
                lockScreenIntent.putExtra(getString(R.string.user_action), true);
                BlockKidsApplicationActivity.this.startActivityForResult(lockScreenIntent, OPEN_AS_PARENT_REQUESTCODE);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // The whole current text of the TextView becomes the one clickable link.
        mUtils.makeLinks(BlockKidsApplicationActivity.this, textViewOpenAsParent, new String[]{
                textViewOpenAsParent.getText().toString()
        }, new ClickableSpan[]{
                clickableSpan
        });


        String whenToWorkJson = sessionManager.getWhenToWork(mPackName);
        String day;
        // An empty object "{}" means no schedule is stored, so parsing is skipped and the fallback
        // time is shown.
        if (!whenToWorkJson.equalsIgnoreCase("{}")) {
            Type whenToWorkType = new TypeToken<WhenToWork>() {
            }.getType();
            WhenToWork whenToWork = mGson.fromJson(whenToWorkJson, whenToWorkType);
            if (whenToWork != null) {
                Date date = new Date();
                // The English locale keeps the day names equal to the case labels whatever the
                // device language is. For example, on a Wednesday, day is "Wednesday" and
                // getToTimeWednesday is used.
                SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                day = format.format(date);
                String endTime;
                switch (day) {
                    case "Monday":
                        // Each day uses its own to-time unless that value is null or equals
                        // default_end_time (ignoring case). In those cases the title shows "12:00
                        // AM".
                        if (whenToWork.getToTimeMonday() != null && !whenToWork.getToTimeMonday().equalsIgnoreCase(getString(R.string.default_end_time)))
                            endTime = whenToWork.getToTimeMonday();
                        else
                            endTime = "12:00 AM";
                        break;
                    case "Tuesday":
                        if (whenToWork.getToTimeTuesday() != null && !whenToWork.getToTimeTuesday().equalsIgnoreCase(getString(R.string.default_end_time)))
                            endTime = whenToWork.getToTimeTuesday();
                        else
                            endTime = "12:00 AM";
                        break;
                    case "Wednesday":
                        if (whenToWork.getToTimeWednesday() != null && !whenToWork.getToTimeWednesday().equalsIgnoreCase(getString(R.string.default_end_time)))
                            endTime = whenToWork.getToTimeWednesday();
                        else
                            endTime = "12:00 AM";
                        break;
                    case "Thursday":
                        if (whenToWork.getToTimeThursday() != null && !whenToWork.getToTimeThursday().equalsIgnoreCase(getString(R.string.default_end_time)))
                            endTime = whenToWork.getToTimeThursday();
                        else
                            endTime = "12:00 AM";
                        break;
                    case "Friday":
                        if (whenToWork.getToTimeFriday() != null && !whenToWork.getToTimeFriday().equalsIgnoreCase(getString(R.string.default_end_time)))
                            endTime = whenToWork.getToTimeFriday();
                        else
                            endTime = "12:00 AM";
                        break;
                    case "Saturday":
                        if (whenToWork.getToTimeSaturday() != null && !whenToWork.getToTimeSaturday().equalsIgnoreCase(getString(R.string.default_end_time)))
                            endTime = whenToWork.getToTimeSaturday();
                        else
                            endTime = "12:00 AM";
                        break;
                    case "Sunday":
                        if (whenToWork.getToTimeSunday() != null && !whenToWork.getToTimeSunday().equalsIgnoreCase(getString(R.string.default_end_time)))
                            endTime = whenToWork.getToTimeSunday();
                        else
                            endTime = "12:00 AM";
                        break;
                    default:
                        endTime = "12:00 AM";
                        break;
                }

                // The end time chosen above fills the placeholder in app_locked.
                txtTitle.setText(String.format(getString(R.string.app_locked), endTime));
            } else {
                txtTitle.setText(String.format(getString(R.string.app_locked), "12:00 AM"));
            }
        } else {
            txtTitle.setText(String.format(getString(R.string.app_locked), "12:00 AM"));
        }

    }

    /**
     * Tapping the code area focuses the PIN field and asks for the soft keyboard. Submit sends
     * whatever text is typed, including an empty one.
     */
    @OnClick({R.id.layout_input_code, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                sendCode(edtEditText.getText().toString());
                break;
            case R.id.layout_input_code:
                edtEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtEditText, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
    }

    /**
     * Runs only when the switch is turned on. It needs a network connection and a configured
     * trust-a-friend entry (anything but "{}"), and otherwise shows a toast.
     */
    public void generateCode() {

        if (mUtils.isNetworkConnected(this)) {

            if (!sessionManager.getTrustAFriend().equalsIgnoreCase("{}")) {
                progressDialog.setTitle(getString(R.string.generating_code_title));
                progressDialog.setMessage(getString(R.string.generating_code_message));

                // The dialog is shown or dismissed only while the activity is not finishing.
                if (!isFinishing()) {
                    progressDialog.show();
                }

                // The request carries just the device id, and its outcome is only shown as a
                // toast. A non-empty server message is preferred over the built-in strings.
                call1 = APIClientBase.getClient(this).create(ApiCallRetrofit.class).generatePassCode(mUtils.getDeviceId());
                call1.enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<GenericResponse> call, @NonNull Response<GenericResponse> response) {

                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }

                        GenericResponse responses = response.body();
                        if (responses != null) {
                            // Status 1 means the code was sent, and any other status counts as an
                            // error.
                            if (responses.getStatus() == 1)
                                mUtils.showToast((responses.getMsg() != null && !TextUtils.isEmpty(responses.getMsg())) ? responses.getMsg() : getString(R.string.code_sent));
                            else
                                mUtils.showToast((responses.getMsg() != null && !TextUtils.isEmpty(responses.getMsg())) ? responses.getMsg() : getString(R.string.error_response));
                        } else
                            mUtils.showToast(getString(R.string.error_response));


                    }

                    @Override
                    public void onFailure(@NonNull Call<GenericResponse> call, @NonNull Throwable t) {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }

                        mUtils.showToast(getString(R.string.error_response));
                    }
                });
            } else {
                mUtils.showToast(getString(R.string.trust_friend_not_configured));
            }

        } else {
            mUtils.showToast(getString(R.string.no_network_connection));
        }

    }

    /**
     * Uses the same network and trust-a-friend checks as generateCode, then asks the server to
     * verify the code for this device.
     */
    private void sendCode(String code) {

        if (mUtils.isNetworkConnected(this)) {


            if (!sessionManager.getTrustAFriend().equalsIgnoreCase("{}")) {
                progressDialog.setTitle(getString(R.string.validating_code_title));
                progressDialog.setMessage(getString(R.string.validating_code_message));

                if (!isFinishing()) {
                    progressDialog.show();
                }

                call2 = APIClientBase.getClient(this).create(ApiCallRetrofit.class).verifyPassCode(mUtils.getDeviceId(), code);
                call2.enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<GenericResponse> call, @NonNull Response<GenericResponse> response) {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }

                        GenericResponse responses = response.body();

                        if (responses != null) {
                            // Only status 1 unlocks. Any other status, a null body or a failed
                            // request sends the user home and finishes, so a wrong code closes
                            // this screen.
                            if (responses.getStatus() == 1) {
                                testPassed();
                            } else {
                                mUtils.showToast((responses.getMsg() != null && !TextUtils.isEmpty(responses.getMsg())) ? responses.getMsg() : getString(R.string.error_response));
                                Intent startMain = new Intent();
                                startMain.setAction(Intent.ACTION_MAIN)
                                        .addCategory(Intent.CATEGORY_HOME)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(startMain);
                                finish();
                            }

                        } else {
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                            }
                            mUtils.showToast(getString(R.string.error_response));
                            Intent startMain = new Intent();
                            startMain.setAction(Intent.ACTION_MAIN)
                                    .addCategory(Intent.CATEGORY_HOME)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(startMain);
                            finish();
                        }


                    }

                    @Override
                    public void onFailure(@NonNull Call<GenericResponse> call, @NonNull Throwable t) {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }

                        mUtils.showToast(getString(R.string.error_response));
                        Intent startMain = new Intent();
                        startMain.setAction(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_HOME)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);
                        finish();
                    }
                });
            } else {
                mUtils.showToast(getString(R.string.trust_friend_not_configured));
            }

        } else {
            mUtils.showToast(getString(R.string.no_network_connection));
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the parent lock screen's request unlocks. Other results leave the
        // screen in place.
        if (requestCode == OPEN_AS_PARENT_REQUESTCODE && resultCode == RESULT_OK) {
            Log.i("Kids Application", "resultCode == RESULT_OK");
            testPassed();
        }
    }

    /**
     * Broadcasts the package name under the "unLock" extra with the verify action, then closes.
     * The unlock broadcast and the finish happen the same way for both the server path and the
     * parent path.
     */
    private void testPassed() {
        Intent inUnlockApp = new Intent();
        inUnlockApp.putExtra("unLock", mPackName);
        inUnlockApp.setAction("com.drunklock.verify");
        sendBroadcast(inUnlockApp);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only turning the switch on requests a code. Turning it off does nothing, and turning it
        // on again requests a new code.
        if (buttonView == toggleOnoffCode) {
            if (isChecked) {
                generateCode();
            }
        }
    }

    /**
     * Back never reveals the blocked app; it goes to the home screen and closes this one.
     */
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
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // isExecuted is true once a call has been enqueued, so only requests actually started are
        // cancelled.
        if (call1 != null && call1.isExecuted())
            call1.cancel();
        if (call2 != null && call2.isExecuted())
            call2.cancel();

        super.onDestroy();
    }
}
