/*
 * Shared base of the app's screens: onCreate gives each subclass a SessionManager, a Utils and a
 * Gson before the subclass's own setup runs, so subclasses must call super.onCreate first.
 */
package com.calnevan.kidslocker.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calnevan.kidslocker.utils.SessionManager;
import com.calnevan.kidslocker.utils.Utils;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    protected SessionManager sessionManager;
    protected Utils mUtils;
    protected Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        mUtils = new Utils(this);
        mGson = new Gson();
    }

    /**
     * Only forwards to setLanguage. Subclasses call it with "en" and then call setLanguage with
     * the saved code, so the saved language wins when it loads.
     */
    public void setDefaultLanguage(String languageCode) {
        setLanguage(languageCode);
    }

    /**
     * Applies the language to this screen's resources only. The default Locale stays, so the
     * English "hh:mm a" times of the lock schedule still parse.
     */
    public void setLanguage(String languageCode) {
        Resources resources = getResources();
        // The live configuration is copied, changed, and then written back through
        // updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(languageCode));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
