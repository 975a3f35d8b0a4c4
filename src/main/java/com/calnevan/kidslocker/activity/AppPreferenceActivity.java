/*
 * A two-page setup wizard held in a pager that cannot be swiped, so fragments drive the pages by
 * calling changeFragment with a bundle that names their page and a next flag. Next on the first
 * page moves to the second. Next on the second page finishes the wizard: a kids phone goes on to
 * TrustAFriendActivity, while any other phone marks setup done and opens MainActivity as a fresh
 * task. Back on the second page returns to the first, and on the first page it closes.
 */
package com.calnevan.kidslocker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.adapter.ViewPagerAdapter;
import com.calnevan.kidslocker.fragment.PreferenceFragment1;
import com.calnevan.kidslocker.fragment.PreferenceFragment2;
import com.calnevan.kidslocker.utils.FragmentInteraction;
import com.calnevan.kidslocker.utils.NonSwipeableViewPager;

public class AppPreferenceActivity extends BaseActivity implements FragmentInteraction {
	private ViewPagerAdapter myViewPagerAdapter;
	private NonSwipeableViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// English is set first, then replaced by the saved language on a fresh start only; if that
		// fails, English stays.
		setDefaultLanguage("en");

		if (savedInstanceState == null) {
			try {
				setLanguage(sessionManager.getLanguageCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setContentView(R.layout.activity_preference);

		initComponent();
	}

	/**
	 * for screen view pager
	 */
    @SuppressLint("ClickableViewAccessibility")
    private void initComponent() {
		// Pages cannot be swiped, so they change only through changeFragment or the back button.
		viewPager = findViewById(R.id.view_pager);

		myViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		// The order of these calls sets pages 0 and 1, which the name-to-index mapping in
		// changeFragment relies on.
		myViewPagerAdapter.addFragment(new PreferenceFragment1());
		myViewPagerAdapter.addFragment(new PreferenceFragment2());
		viewPager.setAdapter(myViewPagerAdapter);
	}

	/**
	 * Called when the wizard is finished
	 */
	private void walkthroughCompleted() {
		if (sessionManager.isKidsPhone()) {
			kidsPhoneSelected();
		} else {
			// Setup is marked done here only on the parent path; the kids path hands off to
			// TrustAFriendActivity.
			sessionManager.setIsSetupDone(true);
			parentPhoneSelected();
		}
	}

	/**
	 * This is parent phone selected
	 */
	private void parentPhoneSelected() {


		Intent intent = new Intent(AppPreferenceActivity.this, MainActivity.class);
		// Clearing the task stops the back button from returning into the wizard.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
	}

	/**
	 * This is kids phone selected
	 */
	private void kidsPhoneSelected() {

		Intent intent = new Intent(AppPreferenceActivity.this, TrustAFriendActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
	}

	/**
	 * This is change fragment
	 *
	 * @param bundle Bundle
	 */
	@Override
	public void changeFragment(Bundle bundle) {
		// A bundle with no page name or no next flag is ignored; an unknown page name leaves
		// fragmentPage at -1, which matches no case.
		if (bundle == null)
			return;
		if (bundle.containsKey(getString(R.string.page_flag))) {
			String fragmentPageString = bundle.getString(getString(R.string.page_flag));
			if (bundle.containsKey(getString(R.string.flag_next))) {
				boolean flag_next = bundle.getBoolean(getString(R.string.flag_next));
				int fragmentPage = -1;
				switch (fragmentPageString) {
					case "PreferenceFragment1":
						fragmentPage = 0;
						break;
					case "PreferenceFragment2":
						fragmentPage = 1;
						break;
				}

				switch (fragmentPage) {
					case 0:
						// A false next flag does nothing on either page.
						if (flag_next) {
							viewPager.setCurrentItem(1);
						}
						break;
					case 1:
						if (flag_next) {
							walkthroughCompleted();
						}
						break;
				}
			}
		}
	}


    @Override
	public void onBackPressed() {
		if (viewPager.getCurrentItem() != 0){
			// Jumps straight back to the first page without animation instead of leaving the
			// activity.
			viewPager.setCurrentItem(0,false);
        }else {
            finish();
        }
	}
}
