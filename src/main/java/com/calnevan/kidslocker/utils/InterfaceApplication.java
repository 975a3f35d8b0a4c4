/*
 * MyListAdapter calls this after each user toggle, passing its list and the row.
 */
package com.calnevan.kidslocker.utils;

import com.calnevan.kidslocker.model.AppItem;

import java.util.ArrayList;

public interface InterfaceApplication {

    void onApplicationChanged(ArrayList<AppItem> mAppItem, int position);
}
