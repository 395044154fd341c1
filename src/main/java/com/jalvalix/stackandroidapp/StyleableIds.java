package com.jalvalix.stackandroidapp;

/**
 * The attribute arrays the custom views in view/ pass to obtainStyledAttributes. Each view reads
 * its values by position in its array, so the order here is the order the views expect; the
 * attributes are declared in res/values/root_attrs.xml.
 */
public final class StyleableIds {

    private StyleableIds() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        /** 0 actionType, 1 title, 2 actionText, 3 icon, 4 color, 5 info, 6 infoVisible. */
        public static final int[] InfoItemView = {
                R.attr.actionType, R.attr.title, R.attr.actionText, R.attr.icon, R.attr.color,
                R.attr.info, R.attr.infoVisible
        };

        /** 0 title, 1 icon, 2 iconPadding, 3 text, 4 textColor. */
        public static final int[] ItemView = {
                R.attr.title, R.attr.icon, R.attr.iconPadding, R.attr.text, R.attr.textColor
        };

        /** 0 text, 1 textSize, 2 icon, 3 iconPadding, 4 textColor, 5 lightFont. */
        public static final int[] LoadingButton = {
                R.attr.text, R.attr.textSize, R.attr.icon, R.attr.iconPadding, R.attr.textColor,
                R.attr.lightFont
        };

        /**
         * 0 gravity, 1 wheelSize, 2 progress, 3 markerProgress, 4 progressColor,
         * 5 backgroundColor, 6 thumbEnabled, 7 markerEnabled.
         */
        public static final int[] DeviceProgressBar = {
                R.attr.gravity, R.attr.wheelSize, R.attr.progress, R.attr.markerProgress,
                R.attr.progressColor, R.attr.backgroundColor, R.attr.thumbEnabled,
                R.attr.markerEnabled
        };

        /** 0 title, 1 info, 2 infoSelectable. */
        public static final int[] DottedItemView = {
                R.attr.title, R.attr.info, R.attr.infoSelectable
        };

        /** 0 icon, 1 title, 2 info. */
        public static final int[] InstructionView = {
                R.attr.icon, R.attr.title, R.attr.info
        };

        /** 0 showHours. */
        public static final int[] HourMinuteView = {
                R.attr.showHours
        };

        /** 0 showAuto. */
        public static final int[] MoodControls = {
                R.attr.showAuto
        };

        /** 0 title. */
        public static final int[] TimeView = {
                R.attr.title
        };

        /** 0 text. */
        public static final int[] SelectionView = {
                R.attr.text
        };

        /** 0 html. */
        public static final int[] HtmlTextView = {
                R.attr.html
        };
    }
}
