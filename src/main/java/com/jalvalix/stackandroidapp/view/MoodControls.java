/*
 * A horizontal row of mood buttons (off, relax, neutral, focus, auto) that highlights the mood
 * matching either a supplied lighting state or the current values of attached brightness and color
 * sliders. When a preset mood is tapped, its levels are pushed into those sliders. setState stores
 * the state, presets and zones and immediately calls refresh. setSliders and setSelectionText
 * attach outside views that refresh, onMoodClick and setScheduleEnabled later write to. Presets
 * are tied to buttons only through their icon name in getMoodId, and taps are reported through
 * MoodListener, with null standing for auto mode.
 */
package com.jalvalix.stackandroidapp.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Light;
import com.jalvalix.model.Light2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.StyleableIds;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;

import java.util.List;

/**
 * UI for showing and adjusting the current zone mood (if any is set).
 */
public class MoodControls extends LinearLayout {
    /**
     * Order is off, relax, neutral, focus, auto; the auto view is included so updateSelection
     * highlights it the same way as the presets and leaves at most one button activated.
     */
    @BindViews({R.id.zone_mood_off, R.id.zone_mood_relax, R.id.zone_mood_neutral, R.id.zone_mood_focus,
            R.id.zone_mood_auto})
    List<TextView> moodViews;
    /**
     * Also a member of moodViews; its visibility comes from the XML attribute, and refresh selects
     * it directly when the state is in auto lighting mode.
     */
    @BindView(R.id.zone_mood_auto) View autoModeView;
    /**
     * Null until setState is called; refresh and onMoodClick return early while it is null.
     */
    private List<Light> presets;
    private List<Fixture> zones;
    /**
     * Read by refresh only when useCurrentState is true and the caller did not ask to ignore it.
     */
    private Light2 state;

    private TextView selectionText;
    private SeekBar brightnessBar;
    private ColorSeekBar colorBar;

    /**
     * Chooses what refresh compares presets against: the stored state when true, the slider
     * positions when false.
     */
    private boolean useCurrentState;
    /**
     * Passed to the color percent conversions so preset colors are rounded the same way as the
     * color slider before comparing.
     */
    private boolean supportsCct;

    /**
     * Starts false, so a first call of setScheduleEnabled(false) runs no animation; animations run
     * only when the value changes.
     */
    private boolean scheduleEnabled;
    private MoodListener moodListener;

    /**
     * The code-only constructor reads no attributes, so the auto button keeps the visibility given
     * in the layout.
     */
    public MoodControls(Context context) {
        super(context);
        initView();
    }

