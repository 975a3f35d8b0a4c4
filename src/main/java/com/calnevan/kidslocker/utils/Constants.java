/*
 * One request code, 101, defined once for every screen that uses it.
 */
package com.calnevan.kidslocker.utils;

public class Constants {

    public static final int REQUEST_CODE_FOR_PASSWORD_LOCK = 101;
}
