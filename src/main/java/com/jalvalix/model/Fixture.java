/*
 * Holds one device record parsed from JSON by Jackson or Gson and passes it between Android
 * components as a Parcelable. Its settings cover brightness, colour temperature, ambient-light and
 * motion behaviour. Values are stored as parsed: raw strings and boxed numbers. Getters turn them
 * into dates, versions and durations, or fall back to -1 or false when a value or the whole
 * settings block is missing. The nested Settings holds the configuration; its subclass
 * ValidatedSettings, made through SettingsBuilder, is a partial update in which only the chosen
 * fields are non-null.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.firebase.client.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Unknown JSON keys are skipped instead of failing the parse. Each field carries both a Jackson
 * and a Gson name so either library maps the same keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Fixture extends PermissionObservables.ZoneScoped implements Parcelable {

    /**
     * Sole identity used by equals and hashCode; both dereference it, so every instance that is
     * compared or hashed needs a non-null id.
     */
    @JsonProperty("id")
    @SerializedName("id")
    private String id;
    @JsonProperty("hub_id")
    @SerializedName("hub_id")
    private String hubId;
    /**
     * Boxed so an absent key stays null; isConnected() reads null as false.
     */
    @JsonProperty("is_connected")
    @SerializedName("is_connected")
    private Boolean isConnected;
    @JsonProperty("site_id")
    @SerializedName("site_id")
    private String siteId;
    @JsonProperty("zone_id")
    @SerializedName("zone_id")
    private String zoneId;
    /**
     * May be null when the key is absent, and every settings getter checks that before touching a
     * field.
     */
    @JsonProperty("settings")
    @SerializedName("settings")
    private Settings settings;
    @JsonProperty("product")
    @SerializedName("product")
    private String product;
    /**
     * Kept as raw text and parsed in UTC on each getLastJoinedAt call; createdAt below works the
     * same way.
     */
    @JsonProperty("last_joined_at")
    @SerializedName("last_joined_at")
    private String lastJoinedAt;
    @JsonProperty("software_vs")
    @SerializedName("software_vs")
    private String softwareVersion;
    @JsonProperty("created_at")
    @SerializedName("created_at")
    private String createdAt;
    @JsonProperty("mac_address")
    @SerializedName("mac_address")
    private String macAddress;
    @JsonProperty("fixture_id")
    @SerializedName("fixture_id")
    private String fixtureId;
    /**
     * Boxed; getAlsLevel turns null into -1.
     */
    @JsonProperty("als_level")
    @SerializedName("als_level")
    private Integer alsLevel;

    /**
     * No-arg constructor gives Jackson an empty instance to fill field by field from the JSON.
     */
    Fixture() {}

    /**
     * The primitive alsLevel and isConnected are boxed here, so objects built this way never hold
     * null for them, unlike parsed ones.
     */
    Fixture(int alsLevel, String id, String hubId, boolean isConnected, String siteId, String zoneId, String product,
            String lastJoinedAt, Settings settings, String softwareVersion, String createdAt, String macAddress,
            String fixtureId) {
        this.alsLevel = alsLevel;
        this.id = id;
        this.hubId = hubId;
        this.isConnected = isConnected;
        this.siteId = siteId;
        this.zoneId = zoneId;
        this.settings = settings;
        this.product = product;
        this.lastJoinedAt = lastJoinedAt;
        this.softwareVersion = softwareVersion;
        this.createdAt = createdAt;
        this.macAddress = macAddress;
        this.fixtureId = fixtureId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * changing one order without the other shifts every later value.
     */
    Fixture(Parcel source) {
        alsLevel = ParcelUtils.readInteger(source);
        id = source.readString();
        hubId = source.readString();
        isConnected = ParcelUtils.readBoolean(source);
        siteId = source.readString();
        zoneId = source.readString();
        // readValue needs the Settings class loader to find its CREATOR; a null stored by
        // writeValue comes back as null.
        settings = (Settings) source.readValue(Settings.class.getClassLoader());
        product = source.readString();
        lastJoinedAt = source.readString();
        softwareVersion = source.readString();
        createdAt = source.readString();
        macAddress = source.readString();
        fixtureId = source.readString();
    }

    @Nullable
    public String getFixtureId() {
        return fixtureId;
    }

    @Nullable
    public Date getLastJoinedAt() {
        // Parses the stored string on every call using the UTC zone, so repeated calls return
        // separate Date objects.
        return DateUtils.toDate(lastJoinedAt, "UTC");
    }

    public String getMacAddress() {
        return macAddress;
    }

    public Date getCreatedAt() {
        return DateUtils.toDate(createdAt, "UTC");
    }

    @Nullable
    public String getZoneId() {
        // Whatever Utils.isEmpty treats as empty is reported as null, so callers see a single
        // no-zone value.
        return Utils.isEmpty(zoneId) ? null : zoneId;
    }

    /**
     * Stores the value as given; emptiness is normalised only when it is read.
     */
    void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    @Nullable
    @Override
    List<String> getZoneIds() {
        // Same emptiness rule as getZoneId, wrapped as an immutable one-element list for the
        // ZoneScoped override.
        return Utils.isEmpty(zoneId) ? null : Collections.singletonList(zoneId);
    }

    @Nullable
    public Version getSoftwareVersion() {
        // Builds a new Version on each call; only a null string yields null.
        return softwareVersion == null ? null : new Version(softwareVersion);
    }

    public boolean isAlsAdjustOn() {
        // Either the settings block or the auto_dim_on key may be absent, and both cases read as
        // false.
        return settings != null && settings.alsAdjustOn != null ? settings.alsAdjustOn : false;
    }

    public int getIdleMinBrightness() {
        // -1 stands for not reported; for example, settings present but idle_min_brightness
        // missing gives -1.
        return settings != null && settings.idleMinBrightness != null ? settings.idleMinBrightness : -1;
    }

    public int getIdleBrightness() {
        return settings != null && settings.idleBrightness != null ? settings.idleBrightness : -1;
    }

    public boolean isMotionBroadcastOn() {
        return settings != null && settings.motionBcastOn != null ? settings.motionBcastOn : false;
    }

    public long getDuration(TimeUnit unit) {
        // The value is stored in whole seconds and Light2.getTimeValue expresses it in the
        // caller's unit. When it is missing, -1 is returned whatever unit was asked for.
        return (settings != null && settings.durationSeconds != null) ?
                Light2.getTimeValue(settings.durationSeconds, unit) :
                -1;
    }

    public int getMinAls() {
        return settings != null && settings.minAls != null ? settings.minAls : -1;
    }

    public int getMaxAls() {
        return settings != null && settings.maxAls != null ? settings.maxAls : -1;
    }

    public int getColor() {
        // Comes from the color_temperature key; -1 when missing.
        return settings != null && settings.color != null ? settings.color : -1;
    }

    public int getMinBrightness() {
        return settings != null && settings.minBrightness != null ? settings.minBrightness : -1;
    }

    public int getMaxBrightness() {
        return settings != null && settings.maxBrightness != null ? settings.maxBrightness : -1;
    }

    public int getBrightness() {
        return settings != null && settings.brightness != null ? settings.brightness : -1;
    }

    public long getMotionRise(TimeUnit unit) {
        // Same seconds-to-unit path and -1 fallback as getDuration, for the motion_rise value.
        return (settings != null && settings.motionRiseSeconds != null) ?
                Light2.getTimeValue(settings.motionRiseSeconds, unit) :
                -1;
    }

    public long getMotionFall(TimeUnit unit) {
        return (settings != null && settings.motionFallSeconds != null) ?
                Light2.getTimeValue(settings.motionFallSeconds, unit) :
                -1;
    }

    public long getMotionTimeout(TimeUnit unit) {
        return (settings != null && settings.motionTimeoutSeconds != null) ?
                Light2.getTimeValue(settings.motionTimeoutSeconds, unit) :
                -1;
    }

    public boolean isIgnoringLocalMotion() {
        return settings != null && settings.ignoreLocalMotion != null ? settings.ignoreLocalMotion : false;
    }

    public int getRfMotionSensitivity() {
        return settings != null && settings.rfMotionSensitivity != null ? settings.rfMotionSensitivity : -1;
    }

    public String getProductId() {
        // Raw value of the product key, returned as stored.
        return product;
    }

    public int getAlsLevel() {
        return alsLevel != null ? alsLevel : -1;
    }

    public String getId() {
        return id;
    }

    public String getHubId() {
        return hubId;
    }

    public boolean isConnected() {
        // Null-safe unboxing: a missing is_connected reads as false.
        return isConnected != null && isConnected;
    }

    public String getSiteId() {
        return siteId;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The getClass comparison keeps any other class unequal even when it holds the same id.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        Fixture fixture = (Fixture) object;
        return this.id.equals(fixture.id);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: both use id alone.
        return this.id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields go through ParcelUtils here and are paired with the matching ParcelUtils
        // read in the Parcel constructor; the order below is that constructor's read order.
        ParcelUtils.write(alsLevel, dest);
        dest.writeString(id);
        dest.writeString(hubId);
        ParcelUtils.write(isConnected, dest);
        dest.writeString(siteId);
        dest.writeString(zoneId);
        // writeValue tags the value's type before its contents, and readValue in the constructor
        // relies on that tag.
        dest.writeValue(settings);
        dest.writeString(product);
        dest.writeString(lastJoinedAt);
        dest.writeString(softwareVersion);
        dest.writeString(createdAt);
        dest.writeString(macAddress);
        dest.writeString(fixtureId);
    }

    /**
     * Android looks this field up by name to rebuild instances from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Fixture> CREATOR = new Parcelable.Creator<Fixture>() {
        @Override
        public Fixture createFromParcel(Parcel source) {
            return new Fixture(source);
        }

        @Override
        public Fixture[] newArray(int size) {
            return new Fixture[size];
        }
    };

    /**
     * Every field is boxed so a missing JSON key stays null and is distinct from zero or false;
     * Fixture's getters supply the defaults. It is package-private, and ValidatedSettings reuses
     * it as the shape of an update.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Settings implements Parcelable {

        @JsonProperty("auto_dim_on")
        @SerializedName("auto_dim_on")
        Boolean alsAdjustOn;
        @JsonProperty("max_brightness")
        @SerializedName("max_brightness")
        Integer maxBrightness;
        @JsonProperty("brightness")
        @SerializedName("brightness")
        Integer brightness;
        @JsonProperty("idle_min_brightness")
        @SerializedName("idle_min_brightness")
        Integer idleMinBrightness;
        /**
         * Durations in this class are whole seconds: the builder converts into seconds before
         * storing and Fixture's getters convert out.
         */
        @JsonProperty("motion_fall")
        @SerializedName("motion_fall")
        Long motionFallSeconds;
        @JsonProperty("max_als")
        @SerializedName("max_als")
        Integer maxAls;
        @JsonProperty("motion_bcast_on")
        @SerializedName("motion_bcast_on")
        Boolean motionBcastOn;
        @JsonProperty("motion_rise")
        @SerializedName("motion_rise")
        Long motionRiseSeconds;
        @JsonProperty("motion_timeout")
        @SerializedName("motion_timeout")
        Long motionTimeoutSeconds;
        @JsonProperty("duration")
        @SerializedName("duration")
        Long durationSeconds;
        @JsonProperty("min_brightness")
        @SerializedName("min_brightness")
        Integer minBrightness;
        /**
         * Filled from color_temperature.
         */
        @JsonProperty("color_temperature")
        @SerializedName("color_temperature")
        Integer color;
        @JsonProperty("min_als")
        @SerializedName("min_als")
        Integer minAls;
        @JsonProperty("idle_brightness")
        @SerializedName("idle_brightness")
        Integer idleBrightness;
        @JsonProperty("ignore_local_motion")
        @SerializedName("ignore_local_motion")
        Boolean ignoreLocalMotion;
        @JsonProperty("rf_motion_sensitivity")
        @SerializedName("rf_motion_sensitivity")
        Integer rfMotionSensitivity;

        /**
         * No-arg constructor for Jackson to fill the fields after creation.
         */
        Settings() {}

        /**
         * Parameter order differs from field order, and neighbouring parameters share types
         * (Integer, Long). A swapped argument still compiles, so callers such as ValidatedSettings
         * must follow this list exactly.
         */
        Settings(Boolean alsAdjustOn, Integer maxBrightness, Integer brightness, Integer idleMinBrightness,
                Long motionFallSeconds, Integer maxAls, Boolean motionBcastOn, Long motionRiseSeconds,
                Long motionTimeoutSeconds, Long durationSeconds, Integer minBrightness, Integer color, Integer minAls,
                Integer idleBrightness, Boolean ignoreLocalMotion, Integer rfMotionSensitivity) {
            this.alsAdjustOn = alsAdjustOn;
            this.maxBrightness = maxBrightness;
            this.brightness = brightness;
            this.idleMinBrightness = idleMinBrightness;
            this.motionFallSeconds = motionFallSeconds;
            this.maxAls = maxAls;
            this.motionBcastOn = motionBcastOn;
            this.motionRiseSeconds = motionRiseSeconds;
            this.motionTimeoutSeconds = motionTimeoutSeconds;
            this.durationSeconds = durationSeconds;
            this.minBrightness = minBrightness;
            this.color = color;
            this.minAls = minAls;
            this.idleBrightness = idleBrightness;
            this.ignoreLocalMotion = ignoreLocalMotion;
            this.rfMotionSensitivity = rfMotionSensitivity;
        }

        /**
         * Read order must match writeToParcel below, field by field, and each read helper must
         * match the boxed type written.
         */
        Settings(Parcel source) {
            alsAdjustOn = ParcelUtils.readBoolean(source);
            maxBrightness = ParcelUtils.readInteger(source);
            brightness = ParcelUtils.readInteger(source);
            idleMinBrightness = ParcelUtils.readInteger(source);
            motionFallSeconds = ParcelUtils.readLong(source);
            maxAls = ParcelUtils.readInteger(source);
            motionBcastOn = ParcelUtils.readBoolean(source);
            motionRiseSeconds = ParcelUtils.readLong(source);
            motionTimeoutSeconds = ParcelUtils.readLong(source);
            durationSeconds = ParcelUtils.readLong(source);
            minBrightness = ParcelUtils.readInteger(source);
            color = ParcelUtils.readInteger(source);
            minAls = ParcelUtils.readInteger(source);
            idleBrightness = ParcelUtils.readInteger(source);
            ignoreLocalMotion = ParcelUtils.readBoolean(source);
            rfMotionSensitivity = ParcelUtils.readInteger(source);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            Settings settings = (Settings) object;
            // Null-safe comparison of all sixteen fields, in which two nulls count as equal; the
            // field set is the same one hashCode folds.
            return (alsAdjustOn != null ?
                    alsAdjustOn.equals(settings.alsAdjustOn) :
                    settings.alsAdjustOn == null) &&
                    (idleMinBrightness != null ?
                            idleMinBrightness.equals(settings.idleMinBrightness) :
                            settings.idleMinBrightness == null) &&
                    (idleBrightness != null ?
                            idleBrightness.equals(settings.idleBrightness) :
                            settings.idleBrightness == null) &&
                    (motionBcastOn != null ?
                            motionBcastOn.equals(settings.motionBcastOn) :
                            settings.motionBcastOn == null) &&
                    (durationSeconds != null ?
                            durationSeconds.equals(settings.durationSeconds) :
                            settings.durationSeconds == null) &&
                    (minAls != null ? minAls.equals(settings.minAls) : settings.minAls == null) &&
                    (maxAls != null ? maxAls.equals(settings.maxAls) : settings.maxAls == null) &&
                    (color != null ? color.equals(settings.color) : settings.color == null) &&
                    (minBrightness != null ?
                            minBrightness.equals(settings.minBrightness) :
                            settings.minBrightness == null) &&
                    (maxBrightness != null ?
                            maxBrightness.equals(settings.maxBrightness) :
                            settings.maxBrightness == null) &&
                    (brightness != null ?
                            brightness.equals(settings.brightness) :
                            settings.brightness == null) &&
                    (motionRiseSeconds != null ?
                            motionRiseSeconds.equals(settings.motionRiseSeconds) :
                            settings.motionRiseSeconds == null) &&
                    (motionFallSeconds != null ?
                            motionFallSeconds.equals(settings.motionFallSeconds) :
                            settings.motionFallSeconds == null) &&
                    (motionTimeoutSeconds != null ?
                            motionTimeoutSeconds.equals(settings.motionTimeoutSeconds) :
                            settings.motionTimeoutSeconds == null) &&
                    (ignoreLocalMotion != null ?
                            ignoreLocalMotion.equals(settings.ignoreLocalMotion) :
                            settings.ignoreLocalMotion == null) &&
                    (rfMotionSensitivity != null ?
                            rfMotionSensitivity.equals(settings.rfMotionSensitivity) :
                            settings.rfMotionSensitivity == null);
        }

        @Override
        public int hashCode() {
            // The usual 31-multiplier fold over the fields that equals compares, with null
            // counting as 0. Changing one field list without the other breaks hash-based
            // collections.
            int result = alsAdjustOn != null ? alsAdjustOn.hashCode() : 0;
            result = 31 * result + (idleMinBrightness != null ? idleMinBrightness.hashCode() : 0);
            result = 31 * result + (idleBrightness != null ? idleBrightness.hashCode() : 0);
            result = 31 * result + (motionBcastOn != null ? motionBcastOn.hashCode() : 0);
            result = 31 * result + (durationSeconds != null ? durationSeconds.hashCode() : 0);
            result = 31 * result + (minAls != null ? minAls.hashCode() : 0);
            result = 31 * result + (maxAls != null ? maxAls.hashCode() : 0);
            result = 31 * result + (color != null ? color.hashCode() : 0);
            result = 31 * result + (minBrightness != null ? minBrightness.hashCode() : 0);
            result = 31 * result + (maxBrightness != null ? maxBrightness.hashCode() : 0);
            result = 31 * result + (brightness != null ? brightness.hashCode() : 0);
            result = 31 * result + (motionRiseSeconds != null ? motionRiseSeconds.hashCode() : 0);
            result = 31 * result + (motionFallSeconds != null ? motionFallSeconds.hashCode() : 0);
            result = 31 * result + (motionTimeoutSeconds != null ? motionTimeoutSeconds.hashCode() : 0);
            result = 31 * result + (ignoreLocalMotion != null ? ignoreLocalMotion.hashCode() : 0);
            result = 31 * result + (rfMotionSensitivity != null ? rfMotionSensitivity.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order mirrors Settings(Parcel); all sixteen fields go through ParcelUtils according
            // to their boxed type.
            ParcelUtils.write(alsAdjustOn, dest);
            ParcelUtils.write(maxBrightness, dest);
            ParcelUtils.write(brightness, dest);
            ParcelUtils.write(idleMinBrightness, dest);
            ParcelUtils.write(motionFallSeconds, dest);
            ParcelUtils.write(maxAls, dest);
            ParcelUtils.write(motionBcastOn, dest);
            ParcelUtils.write(motionRiseSeconds, dest);
            ParcelUtils.write(motionTimeoutSeconds, dest);
            ParcelUtils.write(durationSeconds, dest);
            ParcelUtils.write(minBrightness, dest);
            ParcelUtils.write(color, dest);
            ParcelUtils.write(minAls, dest);
            ParcelUtils.write(idleBrightness, dest);
            ParcelUtils.write(ignoreLocalMotion, dest);
            ParcelUtils.write(rfMotionSensitivity, dest);
        }

        /**
         * Found by readValue in Fixture(Parcel) through the Settings class loader.
         */
        public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
            @Override
            public Settings createFromParcel(Parcel source) {
                return new Settings(source);
            }

            @Override
            public Settings[] newArray(int size) {
                return new Settings[size];
            }
        };
    }

    /**
     * An update built through SettingsBuilder (its constructor is package-private), holding only
     * the fields a caller chose to set; all others stay null.
     */
    public final static class ValidatedSettings extends Settings {

        /**
         * Range limits kept with the builder for callers to check values against; build() reads
         * none of them. The motion rise and fall minimum is 1 second, while the other duration
         * minimums are 0.
         */
        public static final int ALS_MIN = 0;
        public static final int ALS_MAX = 50000;
        public static final int BRIGHTNESS_MIN = 0;
        public static final int BRIGHTNESS_MAX = 2000;
        public static final int COLOR_MIN = 1000;
        public static final int COLOR_MAX = 6500;
        public static final int DURATION_MIN_SECONDS = 0;
        public static final int DURATION_MAX_SECONDS = 1000;
        public static final int MOTION_CHANGE_MIN_SECONDS = 1;
        public static final int MOTION_CHANGE_MAX_SECONDS = 1000;
        public static final int MOTION_TIMEOUT_MIN_SECONDS = 0;
        public static final int MOTION_TIMEOUT_MAX_SECONDS = 65000;
        public static final int RF_SENSITIVITY_MIN = 0;
        public static final int RF_SENSITIVITY_MAX = 15;

        /**
         * Maps each builder field onto the matching positional Settings parameter; the order has
         * to track the Settings constructor exactly because same-typed values sit side by side.
         */
        ValidatedSettings(SettingsBuilder builder) {
            super(builder.alsAdjustOn, builder.maxBrightness, builder.brightness, builder.idleMinBrightness,
                    builder.motionFallSeconds, builder.maxAls, builder.motionBcastOn, builder.motionRiseSeconds,
                    builder.motionTimeoutSeconds, builder.durationSeconds, builder.minBrightness, builder.color,
                    builder.minAls, builder.idleBrightness, builder.ignoreLocalMotion, builder.rfMotionSensitivity);
        }

        /**
         * Each setter records one value and returns the builder for chaining, and null means not
         * set. Setters take primitives, so a value once set cannot be cleared back to null.
         */
        public static class SettingsBuilder {

            Integer brightness;
            Integer minBrightness;
            Integer maxBrightness;
            Integer idleMinBrightness;
            Integer idleBrightness;
            Boolean alsAdjustOn;
            Long motionFallSeconds;
            Long motionRiseSeconds;
            Boolean motionBcastOn;
            Long motionTimeoutSeconds;
            Long durationSeconds;

            Integer color;

            Integer minAls;
            Integer maxAls;

            Boolean ignoreLocalMotion;
            Integer rfMotionSensitivity;

            /**
             * The conflict with brightness or colour is checked only in build(), so the order of
             * setter calls does not matter.
             */
            public SettingsBuilder setAlsAdjustOn(boolean alsAdjustOn) {
                if (this.brightness == null && this.color != null) {
                    // has no effect
                }
                this.alsAdjustOn = alsAdjustOn;
                return this;
            }

            public SettingsBuilder setBrightness(int brightness) {
                this.brightness = brightness;
                return this;
            }

            public SettingsBuilder setMinBrightness(int minBrightness) {
                this.minBrightness = minBrightness;
                return this;
            }

            public SettingsBuilder setMaxBrightness(int maxBrightness) {
                this.maxBrightness = maxBrightness;
                return this;
            }

            public SettingsBuilder setIdleMinBrightness(int idleMinBrightness) {
                this.idleMinBrightness = idleMinBrightness;
                return this;
            }

            public SettingsBuilder setIdleBrightness(int idleBrightness) {
                this.idleBrightness = idleBrightness;
                return this;
            }

            /**
             * TimeUnit.SECONDS.convert truncates toward zero, so 1500 ms becomes 1 s and 500 ms
             * becomes 0 s; results too large for a long saturate at Long.MAX_VALUE.
             */
            public SettingsBuilder setMotionFall(long fallingTime, TimeUnit timeUnit) {
                this.motionFallSeconds = TimeUnit.SECONDS.convert(fallingTime, timeUnit);
                return this;
            }

            public SettingsBuilder setMotionRise(long riseTime, TimeUnit timeUnit) {
                this.motionRiseSeconds = TimeUnit.SECONDS.convert(riseTime, timeUnit);
                return this;
            }

            public SettingsBuilder setMotionBroadcastOn(boolean motionBcastOn) {
                this.motionBcastOn = motionBcastOn;
                return this;
            }

            public SettingsBuilder setMotionTimeout(long timeout, TimeUnit timeUnit) {
                // Example: setMotionTimeout(2, TimeUnit.MINUTES) stores 120.
                this.motionTimeoutSeconds = TimeUnit.SECONDS.convert(timeout, timeUnit);
                return this;
            }

            public SettingsBuilder setDuration(long duration, TimeUnit timeUnit) {
                this.durationSeconds = TimeUnit.SECONDS.convert(duration, timeUnit);
                return this;
            }

            /**
             * Sets colour temperature, which build() counts as a colour update.
             */
            public SettingsBuilder setColor(int color) {
                this.color = color;
                return this;
            }

            public SettingsBuilder setMinAls(int minAls) {
                this.minAls = minAls;
                return this;
            }

            public SettingsBuilder setMaxAls(int maxAls) {
                this.maxAls = maxAls;
                return this;
            }

            public SettingsBuilder setIgnoreLocalMotionOn(boolean on) {
                this.ignoreLocalMotion = on;
                return this;
            }

            public SettingsBuilder setRfMotionSensitivity(int sensitivity) {
                this.rfMotionSensitivity = sensitivity;
                return this;
            }

            /**
             * Runs the checks, then copies every field into a new ValidatedSettings; the builder
             * keeps its values, so it can be built again.
             */
            public ValidatedSettings build() {
                // Hands the message and all sixteen fields to Utils.hasNonNull; the message marks
                // this as the guard against an update in which every field is null.
                Utils.hasNonNull("Update cannot be empty", alsAdjustOn, maxBrightness, brightness, idleMinBrightness,
                        motionFallSeconds, maxAls, motionBcastOn, motionRiseSeconds, motionTimeoutSeconds,
                        durationSeconds, minBrightness, color, minAls, idleBrightness, ignoreLocalMotion,
                        rfMotionSensitivity);
                // Only brightness and color count here; min, max and idle brightness may still be
                // sent together with ALS adjust.
                boolean isBrightnessOrColorUpdating = brightness != null || color != null;
                // Boolean.TRUE.equals treats unset (null) and false alike, so only explicitly
                // enabling ALS adjust conflicts. For example, brightness 500 with alsAdjustOn true
                // throws, while false or unset builds.
                if (isBrightnessOrColorUpdating && Boolean.TRUE.equals(alsAdjustOn)) {
                    throw new RuntimeException("Cannot update color or brightness and enable ALS adjust");
                }
                return new ValidatedSettings(this);
            }
        }
    }
}
