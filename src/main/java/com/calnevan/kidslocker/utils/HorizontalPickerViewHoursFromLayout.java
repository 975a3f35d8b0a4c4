/*
 * Builds one TextView child per string and keeps the current index, marking only that child as
 * selected. Taps call select, which updates the index, the marks and the listener.
 */
package com.calnevan.kidslocker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnevan.kidslocker.R;

/**
 * A row of hour values; tapping one selects it. The listener hears the current item when it is
 * set (the first item at start) and after each change.
 */
public class HorizontalPickerViewHoursFromLayout extends LinearLayout {

    public interface SelectListener {
        void currentItem(String item);
    }

    /**
     * Starts empty, so a select before setData reaches no child and no listener.
     */
    private String[] data = new String[0];
    private int current = 0;
    private SelectListener selectListener;

    public HorizontalPickerViewHoursFromLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setData(String[] items) {
        data = items;
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            TextView item = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_hour, this, false);
            item.setText(items[i]);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(position);
                }
            });
            addView(item);
        }
        // Every setData resets the choice to the first item.
        select(0);
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
        // Reports the current item right away, so a listener added after setData learns the value
        // already shown.
        select(current);
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        // With data {"1","2","3"}, a tap on "3" makes current 2 and reports "3"; empty data
        // reports nothing.
        if (selectListener != null && position < data.length) {
            selectListener.currentItem(data[position]);
        }
    }
}
