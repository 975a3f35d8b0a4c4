/*
 * Shows a two-column grid of sixteen languages and saves the one the user taps. onCreate applies
 * the stored language only on a fresh start, then inflates the layout and binds the RecyclerView.
 * The adapter reports taps back through onItemClick. That method writes the choice to the session,
 * resets both tutorial flags, and opens either app preferences or the get-started screen,
 * depending on how this screen was opened.
 */
package com.calnevan.kidslocker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.adapter.LanguagesAdapter;
import com.calnevan.kidslocker.model.Language;
import com.calnevan.kidslocker.utils.RecylerViewItemClick;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectionActivity extends BaseActivity implements RecylerViewItemClick {

    private static final String TAG = "LanguageSelectionActivity";
    @BindView(R.id.recyclerview_languages)
    RecyclerView recyclerViewLanguages;
    LanguagesAdapter languagesAdapter;
    private ProgressDialog progressDialog;
    private GridLayoutManager layoutManager;

    boolean isUserAction = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is set to English before the stored code is applied. If setLanguage throws,
        // the exception is only printed, so the screen still opens under the default. A restored
        // instance skips this step and keeps the configuration it already has.
        setDefaultLanguage("en");
        if (savedInstanceState == null) {
            try {
                setLanguage(sessionManager.getLanguageCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_language_selection);
        // Binding must come after setContentView, because the binder looks up
        // recyclerview_languages in the inflated hierarchy.
        ButterKnife.bind(this);

        // The extra's key comes from a string resource. When the extra is absent, the value is
        // false, so the screen behaves as part of first-time setup.
        isUserAction = getIntent().getBooleanExtra(getString(R.string.user_action),false);

        // The order in which items are added here is the order the grid shows them. The third
        // constructor argument does not follow that order.
        List<Language> languages = new ArrayList<>();
        languages.add(new Language("Chinese", "zh", 9, R.drawable.ic_chinese));
        languages.add(new Language("Hindi", "hi", 5, R.drawable.ic_hindi));
        languages.add(new Language("Danish", "da", 10, R.drawable.ic_danish));
        languages.add(new Language("Italian", "it", 8, R.drawable.ic_italian));
        languages.add(new Language("Dutch", "nl", 11, R.drawable.ic_dutch));
        languages.add(new Language("Japanese", "ja", 14, R.drawable.ic_japanese));
        languages.add(new Language("English", "en", 1, R.drawable.ic_english));
        languages.add(new Language("Korean", "ko", 4, R.drawable.ic_korean));
        languages.add(new Language("Finnish", "fi", 12, R.drawable.ic_finnish));
        languages.add(new Language("Portuguese", "pt", 15, R.drawable.ic_portuguese));
        languages.add(new Language("French", "fr", 6, R.drawable.ic_french));
        languages.add(new Language("Russian", "ru", 3, R.drawable.ic_russian));
        languages.add(new Language("German", "de", 7, R.drawable.ic_german));
        languages.add(new Language("Spanish", "es", 2, R.drawable.ic_spanish));
        languages.add(new Language("Greek", "el", 13, R.drawable.ic_greek));
        languages.add(new Language("Swedish", "sv", 16, R.drawable.ic_swedish));


        // The activity is passed as the RecylerViewItemClick callback, so adapter taps arrive in
        // onItemClick below.
        languagesAdapter = new LanguagesAdapter(this, languages, 1, this);
        // The grid has two columns, so the sixteen entries fill eight rows.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerViewLanguages.setLayoutManager(layoutManager);
        recyclerViewLanguages.setAdapter(languagesAdapter);
    }

    /**
     * This and the following lifecycle overrides only call super and add no behavior.
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(Language selectedLanguage) {
        // A null selection does nothing. Otherwise both tutorials are marked as not shown, so they
        // appear again in the newly chosen language.
        if (selectedLanguage != null) {
            sessionManager.setLanguage(selectedLanguage);
            sessionManager.setTimeTutorialShown(false);
            sessionManager.setAppTutorialShown(false);

            // This activity is not finished, so pressing back on the next screen returns to the
            // language grid.
            if(isUserAction){

                Intent intent = new Intent(LanguageSelectionActivity.this, AppPreferenceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }else{
                Intent intent = new Intent(LanguageSelectionActivity.this, GetStartedActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }

        }
    }
}
