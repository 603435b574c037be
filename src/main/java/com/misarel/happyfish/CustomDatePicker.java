/*
 * Shows a birth-date picker built on the library DatePicker and sends the chosen date to native
 * code. create() builds and shows the dialog on the UI thread of ApplicationActivity.mActivity.
 * The constructor sets the selectable range and labels and swaps in a custom header with an OK
 * button. When the user confirms, the pick listener either rejects an unchosen year with a toast,
 * leaving the dialog open, or dismisses the dialog and calls nativeOnBirthday.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.picker.DatePicker;

import java.util.Calendar;

public class CustomDatePicker extends DatePicker {
    /**
     * Custom header; it stays null until initTopView runs in the constructor.
     */
    private View view;

    public static void create() {
        // Needs ApplicationActivity.mActivity to be set; a null activity throws here.
        Activity activity = ApplicationActivity.mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDatePicker datePicker = new CustomDatePicker(ApplicationActivity.mActivity);
                datePicker.setOffset(1);
                datePicker.setGravity(Gravity.CENTER);
                datePicker.show();
            }
        });
    }
    public CustomDatePicker(Activity activity) {
        super(activity);
        // init must run first for the range and listener; initTopView then fills view, which
        // makeHeaderView prefers over the library header.
        init();
        initTopView();
    }

    private void init() {
        setRangeStart(1930, 1, 1);//年-月-日

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // With a current year Y, the last selectable date is the last day of year Y−6.
        setRangeEnd(year - 6, 12, 31);//年-月-日
        setSelectedItem(0, 1, 1);//年-月-日
        setLabel(ApplicationActivity.mActivity.getString(R.string.google_age_year),
                ApplicationActivity.mActivity.getString(R.string.google_age_month),
                ApplicationActivity.mActivity.getString(R.string.google_age_day));
        setOnDatePickListener(new OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // A year of "--" means none was chosen: the toast shows and the method returns
                // without dismissing, so native code is not called.
                if (year.equals("--")) {
                    Toast.makeText(ApplicationActivity.mActivity, R.string.google_age_select_year, Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                // The dialog is dismissed before the date is parsed and passed to native code.
                nativeOnBirthday(Integer.parseInt(year), Integer.parseInt(month),Integer.parseInt(day));
            }
        });
    }

    @Override
    protected View makeHeaderView() {
        if (view == null) {
            return super.makeHeaderView();
        }
        return view;
    }

    private void initTopView() {
        view = LayoutInflater.from(getContext()).inflate(com.misarel.happyfishml.R.layout.layout_dialog_top_button, null);
        TextView tvOk = view.findViewById(com.misarel.happyfishml.R.id.tv_right);
        tvOk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button scales to 1.4x on press and back to 1x on release, over 50 ms each;
                // returning false lets the click listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tvOk.animate().scaleX(1.4f).scaleY(1.4f).setDuration(50).start();
                }else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tvOk.animate().scaleX(1f).scaleY(1f).setDuration(50).start();
                }
                return false;
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSubmit runs the library's submit path; the override below only calls super.
                onSubmit();
            }
        });
    }

    @Override
    protected void onSubmit() {
        super.onSubmit();
    }

    private static native void nativeOnBirthday(int year,int month,int day);
}
