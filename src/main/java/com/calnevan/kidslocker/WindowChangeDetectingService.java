/*
 * Watches which app comes to the front and covers it with a block screen when the saved rules say
 * it should be blocked. Window-state events flow into handleLockEvent. On a kids phone, the store
 * and settings packages are covered by the kids block screen. Apps on the saved list are covered
 * when today's schedule includes the current time. On other phones, listed apps get the parents
 * block screen while a timed block is running. lastRunningPackage is shared with two receivers: a
 * verify broadcast lets one package through for 60 seconds, and turning the screen off ends that
 * early.
 */
package com.calnevan.kidslocker;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnevan.kidslocker.activity.BlockKidsApplicationActivity;
import com.calnevan.kidslocker.activity.BlockParentsApplicationActivity;
import com.calnevan.kidslocker.model.WhenToWork;
import com.calnevan.kidslocker.utils.SessionManager;
import com.calnevan.kidslocker.utils.Utils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WindowChangeDetectingService extends AccessibilityService 
{
	private SessionManager sessionManager;
	private Utils utils;
	/**
	 * Package just unlocked through the verify broadcast; events for it are ignored until the
	 * timer or a screen-off resets this to null.
	 */
	private String lastRunningPackage;
	/**
	 * Runs the delayed reset of lastRunningPackage posted by VerifyReceiver.
	 */
	private Handler handler = new Handler();
	private Gson mGson;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both receivers are registered here and unregistered in onDestroy, so each registration
		// has a matching removal.
		registerVerify();
		registerScreenStatus();
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// handleLockEvent relies on these helpers, which are only set once the service is
		// connected.
		sessionManager  = new SessionManager(this);
		utils = new Utils(this);
		mGson = new Gson();
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Only window-state changes, where a new window comes to the front, are checked; null or
		// empty package names are dropped.
		if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName()!=null){
			String packageName = event.getPackageName().toString();
			if(!packageName.equals("")){
				handleLockEvent(packageName);
			}
		}
	}
	 /**
	  * Ends the 60-second grace period that VerifyReceiver starts after an unlock.
	  */
	 Runnable clearLastRunningPackage = new Runnable() {  
		   @Override
		   public void run() {
		    lastRunningPackage = null;
		   }
	};
	
	private void handleLockEvent(String packageName){
		
		Log.i("Kids Locker Detect:", "handleLockEvent(String packageName)"+packageName);
		// Skips the package that was just unlocked, so its block screen does not reappear as soon
		// as the user returns to it.
		if(lastRunningPackage!=null && packageName.equals(lastRunningPackage))
			return;
	    List<String> appArrayList =  Arrays.asList(sessionManager.getApplicationList());
	    long now = Calendar.getInstance().getTimeInMillis();
		
	      Log.i("Kids Locker Detect:", "if (lastRunningPackage != null)");

		  // On a kids phone, the store and settings packages are blocked whatever the list or
		  // schedule says; the return stops a second block screen for the same event.
		  if (sessionManager.isKidsPhone() && (packageName.equalsIgnoreCase("com.android.vending") || packageName.equalsIgnoreCase("com.android.settings") || packageName.equalsIgnoreCase(utils.getSettingsPackage()))){			
				Log.i("Kids Locker Detect:", "com.android.vending or settings - " + packageName);
				 blockActivity(packageName,packageName,true);
			    return;
		  }
		  if(appArrayList.contains(packageName)){
			   Log.i("Kids Locker Detect:", "appArrayList.contains(packageName)");
			  if (sessionManager.isKidsPhone()) {
					Log.i("Kids Locker Detect:", "!sessionManager.isKidsPhone()");
					String whenToWorkJson = sessionManager.getWhenToWork(packageName);
						Type whenToWorkType = new TypeToken<WhenToWork>() {
					}.getType();
					// "{}" means no schedule is saved for this app, so a kids phone leaves it
					// unblocked.
					if (!whenToWorkJson.equalsIgnoreCase("{}")) {
						Log.i("Kids Locker Detect:","Empty {} String");

						WhenToWork whenToWork = mGson.fromJson(whenToWorkJson, whenToWorkType);
						Date date = new Date();
						// The English locale keeps the day names matching the case labels below
						// whatever the device language is.
						String dayOfTheWeek = new SimpleDateFormat("EEEE",Locale.ENGLISH).format(date);
						Log.i("Day of the week is : ", dayOfTheWeek);

						switch (dayOfTheWeek) {
						case "Monday":
							// Each day works the same way: block only if that day is switched on
							// and the current time lies inside that day's from/to window.
							if (whenToWork.isOnMonday()	&& utils.isDateBetween(whenToWork.getFromTimeMonday(),whenToWork.getToTimeMonday())) 
								blockActivity(packageName,packageName,true);
							break;

						case "Tuesday":
							if (whenToWork.isOnTuesday() && utils.isDateBetween(whenToWork.getFromTimeTuesday(),whenToWork.getToTimeTuesday())) 
								blockActivity(packageName,packageName,true);
							break;

						case "Wednesday":
							if (whenToWork.isOnWednesday()	&& utils.isDateBetween(whenToWork.getFromTimeWednesday(),whenToWork.getToTimeWednesday())) 
								blockActivity(packageName,packageName,true);
							break;

						case "Thursday":
							if (whenToWork.isOnThursday() && utils.isDateBetween(whenToWork.getFromTimeThursday(),whenToWork.getToTimeThursday()))
								blockActivity(packageName,packageName,true);
							break;

						case "Friday":
							Log.i("Kids Locker Detect:", "Friday");

							if (whenToWork.isOnFriday() && utils.isDateBetween(whenToWork.getFromTimeFriday(),whenToWork.getToTimeFriday()))
								{Log.i("Kids Locker Detect:", "isTimeBetween");

							blockActivity(packageName,packageName,true);
								}
							break;

						case "Saturday":
							if (whenToWork.isOnSaturday() && utils.isDateBetween(whenToWork.getFromTimeSaturday(),whenToWork.getToTimeSaturday()))
								blockActivity(packageName,packageName,true);
							break;

						case "Sunday":
							if (whenToWork.isOnSunday()	&& utils.isDateBetween(whenToWork.getFromTimeSunday(),whenToWork.getToTimeSunday()))
								blockActivity(packageName,packageName,true);
							break;
						}
					}
				}
			  else if(sessionManager.getIsBlocked()){
				  // On a phone that is not a kids phone, a listed app is only blocked while a
				  // timed block set in the session is running.
				  Log.i("KidsLocker:", "sessionManager.getIsBlocked()");

				  Date currentDate =new Date(now);
		    			long startedTime = sessionManager.getBlockStartTime();
		    			Date blockStartDate=new Date(startedTime);    			
		    			if(sessionManager.getIsBlocked()){
	    				Log.i("Current Date:", currentDate.toString());
	    				Log.i("Block Start Date:", blockStartDate.toString());
	    				long differenceinMinutes = utils.getDifferenceInMinutes(blockStartDate, currentDate);
	    				Log.i("differenceinMinutes:",String.valueOf(differenceinMinutes));
	    				// Example: with 2 block hours the limit is 120 minutes; a block started 90
	    				// minutes ago gives 90, so the parents block screen is shown; at exactly
	    				// 120 it still blocks, and at 121 the block is removed.
	    				int blockedInMinutes = sessionManager.getBlockHours()*60;
	    				Log.i("blockedInMinutes:", String.valueOf(blockedInMinutes));
	    				if(blockedInMinutes >= differenceinMinutes){
	    					Log.i("Kids Locker Detect:", "blockedInMinutes >= differenceinMinutes");
	    					blockActivity(packageName,packageName,false);
	    				}
	    				else {
	    					Log.i("Kids Locker Detect:", "sessionManager.setRemoveBlock()");
	    					// Clears the expired block, so later launches pass through without
	    					// this check.
	    					sessionManager.setRemoveBlock();
	    				}
	    			}
	    			else {
	    				Log.i("Kids Locker Detect:", "sessionManager.setRemoveBlock()");
	    				sessionManager.setRemoveBlock();
	    			}
	    		}
		   }
	}
	
	// kidsBlockScreen selects the kids block screen; otherwise the parents block screen is shown
	private void blockActivity(String lastPackage, String lastActivityName, boolean kidsBlockScreen){
		// Both branches send the same extras and differ only in the target activity;
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
		Intent intent;
		if (kidsBlockScreen) {
			intent = new Intent(this, BlockKidsApplicationActivity.class);
			intent.putExtra(getString(R.string.to_lock), lastPackage);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("locked activity name", lastActivityName).putExtra(
					"locked package name", lastPackage);

			startActivity(intent);
		} else {
			intent = new Intent(this, BlockParentsApplicationActivity.class);
			intent.putExtra(getString(R.string.to_lock), lastPackage);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("locked activity name", lastActivityName).putExtra(
					"locked package name", lastPackage);

			startActivity(intent);
		}
		
	}
	
	class VerifyReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast names the package to let through; removing the pending reset before
			// posting gives a full 60 seconds from the latest unlock.
			lastRunningPackage = intent.getStringExtra("unLock");
			handler.removeCallbacks(clearLastRunningPackage);
			handler.postDelayed(clearLastRunningPackage, 60000);
		}
	}
	
	class ScreenStatusReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Turning the screen off ends any grace period, so the app is checked again the next
			// time it comes to the front.
			lastRunningPackage = null;
		}
	}
	 
	private ScreenStatusReceiver mScreenReceiver;
	 private void registerScreenStatus() {
	  mScreenReceiver = new ScreenStatusReceiver();
	  IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	  registerReceiver(mScreenReceiver, filter);
	 }
	 
	private VerifyReceiver mVerifyReceiver;
	private void registerVerify() {
	  mVerifyReceiver = new VerifyReceiver();
	  IntentFilter filter = new IntentFilter("com.drunklock.verify");
	  // Only senders that hold the VERIFY permission can deliver this broadcast.
	  registerReceiver(mVerifyReceiver, filter, "com.calnevan.kidslocker.permission.VERIFY", null);
	 }
	 
	 /**
	  * Returns null when no such activity is installed.
	  */
	 private ActivityInfo tryGetActivity(ComponentName componentName) {
	  try {
	   return getPackageManager().getActivityInfo(componentName, 0);
	  } catch (PackageManager.NameNotFoundException e) {
	   return null;
	  }
	 }
	 
	 @Override
	 public boolean onUnbind(Intent intent) {
	  Log.d(AccessibilityService.class.getSimpleName(), "SERVICE UNBINDED");
	  return super.onUnbind(intent);
	 }

	@Override
	public void onInterrupt() 
	{
		Log.d(AccessibilityService.class.getSimpleName(), "onInterrupt()");
	}
	
	@Override
	 public void onDestroy() {
	  super.onDestroy();
	  unregisterReceiver(mVerifyReceiver);
	  unregisterReceiver(mScreenReceiver);
	 }
}
