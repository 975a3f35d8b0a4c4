package com.calnevan.kidslocker.fragment;

import com.calnevan.kidslocker.R;

/** Second preference page: the lock screen's random keypad on (first option) or off. */
public class PreferenceFragment2 extends PreferenceFragment1 {

    @Override
    protected int[] getTexts() {
        return new int[]{R.string.choose_keypad, R.string.random_keypad_on, R.string.random_keypad_off};
    }

    @Override
    protected boolean isFirstOptionSaved() {
        return sessionManager.isRandomKeyboard();
    }

    @Override
    protected void saveFirstOption(boolean chosen) {
        sessionManager.setRandomKeyboard(chosen);
    }
}
