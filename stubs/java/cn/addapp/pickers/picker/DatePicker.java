/*
 * Stand-in for the cn.addapp android-pickers DatePicker (not served here), written from the app's
 * calls: a dialog with year, month and day wheels (android.widget.NumberPicker) inside the range,
 * each followed by its label, under the header that makeHeaderView gives. The year wheel starts
 * with "--", which stays chosen while the selected year is outside the range. onSubmit hands the
 * wheels' values to the OnYearMonthDayPickListener and leaves closing to it (dismiss).
 */
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private static final String NO_YEAR = "--";

    private final Activity activity;
    private Dialog dialog;
    private NumberPicker yearWheel, monthWheel, dayWheel;
    private int gravity = Gravity.BOTTOM;
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int selectedYear, selectedMonth = 1, selectedDay = 1;
    private String yearLabel = "", monthLabel = "", dayLabel = "";
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * The number of items shown above and below the chosen one: a NumberPicker always shows one.
     */
    public void setOffset(int offset) {
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setLabel(String year, String month, String day) {
        yearLabel = year;
        monthLabel = month;
        dayLabel = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] years = new String[endYear - startYear + 2];
        years[0] = NO_YEAR;
        for (int i = 1; i < years.length; i++) {
            years[i] = String.valueOf(startYear + i - 1);
        }
        yearWheel = wheel(0, years.length - 1);
        yearWheel.setDisplayedValues(years);
        if (selectedYear >= startYear && selectedYear <= endYear) {
            yearWheel.setValue(selectedYear - startYear + 1);
        }
        monthWheel = wheel(1, 12);
        monthWheel.setValue(selectedMonth);
        dayWheel = wheel(1, 31);
        dayWheel.setValue(selectedDay);
        NumberPicker.OnValueChangeListener limits = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                applyRange();
            }
        };
        yearWheel.setOnValueChangedListener(limits);
        monthWheel.setOnValueChangedListener(limits);
        applyRange();

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(yearWheel);
        wheels.addView(label(yearLabel));
        wheels.addView(monthWheel);
        wheels.addView(label(monthLabel));
        wheels.addView(dayWheel);
        wheels.addView(label(dayLabel));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(makeHeaderView());
        content.addView(wheels);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The default header: Cancel closes the picker, OK submits.
     */
    protected View makeHeaderView() {
        LinearLayout header = new LinearLayout(activity);
        TextView cancel = label(activity.getString(android.R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView ok = label(activity.getString(android.R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        header.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        header.addView(ok);
        return header;
    }

    protected void onSubmit() {
        if (listener != null) {
            int year = yearWheel.getValue();
            listener.onDatePicked(year == 0 ? NO_YEAR : String.valueOf(startYear + year - 1),
                    String.valueOf(monthWheel.getValue()), String.valueOf(dayWheel.getValue()));
        }
    }

    /**
     * Narrows the month and day wheels to the range and the month's length (a leap year while no
     * year is chosen).
     */
    private void applyRange() {
        int year = yearWheel.getValue() == 0 ? 0 : startYear + yearWheel.getValue() - 1;
        monthWheel.setMinValue(year == startYear ? startMonth : 1);
        monthWheel.setMaxValue(year == endYear ? endMonth : 12);
        int month = monthWheel.getValue();
        int days = new GregorianCalendar(year == 0 ? 2000 : year, month - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setMinValue(year == startYear && month == startMonth ? startDay : 1);
        dayWheel.setMaxValue(year == endYear && month == endMonth ? Math.min(endDay, days) : days);
    }

    private NumberPicker wheel(int min, int max) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return wheel;
    }

    private TextView label(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setPadding(16, 16, 16, 16);
        return view;
    }
}
