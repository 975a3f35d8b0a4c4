/*
 * LanguagesAdapter calls this with the Language whose row was tapped.
 */
package com.calnevan.kidslocker.utils;

import com.calnevan.kidslocker.model.Language;

public interface RecylerViewItemClick {

    void onItemClick(Language selectedLanguage);
}
