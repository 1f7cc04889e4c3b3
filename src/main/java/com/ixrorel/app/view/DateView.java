/*
 * An inline year, month and day picker whose wheel items carry a localized suffix string after
 * each number. Years run from 2050 down to 1900 with 1995 selected at start, months start at
 * January, and the day list starts with 31 days. Changing the month, or the year while February is
 * chosen, rebuilds the day list; each handler strips the suffix before parsing. getSelectBitrhday
 * strips the suffixes, pads to yyyy-MM-dd and converts the text with TimeUtil.parse.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ixrorel.app.R;
import com.ixrorel.app.library.view.wheelview.WheelView;
import com.ixrorel.basic.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DateView extends RelativeLayout {

    private WheelView mWheelYear, mWheelMonth, mWheelDay;


    public DateView(Context context) {
        // Every constructor funnels into the three-argument one, which builds the wheels and then
        // attaches listeners.
        this(context, null, 0);
    }

    public DateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initListener();
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.birthday_date, this);
        mWheelYear = (WheelView) findViewById(R.id.year);
        mWheelMonth = (WheelView) findViewById(R.id.month);
        mWheelDay = (WheelView) findViewById(R.id.day);
        // Index 55 counts from 2050 and so selects 1995; 31 days fit the January default.
        mWheelYear.setItems(getYearData(), 55);
        mWheelMonth.setItems(getMonthData(), 0);
        mWheelDay.setItems(getDayData(31), 0);
    }

    private void initListener() {
        mWheelYear.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                // The suffix is removed before comparing, so "2" followed by the month suffix
                // matches February.
                if (mWheelMonth.getSelectedItem().replace(getContext().getString(R.string.string_month), "").equals("2")) {
                    int year = Integer.parseInt(item.replace(getContext().getString(R.string.string_year), ""));
                    // Days reset to index 0, which is day 1.
                    mWheelDay.setItems(getDayData(calculateDaysInMonth(year, 2)), 0);
                }
            }
        });
        mWheelMonth.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                int year = Integer.parseInt(mWheelYear.getSelectedItem().replace(getContext().getString(R.string.string_year), ""));
                // Example: 2000 with the year suffix and 2 with the month suffix parse to 2000 and
                // 2, giving 29 days.
                int month = Integer.parseInt(item.replace(getContext().getString(R.string.string_month), ""));
                mWheelDay.setItems(getDayData(calculateDaysInMonth(year, month)), 0);
            }
        });

    }

    /**
     * 计算一个月有几天
     */
    private int calculateDaysInMonth(int year, int month) {
        List<String> big = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
        List<String> little = Arrays.asList("4", "6", "9", "11");
        // The month is matched as text; values in neither list fall to the February branch.
        if (big.contains(String.valueOf(month))) {
            return 31;
        } else if (little.contains(String.valueOf(month))) {
            return 30;
        } else {// 计算是否是闰年
            if (year <= 0) {
                return 29;
            }
            // Gregorian leap rule: 1900 gives 28 days, while 2000 and 2024 give 29.
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                return 29;
            } else {
                return 28;
            }
        }
    }

    private ArrayList<String> getYearData() {
        ArrayList<String> arrayList = new ArrayList<>();
        int year = 2050;
        // Stops after 1900, giving 151 years from 2050 down, newest first.
        for (int i = year; i > 1899; i--) {
            arrayList.add(String.valueOf(i) + getContext().getString(R.string.string_year));
        }
        return arrayList;
    }

    private ArrayList<String> getMonthData() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            arrayList.add(String.valueOf(i) + getContext().getString(R.string.string_month));
        }
        return arrayList;
    }

    private ArrayList<String> getDayData(int max) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 1; i <= max; i++) {
            arrayList.add(String.valueOf(i) + getContext().getString(R.string.string_day));
        }
        return arrayList;
    }

    private String getSelect() {
        String yearStr = mWheelYear.getSelectedItem().replace(getContext().getString(R.string.string_year), "");
        String monthStr = mWheelMonth.getSelectedItem().replace(getContext().getString(R.string.string_month), "");
        // Pads one-digit values, so month 3 and day 7 become 03 and 07.
        monthStr = monthStr.length() >= 2 ? monthStr : "0" + monthStr;
        String dayStr = mWheelDay.getSelectedItem().replace(getContext().getString(R.string.string_day), "");
        dayStr = dayStr.length() >= 2 ? dayStr : "0" + dayStr;
        return yearStr + "-" + monthStr + "-" + dayStr;
    }


    public long getSelectBitrhday() {
        // The result is whatever TimeUtil.parse returns for the yyyy-MM-dd text.
        return TimeUtil.parse(getSelect());
    }
}
