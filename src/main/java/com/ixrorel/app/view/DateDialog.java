/*
 * A dialog for picking a date on year, month and day wheels and returning it as a time value.
 * setDate fills the wheels and selects the year, month and day of the given time. Changing the
 * month, or the year while February is chosen, rebuilds the day list to the right length. Confirm
 * formats the selection as yyyy-MM-dd, passes the result of TimeUtil.parse to the listener and
 * dismisses. setDate reads the wheels, so initView must have run, and the listener must be set
 * before confirm is tapped.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.library.view.BaseDialog;
import com.ixrorel.app.library.view.wheelview.WheelView;
import com.ixrorel.basic.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateDialog extends BaseDialog implements View.OnClickListener {

    private WheelView mWheelYear, mWheelMonth, mWheelDay;
    private TextView mCancel, mConfirm;

    private OnDataSelectListener mOnDataSelectListener;

    /**
     * Milliseconds given to setDate; 0 makes getYearPosition pick year 2000, while month and day
     * still come from Date(0).
     */
    private long time;

    public DateDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_date_select);
        mCancel = (TextView) findViewById(R.id.cancel);
        mConfirm = (TextView) findViewById(R.id.confirm);
        mWheelYear = findViewById(R.id.year);
        mWheelMonth = findViewById(R.id.month);
        mWheelDay = findViewById(R.id.day);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mWheelYear.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                // Only February's length depends on the year, so other months keep their day list.
                if (mWheelMonth.getSelectedItem().equals("2")) {
                    int year = Integer.parseInt(item);
                    // The new list is selected at index 0, so the day resets to 1.
                    mWheelDay.setItems(getDayData(calculateDaysInMonth(year, 2)), 0);
                }
            }
        });
        mWheelMonth.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                int year = Integer.parseInt(mWheelYear.getSelectedItem());
                int month = Integer.parseInt(item);
                // Example: year 2024 and month 2 give 29 days, so the list holds days 1 to 29.
                mWheelDay.setItems(getDayData(calculateDaysInMonth(year, month)), 0);
            }
        });

    }

    // 计算一个月有几天
    private int calculateDaysInMonth(int year, int month) {
        List<String> big = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
        List<String> little = Arrays.asList("4", "6", "9", "11");
        // The month is matched as text against the two lists; any value in neither list, not only
        // 2, falls to the February branch.
        if (big.contains(String.valueOf(month))) {
            return 31;
        } else if (little.contains(String.valueOf(month))) {
            return 30;
        } else {// 计算是否是闰年
            // Years of 0 or below count as leap years.
            if (year <= 0) {
                return 29;
            }
            // Gregorian rule: 2024 gives 29; 1900 gives 28 because it divides by 100; 2000 gives
            // 29 because it divides by 400.
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                return 29;
            } else {
                return 28;
            }
        }
    }

    private ArrayList<String> getYearData() {
        ArrayList<String> arrayList = new ArrayList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Newest first, from the current year down to 1901, so index i holds the current year
        // minus i.
        for (int i = year; i > 1900; i--) {
            arrayList.add(String.valueOf(i));
        }
        return arrayList;
    }

    private ArrayList<String> getMonthData() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            arrayList.add(String.valueOf(i));
        }
        return arrayList;
    }

    private ArrayList<String> getDayData(int max) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 1; i <= max; i++) {
            arrayList.add(String.valueOf(i));
        }
        return arrayList;
    }


    private String getSelect() {
        String yearStr = mWheelYear.getSelectedItem();
        // Pads one-digit values: month 3 and day 7 of 2001 give 2001-03-07.
        String monthStr = mWheelMonth.getSelectedItem().length() >= 2 ? mWheelMonth.getSelectedItem() : "0" + mWheelMonth.getSelectedItem();
        String dayStr = mWheelDay.getSelectedItem().length() >= 2 ? mWheelDay.getSelectedItem() : "0" + mWheelDay.getSelectedItem();
        return yearStr + "-" + monthStr + "-" + dayStr;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismiss();
        } else if (v.getId() == R.id.confirm) {
            mOnDataSelectListener.onDataSelected(TimeUtil.parse(getSelect()));
            dismiss();
        }
    }

    private int getYearPosition() {
        if (time == 0) {
            // Index 0 is the current year, so the current year minus 2000 is the index of year
            // 2000.
            return Calendar.getInstance().get(Calendar.YEAR) - 2000;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        // The string round trip gives back time unchanged; the year is read in the default time
        // zone, and its distance from the current year is the index.
        String format = simpleDateFormat.format(new Date(Long.parseLong(String.valueOf(time))));
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(format);
    }

    private int getMonthPosition() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM");
        Integer month = Integer.valueOf(simpleDateFormat.format(new Date(Long.parseLong(String.valueOf(time)))));
        // Months 01 to 12 map to indices 0 to 11.
        return month - 1;
    }

    private int getDayPosition() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
        Integer date = Integer.valueOf(simpleDateFormat.format(new Date(Long.parseLong(String.valueOf(time)))));
        return date - 1;
    }

    public void setOnDataSelectListener(OnDataSelectListener onDataSelectListener) {
        mOnDataSelectListener = onDataSelectListener;
    }

    public interface OnDataSelectListener {
        void onDataSelected(long birthday);
    }


    public void setDate(long time) {
        this.time = time;
        // Year and month are set first because the length of the day list is read from them.
        mWheelYear.setItems(getYearData(), getYearPosition());
        mWheelMonth.setItems(getMonthData(), getMonthPosition());
        // Fills the days of the selected year and month.
        int year = Integer.parseInt(mWheelYear.getSelectedItem());
        // The index from getDayPosition fits because the list length comes from the same year and
        // month.
        mWheelDay.setItems(getDayData(calculateDaysInMonth(year, getMonthPosition() + 1)), getDayPosition());
    }
}
