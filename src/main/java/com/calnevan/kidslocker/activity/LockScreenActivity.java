/*
 * Shows a PIN screen that must be passed before a locked app, or this app itself, can be used.
 * onCreate shows the locked app's icon when one is named in the intent. It wires ten digit buttons
 * whose labels can be shuffled, and turns the forgot-password text into a link. Each digit goes
 * through onClick into onNumberClick, which appends it to Password. Once Password reaches the
 * stored password's length, it is compared: a match returns RESULT_OK to the caller and finishes.
 * A mismatch clears the entry after 200 ms. The four indicator images follow the typed length
 * through afterTextChanged and setPswImgState.
 */
package com.calnevan.kidslocker.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.network.APIClientBase;
import com.calnevan.kidslocker.network.ApiCallRetrofit;
import com.calnevan.kidslocker.network.GenericResponse;
import com.calnevan.kidslocker.utils.Utils;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockScreenActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    TextView password_field;
    Button number_button_0;
    Button number_button_1;
    Button number_button_2;
    Button number_button_3;
    Button number_button_4;
    Button number_button_5;
    Button number_button_6;
    Button number_button_7;
    Button number_button_8;
    Button number_button_9;
    ImageView btn_psw1, btn_psw2, btn_psw3, btn_psw4;
    /**
     * These are the four indicator images in entry order, used by setPswImgState to show how many
     * digits have been typed.
     */
    ImageView[] pswImg;
    public Boolean Passed = false;
    /**
     * The digits entered so far, as text. It is compared with the stored app password once its
     * length matches.
     */
    public String Password = "";
    TextView textViewForgetPWD;
    private Call<GenericResponse> call;
    ProgressDialog progressDialog;
    /**
     * Position i holds the digit shown on allButtons[i]. The array is shuffled in place when the
     * random keyboard is on.
     */
    int[] numbers = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDefaultLanguage("en");
        if (savedInstanceState == null) {
            try {
                setLanguage(sessionManager.getLanguageCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.lockscreen);

        textViewForgetPWD = findViewById(R.id.textViewForgetPWD);
        PackageManager packageManager;
        ImageView imgView = findViewById(R.id.img_applogo);
        // The extra's key comes from a string resource. An empty value, or this app's own package
        // name, keeps the default logo.
        String LockedPackageName = getIntent().getStringExtra(getString(R.string.to_lock));
        if (!TextUtils.isEmpty(LockedPackageName) && !LockedPackageName.equals(getPackageName())) {
            packageManager = getApplicationContext().getPackageManager();
            try {
                imgView.setImageDrawable(packageManager.getApplicationIcon(LockedPackageName));

                ViewGroup.LayoutParams params = imgView.getLayoutParams();
                // The locked app's icon is sized to 68 dp, converted to pixels, on both sides.
                params.height = (int) Utils.dpToPx(68.0f);
                params.width = (int) Utils.dpToPx(68.0f);
                imgView.setLayoutParams(params);

                packageManager.getApplicationInfo(LockedPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Locked app is no longer installed; keep the default logo
            }
        }

        password_field = findViewById(R.id.password_field);
        password_field.addTextChangedListener(this);

        number_button_1 = findViewById(R.id.number_button_1);
        number_button_2 = findViewById(R.id.number_button_2);
        number_button_3 = findViewById(R.id.number_button_3);
        number_button_4 = findViewById(R.id.number_button_4);
        number_button_5 = findViewById(R.id.number_button_5);
        number_button_6 = findViewById(R.id.number_button_6);
        number_button_7 = findViewById(R.id.number_button_7);
        number_button_8 = findViewById(R.id.number_button_8);
        number_button_9 = findViewById(R.id.number_button_9);
        number_button_0 = findViewById(R.id.number_button_0);
        btn_psw1 = findViewById(R.id.psw_button_1);
        btn_psw2 = findViewById(R.id.psw_button_2);
        btn_psw3 = findViewById(R.id.psw_button_3);
        btn_psw4 = findViewById(R.id.psw_button_4);
        number_button_0.setOnClickListener(this);
        number_button_1.setOnClickListener(this);
        number_button_2.setOnClickListener(this);
        number_button_3.setOnClickListener(this);
        number_button_4.setOnClickListener(this);
        number_button_5.setOnClickListener(this);
        number_button_6.setOnClickListener(this);
        number_button_7.setOnClickListener(this);
        number_button_8.setOnClickListener(this);
        number_button_9.setOnClickListener(this);
        // The array order is 0 to 9 and must line up with numbers, because index cnt pairs a
        // button with a digit.
        Button[] allButtons = new Button[]{number_button_0, number_button_1, number_button_2, number_button_3, number_button_4, number_button_5, number_button_6, number_button_7, number_button_8, number_button_9};

        pswImg = new ImageView[]{btn_psw1, btn_psw2, btn_psw3, btn_psw4};


        // Assigning digits to number buttons
        if (sessionManager.isRandomKeyboard()) {
            // When the option is off, the buttons keep the identity order, so button_N shows N.
            shuffleArray(numbers);
        }
        int cnt = 0;


        // Each button gets the same digit as its label and its tag. onClick parses the tag, so the
        // digit entered is the one shown. For example, if numbers[0] is 7 after shuffling,
        // number_button_0 shows "7" and appends 7.
        while (cnt < numbers.length) {

            if (numbers[cnt] == 0) {
                allButtons[cnt].setText("0");
                allButtons[cnt].setTag("0");
            } else if (numbers[cnt] == 1) {
                allButtons[cnt].setText("1");
                allButtons[cnt].setTag("1");
            } else if (numbers[cnt] == 2) {
                allButtons[cnt].setText("2");
                allButtons[cnt].setTag("2");
            } else if (numbers[cnt] == 3) {
                allButtons[cnt].setText("3");
                allButtons[cnt].setTag("3");
            } else if (numbers[cnt] == 4) {
                allButtons[cnt].setText("4");
                allButtons[cnt].setTag("4");
            } else if (numbers[cnt] == 5) {
                allButtons[cnt].setText("5");
                allButtons[cnt].setTag("5");
            } else if (numbers[cnt] == 6) {
                allButtons[cnt].setText("6");
                allButtons[cnt].setTag("6");
            } else if (numbers[cnt] == 7) {
                allButtons[cnt].setText("7");
                allButtons[cnt].setTag("7");
            } else if (numbers[cnt] == 8) {
                allButtons[cnt].setText("8");
                allButtons[cnt].setTag("8");
            } else if (numbers[cnt] == 9) {
                allButtons[cnt].setText("9");
                allButtons[cnt].setTag("9");
            }

            cnt++;
        }

        ClickableSpan clickableSpanForgetPWD = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                retrievePassword();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // The whole current text of textViewForgetPWD becomes one underlined link that calls
        // retrievePassword.
        mUtils.makeLinks(this, textViewForgetPWD, new String[]{textViewForgetPWD.getText().toString()}, new ClickableSpan[]{clickableSpanForgetPWD});
    }

    /**
     * Asks the server to email the password. It needs a network connection, a running activity and
     * a stored email; otherwise a message explains which one is missing. The pending call and the
     * progress dialog are kept in fields so onDestroy can cancel and dismiss them.
     */
    private void retrievePassword() {
        if (mUtils.isNetworkConnected(LockScreenActivity.this)) {

            if (!isFinishing()) {
                ApiCallRetrofit apiService = APIClientBase.getClient(this).create(ApiCallRetrofit.class);

                String emailID = sessionManager.getEmail();
                String appPsw = sessionManager.getAppPassword();

                if (!TextUtils.isEmpty(emailID)) {
                    progressDialog = ProgressDialog.show(this, "Please wait", "Sending email... ");
                    // The stored email and app password are both sent as parameters of the
                    // request.
                    call = apiService.forgotPassword(emailID, appPsw);
                    call.enqueue(new Callback<GenericResponse>() {

                        @Override
                        public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {

                            GenericResponse otpResponse = response.body();

                            // The dialog is dismissed before the body is checked, so it closes on
                            // every response, including error codes that leave the body null.
                            progressDialog.dismiss();

                            if (otpResponse != null) {
                                // Status 1 means success. In both cases the server's message is
                                // shown when it has one, otherwise a local success or failure
                                // string.
                                if (otpResponse.getStatus() == 1) {
                                    mUtils.showToast(TextUtils.isEmpty(otpResponse.getMsg()) ? getString(R.string.email_sent) : otpResponse.getMsg());
                                } else {
                                    mUtils.showToast(TextUtils.isEmpty(otpResponse.getMsg()) ? getString(R.string.email_sent_failure) : otpResponse.getMsg());
                                }
                            } else {
                                mUtils.showToast(getString(R.string.email_sent_failure));
                            }

                        }

                        @Override
                        public void onFailure(Call<GenericResponse> call, Throwable t) {
                            progressDialog.dismiss();
                            mUtils.showToast(getString(R.string.email_sent_failure));
                        }
                    });
                } else {
                    mUtils.showToast(getString(R.string.no_email_configured));
                }
            }
        } else {
            mUtils.showToast(getString(R.string.no_network_connection));
        }

    }

    @Override
    protected void onDestroy() {
        // The dialog is closed here so it does not outlive its window. A call that was already
        // enqueued is cancelled, since its callbacks touch this activity's dialog and toasts.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * Fisher–Yates shuffle: going from the last index down to 1, each slot is swapped with a
     * random slot at or below it. For ten digits, the first step picks an index from 0 to 9 and
     * the last picks 0 or 1, so every order is reachable.
     */
    private void shuffleArray(int[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);

            // Simple swap
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    @Override
    public void onClick(View view) {
        // Each digit button reads its own tag rather than its view id. The id only identifies the
        // physical button, and its digit may be shuffled.
        switch (view.getId()) {
            case R.id.number_button_1:
                onNumberClick(Integer.parseInt(number_button_1.getTag().toString()));
                return;
            case R.id.number_button_2:
                onNumberClick(Integer.parseInt(number_button_2.getTag().toString()));
                return;
            case R.id.number_button_3:
                onNumberClick(Integer.parseInt(number_button_3.getTag().toString()));
                return;
            case R.id.number_button_4:
                onNumberClick(Integer.parseInt(number_button_4.getTag().toString()));
                return;
            case R.id.number_button_5:
                onNumberClick(Integer.parseInt(number_button_5.getTag().toString()));
                return;
            case R.id.number_button_6:
                onNumberClick(Integer.parseInt(number_button_6.getTag().toString()));
                return;
            case R.id.number_button_7:
                onNumberClick(Integer.parseInt(number_button_7.getTag().toString()));
                return;
            case R.id.number_button_8:
                onNumberClick(Integer.parseInt(number_button_8.getTag().toString()));
                return;
            case R.id.number_button_9:
                onNumberClick(Integer.parseInt(number_button_9.getTag().toString()));
                return;
            case R.id.number_button_0:
                onNumberClick(Integer.parseInt(number_button_0.getTag().toString()));
                return;
            case R.id.Btn_Tick:
                onNumberClick(0);
                return;

            case R.id.btn_clear:
                password_field.setText("");
                Password = "";
                setPswImgState(0);
                return;
            case R.id.btn_delete:
                // Delete drops the last character and shows one fewer indicator. On an empty field
                // it resets everything, the same as clear.
                int length = password_field.getText().length();
                if (length > 0) {
                    Password = password_field.getText().toString().substring(0, length - 1).trim();
                    password_field.setText(Password);
                    setPswImgState(length - 1);
                    return;
                }
                password_field.setText("");
                Password = "";
                setPswImgState(0);
                return;
            default:
                return;
        }

    }

    /**
     * Appending an int to the String adds its decimal digit: "12" plus 3 becomes "123". The check
     * runs only when the length equals the stored password's length. For a stored "1234", nothing
     * is compared until the fourth digit.
     */
    public void onNumberClick(int numberPressed) {

        Password += numberPressed;
        password_field.setText(Password);
        if (Password.length() == passwordlength()) {

            if (verifyPassword()) {
                Passed = true;
                test_passed();
            } else {
                Passed = false;

                // The 200 ms delay lets the last digit and indicator show before the reset. Taps
                // made during the delay push Password past the stored length, which the else-if
                // branch below resets at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Password = "";
                        setPswImgState(0);
                        password_field.setText("");
                        Toast.makeText(getApplicationContext(), "Incorrect password, Please try again", Toast.LENGTH_SHORT).show();
                    }
                }, 200);

            }
        } else if (Password.length() > passwordlength()) {
            Password = "";
            setPswImgState(0);
            password_field.setText("");
            Toast.makeText(getApplicationContext(), "Incorrect password, Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The caller receives RESULT_OK with a boolean extra named test_passed. This activity then
     * finishes.
     */
    private void test_passed() {
        Intent i = new Intent();
        i.putExtra("test_passed", true);
        setResult(RESULT_OK, i);
        finish();
    }

    public boolean verifyPassword() {
        if (Password == null)
            return false;
        return Password.equals(sessionManager.getAppPassword());
    }

    public int passwordlength() {
        // The length is read from the session on every call, so a changed password applies to the
        // next digit typed.
        return sessionManager.getAppPassword().length();
    }


    @Override
    public void onBackPressed() {
        Intent goToMain = new Intent();
        goToMain
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToMain);
        finish();
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Indicators below length are selected, and the rest are cleared. For example, 2 selects the
     * first two of four. Any length of 4 or more selects all four.
     */
    private void setPswImgState(int length) {

        for (int i = 0; i < 4; i++) {
            if (i < length)
                pswImg[i].setSelected(true);
            else
                pswImg[i].setSelected(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Only lengths 1 to 4 update the indicators here. Every path that empties the field
        // therefore also calls setPswImgState(0) itself.
        int length = editable.toString().length();
        if (length > 0 && length <= 4)
            setPswImgState(length);
    }

}
