/*
 * Models a light read from JSON, with Jackson and Gson annotations mapping the snake_case keys,
 * and passed between Android components as a Parcelable; it also builds partial updates to send
 * back. Raw fields are boxed so that a missing key stays null. The public getters then turn nulls
 * into -1, 0, false or a default, and several of them prefer the nested LightSettings values over
 * the top-level ones depending on the lighting mode. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, and LightSettings keeps its own matching pair.
 * LightUpdate.Builder records only the fields a caller sets, stores times in seconds and checks
 * the result before building.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.firebase.client.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Unknown JSON keys are ignored by Jackson, so extra fields in a payload do not fail parsing.
 * Equality and hashing use only the id, so two snapshots of the same light with different settings
 * compare equal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Light2 extends PermissionObservables.ZoneScoped implements Parcelable {

    /**
     * Serves as the identity for equals and hashCode and as the single zone id returned by
     * getZoneIds.
     */
    @JsonProperty("id")
    @SerializedName("id")
    private String id;
    @JsonProperty("type")
    @SerializedName("type")
    private String type;
    @JsonProperty("name")
    @SerializedName("name")
    private String name;
    @JsonProperty("site_id")
    @SerializedName("site_id")
    private String siteId;

    /**
     * Nightlight fields are boxed so an absent key stays null; their getters map null to false or
     * -1.
     */
    @JsonProperty("nightlight_mode_on")
    @SerializedName("nightlight_mode_on")
    private Boolean isNightlightModeOn;
    /**
     * Held in seconds as received; getNightlightTimeout converts it to whatever unit the caller
     * asks for.
     */
    @JsonProperty("nightlight_timeout")
    @SerializedName("nightlight_timeout")
    private Long nightlightTimeoutSeconds;
    @JsonProperty("nightlight_brightness")
    @SerializedName("nightlight_brightness")
    private Integer nightlightBrightness;
    @JsonProperty("nightlight_color")
    @SerializedName("nightlight_color")
    private Integer nightlightColor;

    @JsonProperty("return_to_auto_on")
    @SerializedName("return_to_auto_on")
    private Boolean isReturnToAutoOn;
    @JsonProperty("return_to_auto_timeout")
    @SerializedName("return_to_auto_timeout")
    private Long returnToAutoTimeoutSeconds;
    @JsonProperty("auto_color_shift_on")
    @SerializedName("auto_color_shift_on")
    private Boolean isAutoColorShiftOn;
    @JsonProperty("auto_brightness_shift_on")
    @SerializedName("auto_brightness_shift_on")
    private Boolean isAutoBrightnessShiftOn;
    @JsonProperty("lighting_mode")
    @SerializedName("lighting_mode")
    private LightingMode lightingMode;

    @JsonProperty("temp_setting")
    @SerializedName("temp_setting")
    private TempSetting tempSetting;
    /**
     * Maps each weekday to a time string that getWakeupTime parses with TimeOfDay; days with no
     * entry fall back to a fixed time.
     */
    @JsonProperty("wakeup_times")
    @SerializedName("wakeup_times")
    private EnumMap<Weekday, String> wakeupTimes;

    /**
     * Nested per-light state; when present its values win over the top-level fields in
     * getBrightness, getColor and isOn, and it is the only source for duration, ALS and idle
     * values.
     */
    @Nullable
    @JsonProperty("settings")
    @SerializedName("settings")
    private LightSettings settings;
    @JsonProperty("respond_to_motion")
    @SerializedName("respond_to_motion")
    private LightMode respondToMotion;

    @JsonProperty("max_brightness")
    @SerializedName("max_brightness")
    private Integer maxBrightness;
    @JsonProperty("brightness")
    @SerializedName("brightness")
    private Integer brightness;

    @JsonProperty("motion_fall")
    @SerializedName("motion_fall")
    private Long motionFallSeconds;
    @JsonProperty("motion_rise")
    @SerializedName("motion_rise")
    private Long motionRiseSeconds;
    @JsonProperty("motion_timeout")
    @SerializedName("motion_timeout")
    private Long motionTimeoutSeconds;
    @JsonProperty("min_brightness")
    @SerializedName("min_brightness")
    private Integer minBrightness;
    /**
     * Top-level color value read from the "color_temperature" key; getColor uses it only when
     * settings has no color and the mode is not SLEEP.
     */
    @JsonProperty("color_temperature")
    @SerializedName("color_temperature")
    private Integer color;
    /**
     * Top-level copy of "auto_dim_on", read by isAlsAdjustOn; the nested settings copy is read
     * separately by isAlsAdjustCurrentlyOn and getBrightness.
     */
    @JsonProperty("auto_dim_on")
    @SerializedName("auto_dim_on")
    private Boolean isAlsAdjustOn;
    /**
     * Kept as the raw string so it can be parcelled unchanged; getCreatedAt parses it on each
     * call.
     */
    @JsonProperty("created_at")
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Leaves every field null, so each getter returns its fallback until the fields are filled in.
     */
    Light2() {
    }

    /**
     * Primitive arguments are autoboxed, so after this constructor none of the numeric or flag
     * fields is null. The parameter order differs from the field order (for example
     * respondToMotion comes before the auto-shift flags), so callers must match it by position.
     */
    Light2(String id, String type, String name, String siteId, boolean isNightlightModeOn, long nightlightTimeoutSeconds, int nightlightBrightness, int nightlightColor, boolean isReturnToAutoOn, long returnToAutoTimeoutSeconds, LightMode respondToMotion, boolean isAutoColorShiftOn, boolean isAutoBrightnessShiftOn, EnumMap<Weekday, String> wakeupTimes, LightingMode lightingMode, LightSettings settings, TempSetting tempSetting, int color, int brightness, int minBrightness, int maxBrightness, long motionRiseSeconds, long motionFallSeconds, long motionTimeoutSeconds, boolean isAlsAdjustOn, String createdAt) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.siteId = siteId;
        this.isNightlightModeOn = isNightlightModeOn;
        this.nightlightTimeoutSeconds = nightlightTimeoutSeconds;
        this.nightlightBrightness = nightlightBrightness;
        this.nightlightColor = nightlightColor;
        this.isReturnToAutoOn = isReturnToAutoOn;
        this.returnToAutoTimeoutSeconds = returnToAutoTimeoutSeconds;
        this.respondToMotion = respondToMotion;
        this.isAutoColorShiftOn = isAutoColorShiftOn;
        this.isAutoBrightnessShiftOn = isAutoBrightnessShiftOn;
        this.wakeupTimes = wakeupTimes;
        this.lightingMode = lightingMode;
        this.settings = settings;
        this.tempSetting = tempSetting;
        this.isAlsAdjustOn = isAlsAdjustOn;

        this.color = color;
        this.minBrightness = minBrightness;
        this.maxBrightness = maxBrightness;
        this.motionRiseSeconds = motionRiseSeconds;
        this.motionFallSeconds = motionFallSeconds;
        this.motionTimeoutSeconds = motionTimeoutSeconds;
        this.brightness = brightness;

        this.createdAt = createdAt;
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them; reordering either side would
     * shift every later value into the wrong field.
     */
    Light2(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.siteId = in.readString();

        this.isNightlightModeOn = ParcelUtils.readBoolean(in);
        this.nightlightTimeoutSeconds = ParcelUtils.readLong(in);
        this.nightlightBrightness = ParcelUtils.readInteger(in);
        this.nightlightColor = ParcelUtils.readInteger(in);

        this.isReturnToAutoOn = ParcelUtils.readBoolean(in);
        this.returnToAutoTimeoutSeconds = ParcelUtils.readLong(in);
        this.isAutoColorShiftOn = ParcelUtils.readBoolean(in);
        this.isAutoBrightnessShiftOn = ParcelUtils.readBoolean(in);
        // Enum values travel as Serializable objects and are cast back here; the same order
        // applies to tempSetting and respondToMotion below.
        this.lightingMode = (LightingMode) in.readSerializable();

        this.tempSetting = (TempSetting) in.readSerializable();
        // Pairs with writeSerializableStringMap in writeToParcel, passing Weekday.class so the
        // enum keys can be rebuilt.
        this.wakeupTimes = ParcelUtils.readEnumStringMap(Weekday.class, in);
        // Uses LightSettings' class loader so the nested Parcelable written by writeValue can be
        // resolved on read.
        this.settings = (LightSettings) in.readValue(LightSettings.class.getClassLoader());
        this.respondToMotion = (LightMode) in.readSerializable();

        this.maxBrightness = ParcelUtils.readInteger(in);
        this.brightness = ParcelUtils.readInteger(in);
        this.motionFallSeconds = ParcelUtils.readLong(in);
        this.motionRiseSeconds = ParcelUtils.readLong(in);
        this.motionTimeoutSeconds = ParcelUtils.readLong(in);
        this.minBrightness = ParcelUtils.readInteger(in);
        this.color = ParcelUtils.readInteger(in);
        this.isAlsAdjustOn = ParcelUtils.readBoolean(in);
        this.createdAt = in.readString();
    }

    /**
     * Uses -1 as the marker for a missing value, so a null brightness reads as -1 while a stored 0
     * stays 0.
     */
    private static int getNullableValue(Integer val) {
        return (val == null) ? -1 : val;
    }

    /**
     * TimeUnit.convert truncates toward zero, so 90 stored seconds come back as 1 in MINUTES and
     * 90000 in MILLISECONDS; a null input returns -1 regardless of the unit.
     */
    static long getTimeValue(Long seconds, TimeUnit desiredUnit) {
        if (seconds == null) {
            return -1;
        } else {
            return desiredUnit.convert(seconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Reports the top-level auto-dim flag and treats null as off.
     */
    public boolean isAlsAdjustOn() {
        return isAlsAdjustOn != null && isAlsAdjustOn;
    }

    /**
     * Reports the auto-dim flag from the nested settings, which is the one getBrightness consults;
     * false when settings or its flag is missing.
     */
    public boolean isAlsAdjustCurrentlyOn() {
        if (settings != null && settings.isAlsAdjustOn != null) {
            return  settings.isAlsAdjustOn;
        } else {
            return false;
        }
    }

    /**
     * Unlike getBrightness, this reads only the top-level field and maps null to 0 rather than -1.
     */
    int getCompatBrightness() {
        return (brightness == null) ? 0 : brightness;
    }

    /**
     * Parses the stored string with DateUtils using the "UTC" zone name; the result is computed
     * afresh on each call.
     */
    public Date getCreatedAt() {
        return DateUtils.toDate(createdAt, "UTC");
    }

    String getCreatedAtCompat() {
        return createdAt;
    }

    /**
     * Picks the brightness by state: an explicit settings.isOn of false gives 0 first. Manual,
     * Alarm and Schedule use the nested value with the top-level one as fallback, and they read
     * max brightness instead when nested auto-dim is on. Auto always uses max brightness, Sleep
     * uses the nightlight brightness, and a null mode uses the top-level brightness. Example: mode
     * MANUAL, settings with isOn true, auto-dim false, brightness null and top-level brightness
     * 800 returns 800.
     */
    public int getBrightness() {
        if (settings != null && settings.isOn != null && !settings.isOn) {
            return 0;
        } else if (LightingMode.MANUAL == lightingMode || LightingMode.ALARM == lightingMode || LightingMode.SCHEDULE == lightingMode) {
            // If auto dimming is on, the top level brightness is unused
            if (settings != null && settings.isAlsAdjustOn != null && settings.isAlsAdjustOn) {
                // The settings null check repeats the one in the enclosing condition; the fallback
                // to the top-level maxBrightness yields -1 if that is null too.
                return (settings != null && settings.maxBrightness != null) ? settings.maxBrightness : getNullableValue(maxBrightness);
            } else {
                return (settings != null && settings.brightness != null) ? settings.brightness : getNullableValue(brightness);
            }
        } else if (LightingMode.AUTO == lightingMode) {
            // In Auto the nested max brightness wins, otherwise the top-level one; the plain
            // brightness fields are not consulted.
            return (settings != null && settings.maxBrightness != null) ? settings.maxBrightness : getNullableValue(maxBrightness);
        } else if (LightingMode.SLEEP == lightingMode) {
            // Sleep ignores settings entirely and reports only the nightlight brightness, or -1
            // when it is absent.
            return getNullableValue(nightlightBrightness);
        } else {
            // Default to returning the top level brightness
            return getNullableValue(brightness);
        }
    }

    /**
     * Returns false when settings or its flag is missing, so an unknown state reads as off.
     */
    public boolean isOn() {
        return (settings != null && settings.isOn != null) && settings.isOn;
    }

    /**
     * A nested color overrides everything regardless of mode; only without it does Sleep switch to
     * the nightlight color. Both fallbacks give -1 when null.
     */
    public int getColor() {
        if (settings != null && settings.color != null) {
            return settings.color;
        } else if (LightingMode.SLEEP == lightingMode) {
            return getNullableValue(nightlightColor);
        } else {
            return getNullableValue(color);
        }
    }

    /**
     * Only the nested settings carry a duration; without one the result is -1, the same marker
     * getTimeValue uses for null.
     */
    public long getDuration(TimeUnit desiredUnit) {
        if (settings != null && settings.durationSeconds != null) {
            return getTimeValue(settings.durationSeconds, desiredUnit);
        } else {
            return -1;
        }
    }

    /**
     * The ALS bounds and the idle brightness getters below follow one pattern: they read only the
     * nested settings and return -1 when settings or the field is missing.
     */
    public int getMinAls() {
        if (settings != null && settings.minAls != null) {
            return settings.minAls;
        } else {
            return -1;
        }
    }

    public int getMaxAls() {
        if (settings != null && settings.maxAls != null) {
            return settings.maxAls;
        } else {
            return -1;
        }
    }

    public int getIdleMinBrightness() {
        if (settings != null && settings.idleMinBrightness != null) {
            return settings.idleMinBrightness;
        } else {
            return -1;
        }
    }

    public int getIdleBrightness() {
        if (settings != null && settings.idleBrightness != null) {
            return settings.idleBrightness;
        } else {
            return -1;
        }
    }

    /**
     * Counterpart of getCompatBrightness: top-level value only, with 0 rather than -1 for null.
     */
    int getCompatColor() {
        return (color == null) ? 0 : color;
    }

    /**
     * Returns the top-level field only, unlike getBrightness, which may prefer
     * settings.maxBrightness.
     */
    public int getMaxBrightness() {
        return getNullableValue(maxBrightness);
    }

    public int getMinBrightness() {
        return getNullableValue(minBrightness);
    }

    /**
     * The motion timing getters share getTimeValue, so each returns -1 when its field is null and
     * truncates when converting to a coarser unit.
     */
    public long getMotionFall(TimeUnit desiredUnit) {
        return getTimeValue(motionFallSeconds, desiredUnit);
    }

    public long getMotionRise(TimeUnit desiredUnit) {
        return getTimeValue(motionRiseSeconds, desiredUnit);
    }

    public long getMotionTimeout(TimeUnit desiredUnit) {
        return getTimeValue(motionTimeoutSeconds, desiredUnit);
    }

    /**
     * Substitutes AUTO when the field is null; writeToParcel uses this getter, so a null value
     * comes back as AUTO after a parcel round trip.
     */
    public LightMode getRespondToMotion() {
        return (respondToMotion == null) ? LightMode.AUTO : respondToMotion;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSiteId() {
        return siteId;
    }

    /**
     * Reports the light's own id as its only zone id, so zone-scoped checks treat each light as a
     * zone by itself.
     */
    @Override
    List<String> getZoneIds() {
        return Collections.singletonList(id);
    }

    public TempSetting getTempSetting() {
        return tempSetting;
    }

    /**
     * Compares ids only, and getClass equality keeps subclasses from matching.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Light2 light2 = (Light2) o;

        return id.equals(light2.id);

    }

    @Override
    public int hashCode() {
        // Consistent with equals because both depend solely on id.
        return id.hashCode();
    }

    /**
     * The boolean getters in this group treat a null flag as false.
     */
    public boolean isNightlightModeOn() {
        return isNightlightModeOn != null && isNightlightModeOn;
    }

    public long getNightlightTimeout(TimeUnit desiredUnit) {
        return getTimeValue(nightlightTimeoutSeconds, desiredUnit);
    }

    public int getNightlightBrightness() {
        return getNullableValue(nightlightBrightness);
    }

    public int getNightlightColor() {
        return getNullableValue(nightlightColor);
    }

    public boolean isReturnToAutoOn() {
        return isReturnToAutoOn != null && isReturnToAutoOn;
    }

    public long getReturnToAutoTimeout(TimeUnit desiredUnit) {
        return getTimeValue(returnToAutoTimeoutSeconds, desiredUnit);
    }

    public boolean isAutoColorShiftOn() {
        return isAutoColorShiftOn != null && isAutoColorShiftOn;
    }

    public boolean isAutoBrightnessShiftOn() {
        return isAutoBrightnessShiftOn != null && isAutoBrightnessShiftOn;
    }

    /**
     * A weekday missing from the map yields a TimeOfDay built from 12 and 0 instead of null;
     * present entries are parsed from their stored string.
     */
    public TimeOfDay getWakeupTime(Weekday weekday) {
        String time = wakeupTimes.get(weekday);
        if (time == null) {
            return new TimeOfDay(12, 0);
        } else {
            return new TimeOfDay(time);
        }
    }

    public LightingMode getLightingMode() {
        return lightingMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order defines the parcel layout and must stay in step with the Parcel constructor,
     * field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.siteId);

        // ParcelUtils handles the boxed values so that nulls can be written; the matching
        // ParcelUtils read calls restore them in the same slots.
        ParcelUtils.write(this.isNightlightModeOn, dest);
        ParcelUtils.write(this.nightlightTimeoutSeconds, dest);
        ParcelUtils.write(this.nightlightBrightness, dest);
        ParcelUtils.write(this.nightlightColor, dest);

        ParcelUtils.write(this.isReturnToAutoOn, dest);
        ParcelUtils.write(this.returnToAutoTimeoutSeconds, dest);
        ParcelUtils.write(this.isAutoColorShiftOn, dest);
        ParcelUtils.write(this.isAutoBrightnessShiftOn, dest);
        dest.writeSerializable(this.lightingMode);

        dest.writeSerializable(this.tempSetting);
        // Pairs with readEnumStringMap on the read side, keyed by Weekday.
        ParcelUtils.writeSerializableStringMap(this.wakeupTimes, dest);
        // writeValue records the value's type together with its data, which is why the reader
        // passes a class loader to readValue.
        dest.writeValue(this.settings);
        // Writes the defaulted value, not the raw field, so a null becomes AUTO in the copy.
        dest.writeSerializable(this.getRespondToMotion());

        ParcelUtils.write(this.maxBrightness, dest);
        ParcelUtils.write(this.brightness, dest);
        ParcelUtils.write(this.motionFallSeconds, dest);
        ParcelUtils.write(this.motionRiseSeconds, dest);
        ParcelUtils.write(this.motionTimeoutSeconds, dest);
        ParcelUtils.write(this.minBrightness, dest);
        ParcelUtils.write(this.color, dest);
        ParcelUtils.write(this.isAlsAdjustOn, dest);
        dest.writeString(this.createdAt);
    }

    /**
     * Returns the stored map itself, so changes through it alter this light's wakeup times.
     */
    EnumMap<Weekday, String> getWakeupTimes() {
        return wakeupTimes;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; each call delegates to the Parcel
     * constructor.
     */
    public static final Creator<Light2> CREATOR = new Creator<Light2>() {
        @Override
        public Light2 createFromParcel(Parcel in) {
            return new Light2(in);
        }

        @Override
        public Light2[] newArray(int size) {
            return new Light2[size];
        }
    };

    /**
     * Jackson writes the constant through getJsonValue, and Gson uses the SerializedName on each
     * constant; both give the same strings, and MILD travels as "Normal".
     */
    public enum TempSetting {
        @SerializedName("Cool")
        COOL("Cool"),
        @SerializedName("Normal")
        MILD("Normal"),
        @SerializedName("Warm")
        WARM("Warm");

        private String jsonValue;

        TempSetting(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        /**
         * Marks the wire string as the JSON form of the constant for Jackson.
         */
        @JsonValue
        String getJsonValue() {
            return jsonValue;
        }
    }

    /**
     * Serialized like TempSetting. getBrightness groups MANUAL, ALARM and SCHEDULE together and
     * treats AUTO and SLEEP separately; Builder can set only SLEEP, AUTO and MANUAL.
     */
    public enum LightingMode {
        @SerializedName("Auto")
        AUTO("Auto"),
        @SerializedName("Manual")
        MANUAL("Manual"),
        @SerializedName("Sleep")
        SLEEP("Sleep"),
        @SerializedName("Schedule")
        SCHEDULE("Schedule"),
        @SerializedName("Alarm")
        ALARM("Alarm");

        private String jsonValue;

        LightingMode(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        @JsonValue
        String getJsonValue() {
            return jsonValue;
        }
    }

    /**
     * Holds the values of one partial update copied from a Builder; each field stays null unless
     * its setter was called.
     */
    public static final class LightUpdate {
        /**
         * Published limits for update values, with times in seconds as the names say; for example
         * a nightlight timeout from 15 s to 43200 s, which is 12 hours, and a color from 1000 to
         * 6500.
         */
        public static final int NIGHTLIGHT_TIMEOUT_MIN_SECONDS = 15;
        public static final int NIGHTLIGHT_TIMEOUT_MAX_SECONDS = 43200;
        public static final int RETURN_TO_AUTO_TIMEOUT_MIN_SECONDS = 60;
        public static final int RETURN_TO_AUTO_TIMEOUT_MAX_SECONDS = 43200;
        public static final int COLOR_MIN = 1000;
        public static final int COLOR_MAX = 6500;
        public static final int MOTION_TIMEOUT_MIN_SECONDS = 0;
        public static final int MOTION_TIMEOUT_MAX_SECONDS = 65000;
        public static final int MOTION_CHANGE_MIN_SECONDS = 1;
        public static final int MOTION_CHANGE_MAX_SECONDS = 1000;
        public static final int BRIGHTNESS_MIN = 0;
        public static final int BRIGHTNESS_MAX = 2000;
        public static final int DURATION_MIN_SECONDS = 0;
        public static final int DURATION_MAX_SECONDS = 1000;
        public static final int ALS_MIN = 0;
        public static final int ALS_MAX = 50000;
        Boolean alsAdjustOn;
        String name;
        LightingMode lightingMode;
        Map<Weekday, String> wakeupTimeMap;
        LightMode respondToMotion;
        Boolean returnToAutoOn;
        Boolean autoColorShiftOn;
        Boolean nightlightModeOn;
        Boolean currentAutoDimOn;
        Long returnToAutoTimeout;
        Long nightlightTimeout;
        Long motionTimeout;
        Long motionFall;
        Long motionRise;
        Integer nightlightColor;
        Integer nightlightBrightness;
        Integer color;
        Integer minBrightness;
        Integer maxBrightness;
        Integer brightness;
        Boolean autoBrightnessShiftOn;
        LightSettings settings;
        TempSetting tempSetting;
        Boolean isOn;
        Integer idleBrightness;
        Integer idleMinBrightness;
        Integer minAls;
        Integer maxAls;
        Long duration;

        /**
         * Copies each builder field across; the builder's seconds-named fields land in the
         * shorter-named fields here, still in seconds.
         */
        LightUpdate(Builder builder) {
            this.lightingMode = builder.lightingMode;
            this.wakeupTimeMap = builder.wakeupTimeMap;
            this.returnToAutoOn = builder.returnToAutoOn;
            this.returnToAutoTimeout = builder.returnToAutoTimeoutSeconds;
            this.autoBrightnessShiftOn = builder.autoBrightnessShiftOn;
            this.autoColorShiftOn = builder.autoColorShiftOn;
            this.name = builder.name;
            this.nightlightBrightness = builder.nightlightBrightness;
            this.nightlightColor = builder.nightlightColor;
            this.nightlightModeOn = builder.nightlightModeOn;
            this.nightlightTimeout = builder.nightlightTimeoutSeconds;
            this.respondToMotion = builder.respondToMotion;
            this.tempSetting = builder.tempSetting;

            this.alsAdjustOn = builder.alsAdjustOn;
            this.motionTimeout = builder.motionTimeoutSeconds;
            this.motionFall = builder.motionFallSeconds;
            this.motionRise = builder.motionRiseSeconds;
            this.brightness = builder.brightness;
            this.maxBrightness = builder.maxBrightness;
            this.minBrightness = builder.minBrightness;
            this.color = builder.color;

            this.currentAutoDimOn = builder.currentAutoDimOn;
            this.isOn = builder.isOn;
            this.idleBrightness = builder.idleBrightness;
            this.idleMinBrightness = builder.idleMinBrightness;
            this.minAls = builder.minAls;
            this.maxAls = builder.maxAls;
            this.duration = builder.durationSeconds;
        }

        LightingMode getLightingMode() {
            return this.lightingMode;
        }

        String getName() {
            return this.name;
        }

        /**
         * True when nothing but lightingMode, color, brightness, currentAutoDimOn or isOn was set.
         * Example: an update built from setBrightness(500) alone is a compat update, because
         * brightness and the currentAutoDimOn it implies are both excluded, while adding setName
         * makes it false.
         */
        boolean isCompatUpdate() {
            return alsAdjustOn == null
                    && maxBrightness == null
                    && minBrightness == null
                    && motionFall == null
                    && motionRise == null
                    && motionTimeout == null
                    && respondToMotion == null
                    && returnToAutoOn == null
                    && returnToAutoTimeout == null
                    && wakeupTimeMap == null
                    && autoColorShiftOn == null
                    && autoBrightnessShiftOn == null
                    && nightlightModeOn == null
                    && nightlightTimeout == null
                    && nightlightColor == null
                    && nightlightBrightness == null
                    && name == null
                    && tempSetting == null
                    && idleMinBrightness == null
                    && idleBrightness == null
                    && minAls == null
                    && maxAls == null
                    && duration == null;
        }

        /**
         * Fluent builder: every setter returns this for chaining, and each field stays null until
         * its setter runs, which lets build and isCompatUpdate tell set from unset.
         */
        public static final class Builder {
            private Boolean alsAdjustOn;
            private String name;
            private LightingMode lightingMode;
            private Map<Weekday, String> wakeupTimeMap;
            private Boolean returnToAutoOn;
            private Boolean autoColorShiftOn;
            private Boolean nightlightModeOn;
            private Boolean currentAutoDimOn;
            private Long returnToAutoTimeoutSeconds;
            private Long nightlightTimeoutSeconds;
            private Long motionTimeoutSeconds;
            private Long motionFallSeconds;
            private Long motionRiseSeconds;
            private Integer nightlightColor;
            private Integer nightlightBrightness;
            private Integer color;
            private Integer minBrightness;
            private Integer maxBrightness;
            private Integer brightness;
            private Boolean autoBrightnessShiftOn;
            private TempSetting tempSetting;
            private LightMode respondToMotion;
            private Boolean isOn;
            private Integer idleBrightness;
            private Integer idleMinBrightness;
            private Integer minAls;
            private Integer maxAls;
            private Long durationSeconds;

            /**
             * Primitive parameters mean a setter cannot clear a field back to null once set.
             */
            public Builder setAlsAdjustOn(boolean alsAdjustOn) {
                this.alsAdjustOn = alsAdjustOn;
                return this;
            }

            public Builder setColor(int color) {
                this.color = color;
                return this;
            }

            public Builder setMinBrightness(int minBrightness) {
                this.minBrightness = minBrightness;
                return this;
            }

            public Builder setMaxBrightness(int maxBrightness) {
                this.maxBrightness = maxBrightness;
                return this;
            }

            /**
             * Also records currentAutoDimOn as false, and that is the only place it is set, so
             * every update carrying a brightness also carries auto-dim off.
             */
            public Builder setBrightness(int brightness) {
                this.currentAutoDimOn = false;
                this.brightness = brightness;
                return this;
            }

            /**
             * The first argument is in the given unit despite its name and is converted to seconds
             * with truncation, so (2, MINUTES) stores 120 and (1500, MILLISECONDS) stores 1. The
             * same applies to the other timed setters.
             */
            public Builder setMotionRise(long seconds, TimeUnit unit) {
                this.motionRiseSeconds = TimeUnit.SECONDS.convert(seconds, unit);
                return this;
            }

            public Builder setMotionFall(long seconds, TimeUnit unit) {
                this.motionFallSeconds = TimeUnit.SECONDS.convert(seconds, unit);
                return this;
            }

            public Builder setMotionTimeout(long seconds, TimeUnit unit) {
                this.motionTimeoutSeconds = TimeUnit.SECONDS.convert(seconds, unit);
                return this;
            }

            public Builder setTempSetting(TempSetting tempSetting) {
                this.tempSetting = tempSetting;
                return this;
            }

            public Builder setNightlightTimeout(long seconds, TimeUnit unit) {
                this.nightlightTimeoutSeconds = TimeUnit.SECONDS.convert(seconds, unit);
                return this;
            }

            public Builder setNightlightColor(int color) {
                this.nightlightColor = color;
                return this;
            }

            public Builder setNightlightBrightness(int brightness) {
                this.nightlightBrightness = brightness;
                return this;
            }

            public Builder setNightlightModeOn(boolean isNightlightModeOn) {
                this.nightlightModeOn = isNightlightModeOn;
                return this;
            }

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public Builder setReturnToAutoOn(boolean isReturnToAutoOn) {
                this.returnToAutoOn = isReturnToAutoOn;
                return this;
            }

            public Builder setReturnToAutoTimeout(long seconds, TimeUnit unit) {
                this.returnToAutoTimeoutSeconds = TimeUnit.SECONDS.convert(seconds, unit);
                return this;
            }

            public Builder setAutoColorShiftOn(boolean isAutoColorShiftOn) {
                this.autoColorShiftOn = isAutoColorShiftOn;
                return this;
            }

            public Builder setAutoBrightnessShiftOn(boolean isAutoBrightnessShiftOn) {
                this.autoBrightnessShiftOn = isAutoBrightnessShiftOn;
                return this;
            }

            /**
             * These three mode setters are the only way to set a mode, so an update can never ask
             * for SCHEDULE or ALARM.
             */
            public Builder setLightingModeSleep() {
                this.lightingMode = LightingMode.SLEEP;
                return this;
            }

            public Builder setLightingModeAuto() {
                this.lightingMode = LightingMode.AUTO;
                return this;
            }

            public Builder setLightingModeManual() {
                this.lightingMode = LightingMode.MANUAL;
                return this;
            }

            /**
             * Requires a map with exactly as many entries as Weekday has constants and throws
             * IllegalArgumentException otherwise, including for null.
             */
            public Builder setWakeupTimes(Map<Weekday, TimeOfDay> wakeupTimes) {
                if (wakeupTimes == null || wakeupTimes.size() != Weekday.values().length) {
                    throw new IllegalArgumentException("All wake up times must be speicified");
                } else {
                    // Rebuilds the map in Weekday order, storing each TimeOfDay as its toString
                    // form to match the string values the light holds.
                    this.wakeupTimeMap = new EnumMap<>(Weekday.class);
                    for (Weekday day : Weekday.values()) {
                        TimeOfDay value = wakeupTimes.get(day);
                        this.wakeupTimeMap.put(day, value.toString());
                    }
                    return this;
                }
            }

            public Builder setRespondToMotion(LightMode mode) {
                this.respondToMotion = mode;
                return this;
            }

            public Builder setIsOn(boolean isOn) {
                this.isOn = isOn;
                return this;
            }

            public Builder setIdleMinBrightness(int minBrightness) {
                this.idleMinBrightness = minBrightness;
                return this;
            }

            public Builder setIdleBrightness(int brightness) {
                this.idleBrightness = brightness;
                return this;
            }

            public Builder setMinAls(int minAls) {
                this.minAls = minAls;
                return this;
            }

            public Builder setMaxAls(int maxAls) {
                this.maxAls = maxAls;
                return this;
            }

            public Builder setDuration(long duration, TimeUnit unit) {
                this.durationSeconds = TimeUnit.SECONDS.convert(duration, unit);
                return this;
            }

            /**
             * Every builder field goes to Utils.hasNonNull with the message "Update cannot be
             * empty", so a builder with no setter called is reported as empty.
             */
            public LightUpdate build() {
                Utils.hasNonNull("Update cannot be empty",
                        lightingMode,
                        wakeupTimeMap,
                        returnToAutoOn,
                        autoColorShiftOn,
                        autoBrightnessShiftOn,
                        nightlightModeOn,
                        returnToAutoTimeoutSeconds,
                        nightlightTimeoutSeconds,
                        nightlightColor,
                        nightlightBrightness,
                        name,
                        respondToMotion,
                        tempSetting,
                        color,
                        minBrightness,
                        maxBrightness,
                        brightness,
                        motionRiseSeconds,
                        motionFallSeconds,
                        motionTimeoutSeconds,
                        alsAdjustOn,
                        currentAutoDimOn,
                        isOn,
                        idleBrightness,
                        idleMinBrightness,
                        minAls,
                        maxAls,
                        durationSeconds);
                // Color and brightness count together here. Example:
                // setLightingModeAuto().setColor(4000) reaches this check and throws a
                // RuntimeException, while the same color with setLightingModeManual() builds
                // normally.
                boolean isUpdatingColorTemp = brightness != null || color != null;
                if (isUpdatingColorTemp && lightingMode == LightingMode.AUTO) {
                    throw new RuntimeException("Cannot update color or brightness and set lighting mode to Auto");
                }

                return new LightUpdate(this);
            }
        }
    }

    /**
     * Nested settings object; unknown JSON keys are ignored, all fields are boxed, and Light2
     * reads them directly.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class LightSettings implements Parcelable {
        @JsonProperty("color_temperature")
        @SerializedName("color_temperature")
        Integer color;
        @JsonProperty("max_brightness")
        @SerializedName("max_brightness")
        Integer maxBrightness;
        @JsonProperty("brightness")
        @SerializedName("brightness")
        Integer brightness;
        @JsonProperty("auto_dim_on")
        @SerializedName("auto_dim_on")
        Boolean isAlsAdjustOn;
        @JsonProperty("is_on")
        @SerializedName("is_on")
        Boolean isOn;
        @JsonProperty("duration")
        @SerializedName("duration")
        Long durationSeconds;
        @JsonProperty("idle_brightness")
        @SerializedName("idle_brightness")
        Integer idleBrightness;
        @JsonProperty("idle_min_brightness")
        @SerializedName("idle_min_brightness")
        Integer idleMinBrightness;
        @JsonProperty("min_als")
        @SerializedName("min_als")
        Integer minAls;
        @JsonProperty("max_als")
        @SerializedName("max_als")
        Integer maxAls;

        /**
         * Leaves all fields null, which makes every settings-based getter in Light2 use its
         * fallback.
         */
        LightSettings() {

        }

        /**
         * Primitive arguments autobox, so no field is null after this constructor.
         */
        LightSettings(int color, int maxBrightness, int brightness, boolean isAlsAdjustOn, boolean isOn, long durationSeconds, int idleBrightness, int idleMinBrightness, int minAls, int maxAls) {
            this.color = color;
            this.maxBrightness = maxBrightness;
            this.brightness = brightness;
            this.isAlsAdjustOn = isAlsAdjustOn;
            this.isOn = isOn;
            this.durationSeconds = durationSeconds;
            this.idleBrightness = idleBrightness;
            this.idleMinBrightness = idleMinBrightness;
            this.minAls = minAls;
            this.maxAls = maxAls;
        }

        /**
         * Reads the ten fields in the same order writeToParcel writes them.
         */
        private LightSettings(Parcel in) {
            this.color = ParcelUtils.readInteger(in);
            this.maxBrightness = ParcelUtils.readInteger(in);
            this.brightness = ParcelUtils.readInteger(in);
            this.isAlsAdjustOn = ParcelUtils.readBoolean(in);
            this.isOn = ParcelUtils.readBoolean(in);
            this.durationSeconds = ParcelUtils.readLong(in);
            this.idleBrightness = ParcelUtils.readInteger(in);
            this.idleMinBrightness = ParcelUtils.readInteger(in);
            this.minAls = ParcelUtils.readInteger(in);
            this.maxAls = ParcelUtils.readInteger(in);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.write(this.color, dest);
            ParcelUtils.write(this.maxBrightness, dest);
            ParcelUtils.write(this.brightness, dest);
            ParcelUtils.write(this.isAlsAdjustOn, dest);
            ParcelUtils.write(this.isOn, dest);
            ParcelUtils.write(this.durationSeconds, dest);
            ParcelUtils.write(this.idleBrightness, dest);
            ParcelUtils.write(this.idleMinBrightness, dest);
            ParcelUtils.write(this.minAls, dest);
            ParcelUtils.write(this.maxAls, dest);
        }

        /**
         * Compares six fields: color, maxBrightness, brightness, durationSeconds, isOn and
         * isAlsAdjustOn; two nulls count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LightSettings that = (LightSettings) o;

            if (color != null ? !color.equals(that.color) : that.color != null) return false;
            if (maxBrightness != null ? !maxBrightness.equals(that.maxBrightness) : that.maxBrightness != null)
                return false;
            if (brightness != null ? !brightness.equals(that.brightness) : that.brightness != null)
                return false;
            if (durationSeconds != null ? !durationSeconds.equals(that.durationSeconds) : that.durationSeconds != null)
                return false;
            if (isOn != null ? !isOn.equals(that.isOn) : that.isOn != null)
                return false;
            return isAlsAdjustOn != null ? isAlsAdjustOn.equals(that.isAlsAdjustOn) : that.isAlsAdjustOn == null;

        }

        /**
         * Hashes the same six fields equals compares, keeping equal objects at equal hashes; the
         * 31 multiplier folds each field in turn.
         */
        @Override
        public int hashCode() {
            int result = color != null ? color.hashCode() : 0;
            result = 31 * result + (maxBrightness != null ? maxBrightness.hashCode() : 0);
            result = 31 * result + (brightness != null ? brightness.hashCode() : 0);
            result = 31 * result + (durationSeconds != null ? durationSeconds.hashCode() : 0);
            result = 31 * result + (isAlsAdjustOn != null ? isAlsAdjustOn.hashCode() : 0);
            result = 31 * result + (isOn != null ? isOn.hashCode() : 0);
            return result;
        }

        /**
         * Lets Parcel.readValue and readParcelable rebuild LightSettings through the private
         * Parcel constructor.
         */
        public static final Creator<LightSettings> CREATOR = new Creator<LightSettings>() {
            @Override
            public LightSettings createFromParcel(Parcel in) {
                return new LightSettings(in);
            }

            @Override
            public LightSettings[] newArray(int size) {
                return new LightSettings[size];
            }
        };
    }

}
