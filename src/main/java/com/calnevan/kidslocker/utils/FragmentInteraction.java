/*
 * Host activities implement this so a preference page can pass its Bundle upward.
 */
package com.calnevan.kidslocker.utils;

import android.os.Bundle;

public interface FragmentInteraction {

    void changeFragment(Bundle bundle);
}
