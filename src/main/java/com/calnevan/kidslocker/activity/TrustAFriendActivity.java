/*
 * Validates the friend's name and e-mail and checks the network. It then posts them with this
 * device's id to registerFriend while a progress dialog covers the screen. Only a response with
 * status 1 saves the friend, marks setup done and opens MainActivity as a fresh task. Any other
 * answer or a failure closes the dialog and shows a toast, leaving the form filled for another
 * try.
 */
package com.calnevan.kidslocker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.network.APIClientBase;
import com.calnevan.kidslocker.network.ApiCallRetrofit;
import com.calnevan.kidslocker.network.GenericResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The trusted friend who gets the unlock codes of a kid's phone: registered with the server for
 * this device and saved for getTrustAFriend; then setup is done and MainActivity opens.
 */
public class TrustAFriendActivity extends BaseActivity implements View.OnClickListener {

    EditText edtFriendName;
    EditText edtFriendEmail;
    ProgressDialog progressDialog;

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
        setContentView(R.layout.activity_trust_friend);

        edtFriendName = findViewById(R.id.edt_friend_name);
        edtFriendEmail = findViewById(R.id.edt_friend_email);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        final String name = edtFriendName.getText().toString().trim();
        final String email = edtFriendEmail.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email)) {
            mUtils.showToast(R.string.friend_details_required);
            return;
        }
        // Checked before the dialog opens, so a tap while offline shows a toast and sends no
        // request.
        if (!mUtils.isNetworkConnected(this)) {
            mUtils.showToast(R.string.no_network_connection);
            return;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        // A new Retrofit client is built on each tap. APIClientBase runs the callbacks on the main
        // thread, so they may touch views and dismiss the dialog.
        APIClientBase.getClient(this).create(ApiCallRetrofit.class)
                .registerFriend(mUtils.getDeviceId(), name, email)
                .enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<GenericResponse> call, @NonNull Response<GenericResponse> response) {
                        progressDialog.dismiss();
                        GenericResponse body = response.body();
                        // Retrofit gives a null body for an unsuccessful HTTP status, so that case
                        // falls to the error toast, like any status other than 1.
                        if (body != null && body.getStatus() == 1) {
                            // Stored as {"name": ..., "email": ...}, built from the trimmed values
                            // captured before the request.
                            JsonObject friend = new JsonObject();
                            friend.addProperty("name", name);
                            friend.addProperty("email", email);
                            sessionManager.setTrustAFriend(mGson.toJson(friend));
                            sessionManager.setIsSetupDone(true);
                            Intent intent = new Intent(TrustAFriendActivity.this, MainActivity.class);
                            // Clearing the task removes the setup screens behind MainActivity, so
                            // back does not lead into setup again.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                        } else {
                            // The server's message is preferred; a missing or empty msg falls back
                            // to error_response.
                            mUtils.showToast(body != null && !TextUtils.isEmpty(body.getMsg()) ? body.getMsg() : getString(R.string.error_response));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<GenericResponse> call, @NonNull Throwable t) {
                        // Runs on network errors or when the body cannot be converted; nothing is
                        // saved.
                        progressDialog.dismiss();
                        mUtils.showToast(R.string.error_response);
                    }
                });
    }
}
