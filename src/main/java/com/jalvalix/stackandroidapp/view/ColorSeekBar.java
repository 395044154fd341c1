package com.jalvalix.stackandroidapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Light2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.List;

/**
 * A colour temperature slider. Its progress is a percent (0-100) that maps to Kelvin through
 * JalvaLixUtils for the zone's bulbs and the zone's "cooler" preference. While dragged it snaps
 * to the milestones, keeps an optional label showing the Kelvin value and shows an optional limit
 * view when the value is past what the zone's basic bulbs can reach.
 */
public class ColorSeekBar extends SeekBar {

    /** Kelvin range basic bulbs follow; JalvaLixUtils puts it between the 14 % and 86 % marks. */
    private static final int BASIC_MIN_KELVIN = 2700;
    private static final int BASIC_MAX_KELVIN = 5000;

    private List<Fixture> bulbs;
    private boolean cooler;

    private TextView label;
    private boolean fadeLabel;
    private TextView limitView;

    private OnSeekBarChangeListener externalListener;
    /** True while the bar moves its own thumb to a milestone, so that change is not reported. */
    private boolean snapping;

    public ColorSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMax(100);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (snapping) {
                    return;
                }
                if (fromUser) {
                    int snapped = JalvaLixUtils.snapColorTempForList(bulbs, progress, cooler);
                    if (snapped != progress) {
                        snapping = true;
                        setProgress(snapped);
                        snapping = false;
                        progress = snapped;
                    }
                }
                updateViews();
                if (externalListener != null) {
                    externalListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (label != null && fadeLabel) {
                    UiUtils.fadeView(label, true);
                }
                if (externalListener != null) {
                    externalListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (label != null && fadeLabel) {
                    UiUtils.fadeView(label, false);
                }
                if (externalListener != null) {
                    externalListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    /**
     * The listener hears every change, as with a plain SeekBar; the bar keeps its own handling.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        externalListener = listener;
    }

    /**
     * Sets the zone whose bulbs and "cooler" preference decide the Kelvin scale.
     */
    public void setZone(Light2 zone, List<Fixture> bulbs) {
        this.bulbs = bulbs;
        this.cooler = new ZonePreferenceDatabase(getContext()).isCooler(zone);
        updateViews();
    }

    public void setZoneAndBulbs(Light2 zone, List<Fixture> bulbs) {
        setZone(zone, bulbs);
    }

    /**
     * Sets the label that shows the Kelvin value. With fade, the label is shown only while the
     * thumb is dragged.
     */
    public void setValueLabel(TextView label, boolean fade) {
        this.label = label;
        this.fadeLabel = fade;
        updateViews();
    }

    public void setLabel(TextView label, boolean fade) {
        setValueLabel(label, fade);
    }

    public void setLabelText(TextView label, boolean fade) {
        setValueLabel(label, fade);
    }

    /**
     * Sets the view that tells when some bulbs of the zone can't reach the chosen temperature.
     */
    public void setLimitView(TextView limitView) {
        this.limitView = limitView;
        updateViews();
    }

    public int getColorTemperature() {
        return JalvaLixUtils.percentToColorTempForList(bulbs, getProgress(), cooler);
    }

    public void setColorTemperature(int colorTemperature) {
        setProgress(JalvaLixUtils.colorTempToPercentForList(bulbs, colorTemperature, cooler));
        updateViews();
    }

    private void updateViews() {
        int kelvin = getColorTemperature();
        if (label != null) {
            label.setText(getContext().getString(R.string.color_temperature_format, kelvin));
        }
        if (limitView != null) {
            // Only a zone mixing tunable and basic bulbs has a range the basic ones can't follow.
            boolean mixed = JalvaLixUtils.hasTunableWhiteBulb(bulbs) && JalvaLixUtils.anyBasicBulb(bulbs);
            if (mixed && (kelvin < BASIC_MIN_KELVIN || kelvin > BASIC_MAX_KELVIN)) {
                int limit = kelvin < BASIC_MIN_KELVIN ? BASIC_MIN_KELVIN : BASIC_MAX_KELVIN;
                limitView.setText(getContext().getString(R.string.color_limit_format, limit));
                limitView.setVisibility(View.VISIBLE);
            } else {
                limitView.setVisibility(View.GONE);
            }
        }
    }
}
