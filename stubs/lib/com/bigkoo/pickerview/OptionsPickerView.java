// Stand-in for bigkoo Android-PickerView's OptionsPickerView: one wheel of options.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView extends PickerDialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final List<String> options = new ArrayList<>();
    private NumberPicker wheel;

    OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /** the options shown, first one selected */
    public void setPicker(List<?> items) {
        options.clear();
        for (Object o : items) options.add(String.valueOf(o));
        if (wheel != null) fill();
    }

    @Override
    View createWheels() {
        // The library draws its own wheel view; this stub uses the platform NumberPicker instead.
        wheel = wheel();
        wheel.setWrapSelectorWheel(cyclic);
        fill();
        return wheel;
    }

    private void fill() {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(options.size() - 1, 0));
        if (!options.isEmpty()) wheel.setDisplayedValues(options.toArray(new String[0]));
        wheel.setValue(0);
    }

    @Override
    void submit(View submitView) {
        if (listener != null && !options.isEmpty()) listener.onOptionsSelect(wheel.getValue(), 0, 0, submitView);
    }

    public static class Builder {
        private final OptionsPickerView view;

        public Builder(Context context, OnOptionsSelectListener listener) {
            view = new OptionsPickerView(context, listener);
        }

        public Builder setTitleText(String title) {
            view.title = title;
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
        public Builder setContentTextSize(int sp) {
            view.contentTextSize = sp;
            return this;
        }

        public Builder setTitleColor(int color) {
            view.titleColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return view;
        }
    }
}
