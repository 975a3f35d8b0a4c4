/*
 * Wraps the app's single private SharedPreferences file: each getter reads a key with a fixed
 * default, and each setter writes it with apply, which updates memory at once and disk later.
 * Every instance opens the same file, so screens that create their own SessionManager see one
 * another's values. Lists and objects are stored as strings: locked packages as comma-joined text,
 * schedules and the trusted friend as JSON.
 */
package com.calnevan.kidslocker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calnevan.kidslocker.model.Language;

public class SessionManager {

    private static final String PREF_NAME = "KidsLockerPreferences";
    private static final String KEY_APP_PASSWORD = "app_password";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_APPLICATION_LIST = "application_list";
    private static final String KEY_IS_BLOCKED = "is_blocked";
    private static final String KEY_BLOCK_START_TIME = "block_start_time";
    private static final String KEY_BLOCK_HOURS = "block_hours";
    private static final String KEY_PERMISSION_DENIED = "permission_denied";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_TRUST_A_FRIEND = "trust_a_friend";
    /**
     * A prefix: each app's schedule is stored under it plus the package name, for example
     * "when_to_work_a.b".
     */
    private static final String KEY_WHEN_TO_WORK = "when_to_work_";
    private static final String KEY_APP_TUTORIAL_SHOWN = "app_tutorial_shown";
    private static final String KEY_TIME_TUTORIAL_SHOWN = "time_tutorial_shown";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_KIDS_PHONE = "kids_phone";
    private static final String KEY_RANDOM_KEYBOARD = "random_keyboard";
    private static final String KEY_SETUP_DONE = "setup_done";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getAppPassword() {
        // An unset PIN reads as empty, which isPasswordSet treats as no PIN.
        return pref.getString(KEY_APP_PASSWORD, "");
    }

    public void setAppPassword(String password) {
        pref.edit().putString(KEY_APP_PASSWORD, password).apply();
    }

    public boolean isPasswordSet() {
        return !TextUtils.isEmpty(getAppPassword());
    }

    public String getEmail() {
        return pref.getString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
        pref.edit().putString(KEY_EMAIL, email).apply();
    }

    /** Package names of the locked apps; a package name holds no comma. */
    public String[] getApplicationList() {
        String list = pref.getString(KEY_APPLICATION_LIST, "");
        // The empty check is needed because splitting an empty string yields one empty element.
        // {"a.b","c.d"} round-trips through "a.b,c.d".
        return TextUtils.isEmpty(list) ? new String[0] : list.split(",");
    }

    public void saveApplicationList(String[] packageNames) {
        pref.edit().putString(KEY_APPLICATION_LIST, TextUtils.join(",", packageNames)).apply();
    }

    public boolean getIsBlocked() {
        return pref.getBoolean(KEY_IS_BLOCKED, false);
    }

    public long getBlockStartTime() {
        return pref.getLong(KEY_BLOCK_START_TIME, 0);
    }

    public int getBlockHours() {
        return pref.getInt(KEY_BLOCK_HOURS, 0);
    }

    /**
     * All three values go in one edit and one apply, so a start time is never paired with the
     * hours of another block.
     */
    public void setBlockForNHours(long startTime, int hours, boolean isBlocked) {
        pref.edit().putLong(KEY_BLOCK_START_TIME, startTime).putInt(KEY_BLOCK_HOURS, hours)
                .putBoolean(KEY_IS_BLOCKED, isBlocked).apply();
    }

    public void setRemoveBlock() {
        // Resets the block to 0, 0 and false, the same values an unset file reads as.
        setBlockForNHours(0, 0, false);
    }

    public boolean getIsPermissionDenied() {
        return pref.getBoolean(KEY_PERMISSION_DENIED, false);
    }

    public void setPermissionDenied(boolean denied) {
        pref.edit().putBoolean(KEY_PERMISSION_DENIED, denied).apply();
    }

    public String getLanguageCode() {
        // Defaults to "en", the code that the activities apply first anyway.
        return pref.getString(KEY_LANGUAGE_CODE, "en");
    }

    public void setLanguage(Language language) {
        // Stores only the code; the name, id and flag are not kept.
        pref.edit().putString(KEY_LANGUAGE_CODE, language.getCode()).apply();
    }

    /** The trusted friend as JSON, "{}" when none is set. */
    public String getTrustAFriend() {
        return pref.getString(KEY_TRUST_A_FRIEND, "{}");
    }

    public void setTrustAFriend(String friendJson) {
        pref.edit().putString(KEY_TRUST_A_FRIEND, friendJson).apply();
    }

    /** The weekly lock schedule of an app as WhenToWork JSON, "{}" when none is set. */
    public String getWhenToWork(String packageName) {
        // Each package gets its own key from the prefix; SetDateTimeActivity compares the result
        // with "{}" to decide whether to build a default.
        return pref.getString(KEY_WHEN_TO_WORK + packageName, "{}");
    }

    public void setWhenToWork(String packageName, String whenToWorkJson) {
        pref.edit().putString(KEY_WHEN_TO_WORK + packageName, whenToWorkJson).apply();
    }

    public boolean isAppTutorialShown() {
        return pref.getBoolean(KEY_APP_TUTORIAL_SHOWN, false);
    }

    public void setAppTutorialShown(boolean shown) {
        pref.edit().putBoolean(KEY_APP_TUTORIAL_SHOWN, shown).apply();
    }

    public void setTimeTutorialShown(boolean shown) {
        pref.edit().putBoolean(KEY_TIME_TUTORIAL_SHOWN, shown).apply();
    }

    public boolean isFirstTime() {
        // Unlike the other flags, this defaults to true, so a fresh install reads as a first run.
        return pref.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setIsFirstTime(boolean firstTime) {
        pref.edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }

    public boolean isKidsPhone() {
        // Defaults to false, so until the first preference page is saved, its second option, the
        // parent's phone, is the one checked.
        return pref.getBoolean(KEY_KIDS_PHONE, false);
    }

    public void setKidsPhone(boolean kidsPhone) {
        pref.edit().putBoolean(KEY_KIDS_PHONE, kidsPhone).apply();
    }

    public boolean isRandomKeyboard() {
        return pref.getBoolean(KEY_RANDOM_KEYBOARD, false);
    }

    public void setRandomKeyboard(boolean randomKeyboard) {
        pref.edit().putBoolean(KEY_RANDOM_KEYBOARD, randomKeyboard).apply();
    }

    public boolean isSetupDone() {
        return pref.getBoolean(KEY_SETUP_DONE, false);
    }

    public void setIsSetupDone(boolean setupDone) {
        // TrustAFriendActivity sets this only after the server accepts the friend.
        pref.edit().putBoolean(KEY_SETUP_DONE, setupDone).apply();
    }
}
