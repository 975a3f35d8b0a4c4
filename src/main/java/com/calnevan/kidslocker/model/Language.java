/*
 * One selectable language: a display name and flag drawable for LanguagesAdapter, an id matched
 * against its selectedId, and a code that SessionManager stores and setLanguage turns into a
 * Locale.
 */
package com.calnevan.kidslocker.model;

public class Language {

    private final String name;
    private final String code;
    private final int id;
    private final int flagDrawable;

    public Language(String name, String code, int id, int flagDrawable) {
        this.name = name;
        this.code = code;
        this.id = id;
        this.flagDrawable = flagDrawable;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public int getFlagDrawable() {
        return flagDrawable;
    }
}
