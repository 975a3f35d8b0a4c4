/*
 * Checks the PIN's length and that both entries match. It then saves the PIN and the trimmed
 * e-mail and opens AppPreferenceActivity, finishing itself so back does not return here.
 */
package com.calnevan.kidslocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calnevan.kidslocker.R;

/** Sets the 4-digit PIN, typed twice, and the optional e-mail that a forgotten PIN is sent to. */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    EditText edtPassword;
    EditText edtConfirmPassword;
    EditText edtEmail;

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
        setContentView(R.layout.activity_set_password);

        edtPassword = findViewById(R.id.edt_password);
        edtConfirmPassword = findViewById(R.id.edt_confirm_password);
        edtEmail = findViewById(R.id.edt_email);
        // Prefills any saved e-mail; the field is blank when none is stored.
        edtEmail.setText(sessionManager.getEmail());
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String password = edtPassword.getText().toString();
        // Only the length is checked here: "123" shows pin_length, while "1234" confirmed as
        // "1243" shows pin_mismatch.
        if (password.length() != 4) {
            mUtils.showToast(R.string.pin_length);
        } else if (!password.equals(edtConfirmPassword.getText().toString())) {
            mUtils.showToast(R.string.pin_mismatch);
        } else {
            sessionManager.setAppPassword(password);
            // A blank e-mail is stored as it is.
            sessionManager.setEmail(edtEmail.getText().toString().trim());
            startActivity(new Intent(this, AppPreferenceActivity.class));
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            finish();
        }
    }
}
