/*
 * Loads one app's saved schedule from SessionManager, or builds a default one. It shows one row
 * per weekday with a checkbox and two tappable times. On save it reads every row back into the
 * WhenToWork and stores it as Gson JSON before closing. Row d of layout_days holds day d, so the
 * week_days labels must run in WhenToWork's Monday-first order.
 */
package com.calnevan.kidslocker.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.model.WhenToWork;

/**
 * The weekly lock schedule of the app in extra "packagename": each weekday on or off, from and to
 * an English "hh:mm a" time. A to-time before the from-time passes midnight. New schedules lock
 * all day on every day.
 */
public class SetDateTimeActivity extends BaseActivity {

    private String packageName;
    /**
     * Holds the edited schedule from onCreate until save; the rows' views are read into it only
     * when save is pressed.
     */
    private WhenToWork whenToWork;
    private ViewGroup layoutDays;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // English is applied first, then the saved language; if reading or applying it throws, the
        // screen stays in English. When restoring from saved state, only the English step runs.
        setDefaultLanguage("en");
        if (savedInstanceState == null) {
            try {
                setLanguage(sessionManager.getLanguageCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_set_date_time);

        // A missing extra gives null, so the preference key becomes "when_to_work_null".
        packageName = getIntent().getStringExtra("packagename");
        String saved = sessionManager.getWhenToWork(packageName);
        // "{}" is the value SessionManager returns when nothing is stored for this package.
        if (saved.equalsIgnoreCase("{}")) {
            whenToWork = new WhenToWork();
            for (int day = 0; day < 7; day++) {
                whenToWork.setDay(day, true, "12:00 AM", getString(R.string.default_end_time));
            }
        } else {
            // Gson fills the on, fromTime and toTime arrays by field name.
            whenToWork = mGson.fromJson(saved, WhenToWork.class);
        }

        layoutDays = findViewById(R.id.layout_days);
        String[] weekDays = getResources().getStringArray(R.array.week_days);
        for (int day = 0; day < 7; day++) {
            View row = getLayoutInflater().inflate(R.layout.item_day, layoutDays, false);
            ((CheckBox) row.findViewById(R.id.chk_day)).setText(weekDays[day]);
            ((CheckBox) row.findViewById(R.id.chk_day)).setChecked(whenToWork.isOn(day));
            ((TextView) row.findViewById(R.id.txt_from)).setText(whenToWork.getFromTime(day));
            ((TextView) row.findViewById(R.id.txt_to)).setText(whenToWork.getToTime(day));
            pickTimeOnClick(row.findViewById(R.id.txt_from));
            pickTimeOnClick(row.findViewById(R.id.txt_to));
            layoutDays.addView(row);
        }

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int day = 0; day < 7; day++) {
                    // Child index equals day because the loop above added exactly seven rows to
                    // layout_days in order; any other child in that layout would shift the days.
                    View row = layoutDays.getChildAt(day);
                    whenToWork.setDay(day, ((CheckBox) row.findViewById(R.id.chk_day)).isChecked(),
                            ((TextView) row.findViewById(R.id.txt_from)).getText().toString(),
                            ((TextView) row.findViewById(R.id.txt_to)).getText().toString());
                }
                sessionManager.setWhenToWork(packageName, mGson.toJson(whenToWork));
                finish();
            }
        });
    }

    private void pickTimeOnClick(final TextView timeView) {
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens at 00:00 in 12-hour mode. The chosen time only replaces the
                // row's text; it is saved when save is pressed.
                new TimePickerDialog(SetDateTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Converts the picker's 0 to 23 hour to a 12-hour clock: 0 gives 12 AM, 9
                        // gives 9 AM, 12 gives 12 PM, 15 gives 3 PM.
                        int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
                        timeView.setText(mUtils.formatSingleInt(hour) + ":" + mUtils.formatSingleInt(minute)
                                + (hourOfDay < 12 ? " AM" : " PM"));
                    }
                }, 0, 0, false).show();
            }
        });
    }
}
