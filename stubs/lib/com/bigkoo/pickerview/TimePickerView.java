// Stand-in for bigkoo Android-PickerView's TimePickerView: year / month / day wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends PickerDialog {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener listener;
    private Calendar date = Calendar.getInstance();
    private Calendar start, end;
    private NumberPicker year, month, day;

    TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    View createWheels() {
        LinearLayout row = new LinearLayout(context);
        year = wheel();
        month = wheel();
        day = wheel();
        for (NumberPicker p : new NumberPicker[]{year, month, day}) {
            row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            p.setOnValueChangedListener((picker, oldVal, newVal) -> clamp());
        }
        year.setMinValue(start != null ? start.get(Calendar.YEAR) : 1900);
        year.setMaxValue(end != null ? end.get(Calendar.YEAR) : 2100);
        year.setWrapSelectorWheel(false);
        year.setValue(date.get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setValue(date.get(Calendar.MONTH) + 1);
        day.setMinValue(1);
        day.setMaxValue(31);
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        clamp();
        return row;
    }

    /** Keeps month and day inside the month's length and the start..end range. */
    private void clamp() {
        int y = year.getValue();
        int minMonth = start != null && y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = end != null && y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        int m = Math.min(Math.max(month.getValue(), minMonth), maxMonth);
        month.setMinValue(minMonth);
        month.setMaxValue(maxMonth);
        month.setValue(m);
        month.setWrapSelectorWheel(cyclic);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        int minDay = start != null && y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH) + 1 ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (end != null && y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH) + 1) maxDay = Math.min(maxDay, end.get(Calendar.DAY_OF_MONTH));
        int d = Math.min(Math.max(day.getValue(), minDay), maxDay);
        day.setMinValue(minDay);
        day.setMaxValue(maxDay);
        day.setValue(d);
        day.setWrapSelectorWheel(cyclic);
    }

    @Override
    void submit(View submitView) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue());
        if (listener != null) listener.onTimeSelect(c.getTime(), submitView);
    }

    public static class Builder {
        private final TimePickerView view;

        public Builder(Context context, OnTimeSelectListener listener) {
            view = new TimePickerView(context, listener);
        }

        /** only year / month / day here */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            view.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            view.cancelColor = color;
            return this;
        }

        /** submit / cancel text size (sp) */
        public Builder setSubCalSize(int sp) {
            view.barTextSize = sp;
            return this;
        }

        /** in sp */
        public Builder setTitleSize(int sp) {
            view.titleTextSize = sp;
            return this;
        }

        /** in sp */
        public Builder setContentSize(int sp) {
            view.contentTextSize = sp;
            return this;
        }

        public Builder setTitleText(String title) {
            view.title = title;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            view.outsideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            view.cyclic = cyclic;
            return this;
        }

        public Builder setTitleColor(int color) {
            view.titleColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            view.centerColor = color;
            return this;
        }

        /** the date the wheels open on */
        public Builder setDate(Calendar date) {
            view.date = (Calendar) date.clone();
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            view.start = start;
            view.end = end;
            return this;
        }

        /** centred dialog instead of a bottom sheet */
        public Builder isDialog(boolean dialog) {
            view.isDialog = dialog;
            return this;
        }

        public TimePickerView build() {
            return view;
        }
    }
}
