/*
 * Lets the user pick an hours-and-minutes duration with two zero-padded NumberPickers, and reports
 * the total in minutes to a TimeChangeListener after each change. A minimum set through
 * setMinimumTime raises the lowest selectable minute while the hour is at or below the minimum's
 * hour, and also floors what getDuration returns. setTime writes the pickers from outside, but is
 * ignored while a finger is down and for 750 ms after release. Reflection on NumberPicker's
 * private fields removes the selection dividers and clears the input filters.
 */
package com.jalvalix.stackandroidapp.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.StyleableIds;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class HourMinuteView extends RelativeLayout {

    @BindView(R.id.view_hour)
    NumberPicker hourPicker;
    @BindView(R.id.view_minute)
    NumberPicker minutePicker;
    @BindView(R.id.view_hour_text)
    View hourText;

    private TimeChangeListener timeChangeListener;
    /**
     * Minimum in whole minutes, used by clampMinutes; minSeconds holds the same minimum in seconds
     * for getDuration.
     */
    private int minMinutes;
    private int minSeconds;

    /**
     * True while a picker is touched and for 750 ms after release; setTime returns early while it
     * is set.
     */
    private boolean touching;

    public HourMinuteView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The wrapping context makes the pickers inflate under NumberPickerTextColorStyle; the
     * Context-only constructor uses neither the wrapper nor the attributes.
     */
    public HourMinuteView(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.NumberPickerTextColorStyle), attrs);
        initViews();
        setAttributeSet(attrs);
    }

    public HourMinuteView(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, R.style.NumberPickerTextColorStyle), attrs, defStyle);
        initViews();
        setAttributeSet(attrs);
    }

    public HourMinuteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(new ContextThemeWrapper(context, R.style.NumberPickerTextColorStyle), attrs, defStyleAttr, defStyleRes);
        initViews();
        setAttributeSet(attrs);
    }

    /**
     * Looks for the private mSelectionDivider field and sets it to null on this picker. If the
     * field does not exist nothing changes, and access errors are only printed.
     */
    private static void removeDivider(NumberPicker numberPicker) {
        Field[] fields = NumberPicker.class.getDeclaredFields();

        for (Field f : fields) {
            if (f.getName().equals("mSelectionDivider")) {
                f.setAccessible(true);
                try {
                    f.set(numberPicker, null);
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_hour_minute, this);
        ButterKnife.bind(this);

        // Hours run 0–99 until setMaximumHours lowers the top; minutes run 0–59.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(99);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        NumberPicker.Formatter zeroPaddingFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };

        hourPicker.setFormatter(zeroPaddingFormatter);
        minutePicker.setFormatter(zeroPaddingFormatter);

        // remove lines above and below numbers
        removeDivider(hourPicker);
        removeDivider(minutePicker);

        // setup listeners
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The minute floor depends on the new hour, so it is updated before the duration
                // is reported.
                clampMinutes();
                if (timeChangeListener != null)
                    timeChangeListener.onTimeChanged(TimeUnit.MINUTES, (int) getDuration(TimeUnit.MINUTES));
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (timeChangeListener != null)
                    timeChangeListener.onTimeChanged(TimeUnit.MINUTES, (int) getDuration(TimeUnit.MINUTES));
            }
        });

        // Clears touching 750 ms after the last release or cancel. A new press removes any pending
        // reset, so it cannot clear the flag during that touch.
        final Runnable resetTouching = new Runnable() {
            @Override
            public void run() {
                touching = false;
            }
        };
        OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    removeCallbacks(resetTouching);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    removeCallbacks(resetTouching);
                    postDelayed(resetTouching, 750);
                }
                // Returning false leaves the event to the picker, so it still scrolls.
                return false;
            }
        };

        hourPicker.setOnTouchListener(touchListener);
        minutePicker.setOnTouchListener(touchListener);
    }

    /**
     * Sets the minute picker's lowest value from the minimum. When the hour is above the minimum's
     * whole hours, any minute is allowed; otherwise the minimum's leftover minutes are the floor.
     * A 90-minute minimum is 1 hour, so at hour 2 the floor is 0, and at hour 0 or 1 it is 30.
     */
    private void clampMinutes() {
        boolean atMaxHour = hourPicker.getValue() > TimeUnit.HOURS.convert(minMinutes, TimeUnit.MINUTES);
        minutePicker.setMinValue(!atMaxHour ? minMinutes % 60 : 0);
    }

    /**
     * Index 0 of the HourMinuteView styleable array, true by default; false hides the hour picker
     * and its label, leaving only minutes.
     */
    private void setAttributeSet(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, StyleableIds.Styleable.HourMinuteView, 0, 0);

        try {
            boolean hours = typedArray.getBoolean(0, true);
            if (!hours) hourPicker.setVisibility(GONE);
            if (!hours) hourText.setVisibility(GONE);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Splits the duration into hours and leftover minutes, so 125 minutes gives 2 and 5, then
     * recomputes the minute floor for the new hour; the int casts truncate.
     */
    public void setTime(TimeUnit unit, long duration) {
        if (touching) return;

        int hours = (int) TimeUnit.HOURS.convert(duration, unit);
        hourPicker.setValue(hours);

        int minutes = (int) TimeUnit.MINUTES.convert(duration, unit) % 60;
        minutePicker.setValue(minutes);

        clampMinutes();

        // Setting an empty filter array on each picker's internal EditText removes any input
        // restriction there.
        try {
            Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mInputText");
            selectorWheelPaintField.setAccessible(true);

            ((EditText) selectorWheelPaintField.get(hourPicker)).setFilters(new InputFilter[0]);
            ((EditText) selectorWheelPaintField.get(minutePicker)).setFilters(new InputFilter[0]);
        } catch (Exception e) {
            // the input field may be unavailable; the default filters then stay
        }
    }

    /**
     * Adds both pickers in timeUnit and returns the minimum instead when the sum falls below
     * minSeconds. With a 90 s minimum, 0:00 selected and MINUTES requested, the sum 0 is under 90
     * s, so MINUTES.convert(90 s) = 1 is returned.
     */
    public long getDuration(TimeUnit timeUnit) {
        long duration = getHoursIn(timeUnit) + getMinutesIn(timeUnit);
        return TimeUnit.SECONDS.convert(duration, timeUnit) < minSeconds ? timeUnit.convert(minSeconds, TimeUnit.SECONDS) : duration;
    }

    private long getHoursIn(TimeUnit timeUnit) {
        return timeUnit.convert(hourPicker.getValue(), TimeUnit.HOURS);
    }

    private long getMinutesIn(TimeUnit timeUnit) {
        return timeUnit.convert(minutePicker.getValue(), TimeUnit.MINUTES);
    }

    /**
     * Stores the minimum both in seconds and in whole minutes, truncating, so 90 s gives 90 and 1,
     * then reapplies the minute floor.
     */
    public void setMinimumTime(TimeUnit timeUnit, int time) {
        minSeconds = (int) TimeUnit.SECONDS.convert(time, timeUnit);
        minMinutes = (int) TimeUnit.MINUTES.convert(time, timeUnit);

        clampMinutes();
    }

    /**
     * The argument is an exclusive bound: 24 hours gives a top value of 23. Conversion truncates,
     * so 90 minutes gives 0.
     */
    public void setMaximumHours(TimeUnit timeUnit, int time) {
        int hours = (int) (TimeUnit.HOURS.convert(time, timeUnit) - 1);
        hourPicker.setMaxValue(hours);
    }

    public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
    }

    /**
     * Gets the duration after each picker change; both listeners in this view pass MINUTES.
     */
    public interface TimeChangeListener {
        void onTimeChanged(TimeUnit timeUnit, int timeValue);
    }

}