    public MoodControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setAttributeSet(attrs);
    }

    public MoodControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        setAttributeSet(attrs);
    }

    public MoodControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
        setAttributeSet(attrs);
    }

    /**
     * Must run before setAttributeSet, because autoModeView is null until ButterKnife.bind fills
     * it.
     */
    private void initView() {
        inflate(getContext(), R.layout.zone_control_moods, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ButterKnife.bind(this);
    }

    /**
     * Index 0 of the styleable is read as a boolean that defaults to true, so the auto button is
     * shown unless the attribute turns it off. recycle sits in finally so the TypedArray is
     * released even if setVisibility throws.
     */
    private void setAttributeSet(AttributeSet attrs) {
        final Context context = getContext();
        final Theme theme = context.getTheme();
        final TypedArray attributes = theme.obtainStyledAttributes(attrs,
                StyleableIds.Styleable.MoodControls, 0, 0);
        try {
            boolean showAutoMode = attributes.getBoolean(0, true);
            autoModeView.setVisibility(showAutoMode ? VISIBLE : GONE);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Set the current state, presets and zones; like when attached to a room or zone.
     *
     * @param state          Initialize to reflect the current state.
     * @param presets        Presets available to be displayed for selection.
     * @param zones          Zones this mood is applied to or defined by.
     * @param useCurrentState If True, update the selection by matching to the current state. If false.
     *                       Use internal selection logic from setSliders and clicking moods.
     */
    public void setState(Light2 state, List<Light> presets, List<Fixture> zones,
                         boolean useCurrentState) {
        // CCT support is worked out again for every new state, so the color rounding in refresh
        // follows the zone now shown.
        supportsCct = new ZonePreferenceDatabase(getContext()).isCooler(state);
        this.state = state;
        this.presets = presets;
        this.zones = zones;
        this.useCurrentState = useCurrentState;
        // Passing false lets the selection follow the new state right away when useCurrentState is
        // true.
        refresh(false);
    }

    public void setSelectionText(TextView selectionText) {
        this.selectionText = selectionText;
    }

    /**
     * Establish a relationship between the MoodControls and a brightness/color controls. Used to
     * click a mood to modify the level.
     */
    public void setSliders(SeekBar brightnessBar, ColorSeekBar colorBar) {
        this.brightnessBar = brightnessBar;
        this.colorBar = colorBar;
    }

    /**
     * Maps a button id to its "selected" string; any other id, including auto, falls to the auto
     * string.
     */
    private void updateSelectionText(int moodId) {
        if (selectionText == null) {
            return;
        }

        int stringId;
        switch (moodId) {
        case R.id.zone_mood_off:
            stringId = R.string.zone_mood_off_selected;
            break;
        case R.id.zone_mood_relax:
            stringId = R.string.zone_mood_relax_selected;
            break;
        case R.id.zone_mood_neutral:
            stringId = R.string.zone_mood_neutral_selected;
            break;
        case R.id.zone_mood_focus:
            stringId = R.string.zone_mood_focus_selected;
            break;
        default:
            stringId = R.string.zone_mood_auto_selected;
        }

        // Returning when the text is unchanged means tapping the same mood twice neither resets
        // the text nor restarts the animation.
        String previous = selectionText.getText().toString();
        String selection = getContext().getString(stringId);
        if (previous.equals(selection)) {
            return;
        }
        selectionText.setText(selection);

        // The running animation is kept in the text view's tag so it can be cancelled before the
        // next one starts; setScheduleEnabled stores its fade animators in the same tag.
        AnimatorSet existingAnimator = (AnimatorSet) selectionText.getTag();
        if (existingAnimator != null) {
            existingAnimator.cancel();
        }
        AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.zone_control_mood_selection);
        animator.setTarget(selectionText);
        selectionText.setTag(animator);
        animator.start();
    }

    /**
     * A null mood clears every highlight. The top compound drawable (index 1) of each button is
     * tinted when selected, so every mood view needs a top drawable.
     */
    private void updateSelection(View mood) {
        for (TextView moodView : moodViews) {
            boolean isSelected = mood == moodView;
            moodView.setActivated(isSelected);

            Drawable moodIcon = moodView.getCompoundDrawables()[1];
            if (isSelected) {
                moodIcon.setColorFilter(getResources().getColor(R.color.stackBlue),
                        PorterDuff.Mode.SRC_IN);
            } else {
                moodIcon.clearColorFilter();
            }
        }
        // The sliders are activated only when auto is chosen. Checking brightnessBar alone covers
        // both bars because setSliders sets them together.
        boolean isAuto = mood != null && mood.getId() == R.id.zone_mood_auto;

        if (brightnessBar != null) {
            brightnessBar.setActivated(isAuto);
            colorBar.setActivated(isAuto);
        }
    }

    @OnClick({R.id.zone_mood_auto, R.id.zone_mood_off, R.id.zone_mood_relax, R.id.zone_mood_neutral,
            R.id.zone_mood_focus})
    public void onMoodClick(View moodView) {
        if (presets == null) {
            return;
        }
        updateSelection(moodView);
        updateSelectionText(moodView.getId());

        if (moodView.getId() == R.id.zone_mood_auto) {
            if (moodListener != null) {
                moodListener.onMoodSelected(null);
            }
        } else {
            for (Light mood : presets) {
                if (getMoodId(mood) == moodView.getId()) {
                    int brightnessPercent = JalvaLixUtils
                            .rawLevelToPercent(mood.getBrightness());
                    brightnessBar.setProgress(brightnessPercent);

                    // Example: an Off preset whose brightness converts to 0 percent leaves the
                    // color slider at its current temperature instead of loading the preset's
                    // color.
                    int colorTemp = brightnessPercent == 0
                            ? colorBar.getColorTemperature() : mood.getColor();
                    colorBar.setColorTemperature(colorTemp);

                    if (moodListener != null) {
                        moodListener.onMoodSelected(mood);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Matches on the icon name, not the display name. An unknown icon logs the mood's name and
     * returns 0, which callers treat as "no button".
     */
    private int getMoodId(Light mood) {
        int moodView;
        switch (mood.getIconName()) {
        case "Off":
            moodView = R.id.zone_mood_off;
            break;
        case "Relax":
            moodView = R.id.zone_mood_relax;
            break;
        case "Neutral":
            moodView = R.id.zone_mood_neutral;
            break;
        case "Focus":
            moodView = R.id.zone_mood_focus;
            break;
        default:
            moodView = 0;
            Log.e("MoodControls", "Unknown mood: " + mood.getName());
        }
        return moodView;
    }

    /**
     * Clear selection of a mood.
     */
    public void clearSelection() {
        updateSelection(null);
    }

    /**
     * Update the selection based on state and presets. Ensure setState() was previously called
     * to provide correct data. Set ignorePreviousState to true to match the moods against the
     * slider values instead of the current state.
     */
    public void refresh(boolean ignorePreviousState) {
        if (presets == null) {
            return;
        }

        if (useCurrentState && !ignorePreviousState && state.getLightingMode() == Light2
                .LightingMode.AUTO) {
            updateSelection(autoModeView);
            return;
        }

        // y is the raw brightness and x the color temperature being matched, taken from the state
        // or from the sliders.
        int y = useCurrentState && !ignorePreviousState ?
                state.getBrightness() : JalvaLixUtils.percentToRawLevel(brightnessBar.getProgress());
        int x = useCurrentState && !ignorePreviousState ? state.getColor() : colorBar.getColorTemperature();
        boolean selected = false;
        for (Light mood : presets) {
            // The preset's raw brightness is converted to a percent and back, so it lands on the
            // same steps that slider values produce before the exact comparison.
            int moodY = JalvaLixUtils.percentToRawLevel(JalvaLixUtils.rawLevelToPercent(mood.getBrightness()));
            // The preset color is rounded the same way, through a percent of the zones' color
            // range and back.
            int moodX = JalvaLixUtils.percentToColorTempForList(zones, JalvaLixUtils
                    .colorTempToPercentForList(zones, mood.getColor(), supportsCct), supportsCct);
            // Color is compared only when brightness is nonzero. Example: y == 0 and a preset with
            // brightness 0 match whatever the two colors are.
            if (y == moodY && (y == 0 || moodX == x)) {
                int moodId = getMoodId(mood);
                // A preset with an unknown icon (id 0) can never mark the selection as found.
                if (moodId != 0) {
                    updateSelection(findViewById(moodId));
                    selected = true;
                }
            }
        }

        if (!selected) {
            updateSelection(null);
        }
    }

    /**
     * Set an optional listener to be notified when a preset mood is selected or null
     * if auto is selected.
     */
    public void setMoodListener(MoodListener moodListener) {
        this.moodListener = moodListener;
    }

    /**
     * Runs only on a real change. Enabling writes the schedule-running text and fades it in;
     * disabling fades out and leaves the text as it is. The animator goes into the text's tag so
     * updateSelectionText can cancel it later. Needs setSelectionText to have been called.
     */
    public void setScheduleEnabled(boolean scheduleEnabled) {
        if (this.scheduleEnabled != scheduleEnabled) {
            int resourceId;
            if (scheduleEnabled) {
                selectionText.setText(R.string.zone_schedule_running);
                resourceId = R.animator.zone_control_mood_selection_fade_in;
            } else {
                resourceId = R.animator.zone_control_mood_selection_fade_out;
            }
            AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                    resourceId);
            animator.setTarget(selectionText);
            selectionText.setTag(animator);
            animator.start();
            this.scheduleEnabled = scheduleEnabled;
        }
    }

    /**
     * Receives taps from onMoodClick, but not selections made by refresh.
     */
    public interface MoodListener {
        /**
         * Executed when mood is clicked.
         *
         * @param mood Mood selected or null if Auto mode.
         */
        void onMoodSelected(Light mood);
    }
}
