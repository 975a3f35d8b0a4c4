/*
 * First-run welcome screen. Pressing get started records that the first run is over, then opens
 * AppPreferenceActivity when a password is already stored, or SetPasswordActivity when it is not.
 * This screen is not finished, so going back returns to it.
 */
package com.calnevan.kidslocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnevan.kidslocker.R;

public class GetStartedActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.btn_get_started)
    Button btnStart;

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
        setContentView(R.layout.activity_getstarted);
        ButterKnife.bind(this);
        // Because it is set after binding, this listener replaces any listener attached during
        // binding, so each click reaches onClick once.
        btnStart.setOnClickListener(this);
    }

    @Override
    @OnClick(R.id.btn_get_started)
    public void onClick(View v) {
        if (v == btnStart) {
            // The first-run flag is cleared before navigating, whichever screen comes next.
            sessionManager.setIsFirstTime(false);
            // The stored password decides whether setup can skip straight to preferences.
            if (sessionManager.isPasswordSet()) {
                Intent i = new Intent(GetStartedActivity.this, AppPreferenceActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            } else {
                Intent i = new Intent(GetStartedActivity.this, SetPasswordActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }

        }
    }


}
