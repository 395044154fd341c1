/*
 * Shows a titled time-of-day row, and a click on it opens a dark, 12-hour radial time picker that
 * starts at the stored hour and minute. Every constructor inflates the layout and binds the views,
 * and the constructors that take attributes then apply an optional title resource. A picked time
 * goes through setTime, which stores it and updates the formatted label, and is then passed to the
 * change listener if one is registered. setFragmentManager must be called before the first click.
 */
package com.jalvalix.stackandroidapp.view;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.model.TimeOfDay;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.StyleableIds;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import junit.framework.Assert;

public class TimeView extends FrameLayout implements View.OnClickListener {

    @BindView(R.id.sleep_item_title) TextView title;
    @BindView(R.id.sleep_item_time) TextView time;

    private FragmentManager fragmentManager;

    private TimeChangeListener timeChangeListener;
    /**
     * These stay zero until setTime runs, so getTime returns 0:00 for a view that was never set.
     */
    private int hour;
    private int minute;

    public TimeView(Context context) {
        super(context);
        initView();
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setAttributeSet(attrs);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setAttributeSet(attrs);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
        setAttributeSet(attrs);
    }

    public TimeOfDay getTime() {
        // Builds a new value from the stored fields on each call.
        return new TimeOfDay(hour, minute);
    }

    private void initView() {
        // Inflating into this FrameLayout before binding means the title and time views exist when
        // bind looks them up, and setAttributeSet depends on that order.
        inflate(getContext(), R.layout.sleep_item_wakeup, this);
        ButterKnife.bind(this);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.item_min_height));
        setOnClickListener(this);
    }

    private void setAttributeSet(AttributeSet attributeSet) {
        Resources.Theme theme = getContext().getTheme();
        TypedArray a = theme.obtainStyledAttributes(attributeSet, StyleableIds.Styleable.TimeView, 0, 0);
        try {
            // Index 0 of the styleable array is the title. A value of 0 means no attribute was
            // given, so the title text from the layout stays.
            int titleId = a.getResourceId(0, 0);
            if (titleId != 0) {
                title.setText(titleId);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if setText throws.
            a.recycle();
        }
    }

    public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
    }

    public interface TimeChangeListener {
        void onTimeSet(int selectedHour, int selectedMinute);
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        String formatted = UiUtils.formatClock(hour, minute);
        time.setText(formatted);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        // Throws an assertion error when no fragment manager was supplied, because the dialog
        // cannot be shown without one.
        Assert.assertNotNull(fragmentManager);

        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int selectedHour, int selectedMinute, int second) {
                // The view is updated first, so the listener is called after the label already
                // shows the new time. The seconds value from the picker is dropped.
                TimeView.this.setTime(selectedHour, selectedMinute);
                if (timeChangeListener != null) {
                    timeChangeListener.onTimeSet(selectedHour, selectedMinute);
                }
            }
        };

        // false selects 12-hour mode, and the picker opens at the currently stored time.
        TimePickerDialog pd = TimePickerDialog.newInstance(listener, this.hour, this.minute, false);
        pd.setThemeDark(true);
        pd.show(this.fragmentManager, null);
    }
}
