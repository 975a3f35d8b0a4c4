/*
 * Holds one app's label, activity name, package name, icon, and the Included and Important flags
 * as public fields, and sorts by label.
 */
package com.calnevan.kidslocker.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class AppItem implements Comparable<AppItem> {

    public String Label;
    public String ActivityName;
    public String PackageName;
    public Drawable Icon;
    /**
     * The lock switch's state, written by MyListAdapter.
     */
    public boolean Included;
    public boolean Important;

    public AppItem(String label, String activityName, String packageName, Drawable icon,
                   boolean included, boolean important) {
        Label = label;
        ActivityName = activityName;
        PackageName = packageName;
        Icon = icon;
        Included = included;
        Important = important;
    }

    public boolean getIncluded() {
        return Included;
    }

    public String getPackageName() {
        return PackageName;
    }

    /** Apps are listed by their label, ignoring case. */
    @Override
    public int compareTo(@NonNull AppItem other) {
        // Label must not be null for sorting; "abc" and "ABC" compare as equal.
        return Label.compareToIgnoreCase(other.Label);
    }
}
