/*
 * Small helpers for an Android app: showing toasts, hiding the soft keyboard, turning substrings
 * of a TextView into clickable links, checking for a network, reading the device id, time and date
 * arithmetic on "hh:mm a" and "yyyy-MM-dd" strings, and finding the settings app's package.
 * Several methods use the Context given to the constructor, while makeLinks and isNetworkConnected
 * take their own. The only state kept between calls is the last toast. Times parsed from "hh:mm a"
 * carry no date, so they all land on the same base day, and the comparisons add whole days to
 * handle windows that cross midnight.
 */
package com.calnevan.kidslocker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevan.kidslocker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * Holds the last toast shown so the next showToast call can cancel it; without this, rapid
     * messages would queue up one after another.
     */
    private Toast toast = null;
    private Context mContext;

    public Utils(Context context) {
        mContext = context;
    }

    public void showToast(String msg) {
        // A null context makes the call a silent no-op.
        if (mContext != null) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void showToast(int strID) {
        if (mContext != null) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(mContext, strID, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Hides the keyboard for the window that holds the given EditText, using its window token.
     */
    public void hideKeyboard(EditText et) {
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Pairs links[i] with clickableSpans[i], so clickableSpans needs at least as many entries as
     * links. Only the first occurrence of each link is styled, and each link must occur in the
     * text, since a missing one gives a start index of -1.
     */
    public void makeLinks(Context context, TextView textView, String[] links,
                                 ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];

            int startIndexOfLink = textView.getText().toString().indexOf(link);

            ForegroundColorSpan fcs = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.txt_black));
            spannableString.setSpan(clickableSpan, startIndexOfLink,
                    startIndexOfLink + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(fcs, startIndexOfLink,
                    startIndexOfLink + link.length(), 0);

        }
        // A transparent highlight stops the tapped link from showing a coloured background.
        textView.setHighlightColor(context.getResources().getColor(
                android.R.color.transparent));
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts, whether or not it has finished connecting.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Returns true when the current time lies in the window from fromDate to toDate. Example
     * overnight window 10:00 PM to 06:00 AM at 11:00 PM: neither day shift applies, 23:00 is not
     * before 22:00, and 23:00 is after 06:00, so the end moves to the next day and 23:00 falls
     * before it, giving true. Example daytime window 09:00 AM to 05:00 PM at 10:00 AM: now and the
     * start both shift one day, then the end shifts too, and the result is true.
     */
    public boolean isDateBetween(String fromDate, String toDate) {
        boolean isDateBetween = false;
        System.out.println("Arg, Start Time " + fromDate);
        System.out.println("Arg, End Time " + toDate);

        Calendar c = Calendar.getInstance();
        Date utilDate = c.getTime();
        String myDate;

        // current time
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        // Formatting now and parsing it back drops today's date, so the current time sits on the
        // same base day as the parsed bounds.
        myDate = sdf.format(utilDate);

        try {
            Date startTime = new SimpleDateFormat("hh:mm a").parse(fromDate);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startTime);

            Date currentTime = new SimpleDateFormat("hh:mm a").parse(myDate);
            Calendar currentTimeCal = Calendar.getInstance();
            currentTimeCal.setTime(currentTime);

            Date endTime = new SimpleDateFormat("hh:mm a").parse(toDate);
            Calendar endTimeCal = Calendar.getInstance();
            endTimeCal.setTime(endTime);

            if (currentTime.compareTo(endTime) < 0) {
                currentTimeCal.add(Calendar.DATE, 1);
                currentTime = currentTimeCal.getTime();
            }

            if (startTime.compareTo(endTime) < 0) {
                startCal.add(Calendar.DATE, 1);
                startTime = startCal.getTime();
            }

            if (currentTime.before(startTime)) {
                System.out.println("Comparing , Start Time : " + startTime);
                System.out.println("Comparing , End Time : " + endTime);
                System.out.println("Comparing , Current Time : " + currentTime);
                System.out.println(" Time is Lesser ");
            } else {

                if (currentTime.after(endTime)) {
                    endTimeCal.add(Calendar.DATE, 1);
                    endTime = endTimeCal.getTime();
                }
                System.out.println("Comparing , Start Time : " + startTime);
                System.out.println("Comparing , End Time : " + endTime);
                System.out.println("Comparing , Current Time : " + currentTime);
                if (currentTime.before(endTime)) {
                    System.out.println("RESULT, Time lies b/w");
                    isDateBetween = true;
                } else {
                    System.out.println("RESULT, Time does not lies b/w");
                }
            }
        } catch (Exception e) {

        }
        // Any parse failure is swallowed and gives false.
        return isDateBetween;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Counts whole days from midnight of fromDate, in the default time zone, to now. It returns 31
     * when the string does not parse, and a negative count for future dates.
     */
    public int getDateDifferenceInDays(String fromDate) {
        int days = 31;
        try {
            Calendar calendar = Calendar.getInstance();
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(fromDate);
            calendar.setTime(date);

            long milliseconds1 = calendar.getTimeInMillis();
            long milliseconds2 = Calendar.getInstance().getTimeInMillis();
            long diff = milliseconds2 - milliseconds1;

            // toDays truncates, so 47 hours gives 1.
            days = Integer.parseInt(String.valueOf(TimeUnit.MILLISECONDS.toDays(diff)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return days;
    }

    public long getDifferenceInMinutes(Date fromTime, Date tillTime) {
        long diff = tillTime.getTime() - fromTime.getTime();
        // The result is truncated to whole minutes, and it is negative when tillTime is earlier
        // than fromTime.
        return TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07" and 12 gives "12".
     */
    public String formatSingleInt(int currentInt) {
        if (currentInt < 10) {
            return String.format("%02d", currentInt);
        } else {
            return String.valueOf(currentInt);
        }
    }

    public static float dpToPx(float dp) {
        // Uses the system display density rather than the app context, so it can be called without
        // a Context.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public String getSettingsPackage() {
        // Package of the app handling the system settings screen
        final Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        // When several apps handle the settings intent, the first match is used. An empty string
        // means none was found.
        final List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.size() == 0)
            return "";
        return list.get(0).activityInfo.packageName;
    }

    /**
     * Returns true only when toDate is strictly later than fromDate on the same base day. Equal
     * times, a window that crosses midnight such as 10:00 PM to 06:00 AM, and unparseable input
     * all give false.
     */
    public boolean isDateGreater(String fromDate, String toDate) {
        boolean isDateTillGreater = false;
        try {
            Date startTime = new SimpleDateFormat("hh:mm a").parse(fromDate);
            Date endTime = new SimpleDateFormat("hh:mm a").parse(toDate);
            if(null != endTime) {
                if (endTime.compareTo(startTime) > 0){
                    isDateTillGreater = true;
                }
            }
        } catch (Exception e) {

        }
        return isDateTillGreater;
    }
}
