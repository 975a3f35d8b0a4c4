/*
 * One two-choice preference page. It shows the question and options from getTexts, checks the
 * option matching the saved value, and on next saves the choice and asks the host activity to
 * change page. Subclasses override only getTexts, isFirstOptionSaved and saveFirstOption to reuse
 * the same layout and flow.
 */
package com.calnevan.kidslocker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.utils.FragmentInteraction;
import com.calnevan.kidslocker.utils.SessionManager;

/**
 * First preference page: the kid's phone (first option) or the parent's phone. Its next hands
 * the page's flag to the activity's changeFragment.
 */
public class PreferenceFragment1 extends Fragment {

    protected SessionManager sessionManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preference, container, false);
        // Created before isFirstOptionSaved is called, because every version of that method reads
        // it.
        sessionManager = new SessionManager(getActivity());
        ((TextView) view.findViewById(R.id.txt_question)).setText(getTexts()[0]);
        final RadioButton radioOption1 = view.findViewById(R.id.radio_option_1);
        RadioButton radioOption2 = view.findViewById(R.id.radio_option_2);
        radioOption1.setText(getTexts()[1]);
        radioOption2.setText(getTexts()[2]);
        // Exactly one radio is checked from the saved boolean, so the page always opens with a
        // choice made.
        radioOption1.setChecked(isFirstOptionSaved());
        radioOption2.setChecked(!isFirstOptionSaved());

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFirstOption(radioOption1.isChecked());
                // The host must implement FragmentInteraction, since the bundle is handed over
                // through a cast of getActivity.
                Bundle bundle = new Bundle();
                // The flag is the runtime class's simple name, so a subclass page sends its own
                // name, for example "PreferenceFragment2".
                bundle.putString(getString(R.string.page_flag), PreferenceFragment1.this.getClass().getSimpleName());
                bundle.putBoolean(getString(R.string.flag_next), true);
                ((FragmentInteraction) getActivity()).changeFragment(bundle);
            }
        });
        return view;
    }

    /** The question, the first option and the second option. */
    protected int[] getTexts() {
        return new int[]{R.string.choose_phone_type, R.string.kids_phone, R.string.parent_phone};
    }

    protected boolean isFirstOptionSaved() {
        return sessionManager.isKidsPhone();
    }

    protected void saveFirstOption(boolean chosen) {
        sessionManager.setKidsPhone(chosen);
    }
}
