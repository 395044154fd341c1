/*
 * Models an account user for Jackson and Gson JSON mapping and for passing between Android
 * components as a Parcelable. Identity rests on the id alone. siteId is attached by the package
 * rather than named in any JSON annotation. UserUpdate and its builder gather the fields of a
 * change request.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class User implements Parcelable {
    public enum AccessLevel {
        @SerializedName("User") USER("User"),
        @SerializedName("Admin") ADMIN("Admin");

        private final String jsonValue;

        AccessLevel(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        @JsonValue
        String getJsonValue() {
            return jsonValue;
        }
    }

    @JsonProperty("id")
    String id;

    @JsonProperty("email")
    String email;

    @JsonProperty("account_id")
    @SerializedName("account_id")
    String accountId;

    @JsonProperty("access_level")
    @SerializedName("access_level")
    AccessLevel accessLevel;

    @JsonProperty("zone_ids")
    @SerializedName("zone_ids")
    List<String> zoneIds;

    @JsonProperty("created_at")
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Carries no JSON annotation; setSiteId lets the package attach the site after parsing, and
     * the parcel carries it along.
     */
    private String siteId;

    User() { }

    User(String id, String email, String accountId, AccessLevel accessLevel, List<String> zoneIds, String siteId, String createdAt) {
        this.id = id;
        this.email = email;
        this.accountId = accountId;
        this.accessLevel = accessLevel;
        this.zoneIds = zoneIds;
        this.siteId = siteId;
        this.createdAt = createdAt;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    private User(Parcel source) {
        id = source.readString();
        email = source.readString();
        accountId = source.readString();
        accessLevel = (AccessLevel) source.readSerializable();
        zoneIds = source.createStringArrayList();
        siteId = source.readString();
        createdAt = source.readString();
    }

    public Date getCreatedAt() {
        // Stored as the raw string and parsed as UTC on each call.
        return DateUtils.toDate(createdAt, "UTC");
    }

    public List<String> getZoneIds() {
        // A missing list yields a fresh empty list that is not stored, so adding to it leaves the
        // user unchanged.
        return zoneIds == null ? new ArrayList<String>() : zoneIds;
    }

    public AccessLevel getAccessLevel() {
        return accessLevel;
    }

    public String getSiteId() {
        return siteId;
    }

    void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        User user = (User) o;

        // Only ids are compared: users with the same id but different emails are equal, and two
        // users without ids are equal too.
        return (getId() != null) ? getId().equals(user.getId()) : (user.getId() == null);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to agree with equals; a null id hashes to 0.
        return (getId() != null) ? getId().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(accountId);
        // The enum is written as a Serializable, matching the readSerializable cast in the parcel
        // constructor.
        dest.writeSerializable(accessLevel);
        dest.writeStringList(zoneIds);
        dest.writeString(siteId);
        dest.writeString(createdAt);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public static final class UserUpdate {
        @SerializedName("access_level") User.AccessLevel accessLevel;

        @SerializedName("zone_ids") List<String> zoneIds;

        String email;

        private UserUpdate(UserUpdateBuilder builder) {
            accessLevel = builder.accessLevel;
            zoneIds = builder.zoneIds;
            email = builder.email;
        }

        String getEmail() {
            return email;
        }

        public static final class UserUpdateBuilder {
            User.AccessLevel accessLevel;

            List<String> zoneIds;

            String email;

            public UserUpdateBuilder setAccessLevel(AccessLevel accessLevel) {
                this.accessLevel = accessLevel;
                return this;
            }

            /**
             * Stores only the ids of the given zones and replaces any list set through setZoneIds;
             * the last call of either wins.
             */
            public UserUpdateBuilder setZones(List<Light2> zones) {
                this.zoneIds = Utils.toIds(zones);
                return this;
            }

            public UserUpdateBuilder setZoneIds(List<String> zoneIds) {
                this.zoneIds = zoneIds;
                return this;
            }

            public UserUpdateBuilder setEmail(String email) {
                this.email = email;
                return this;
            }

            public UserUpdate build() {
                // All three fields go to Utils.hasNonNull with the message Update cannot be empty
                // before the update is built; fields never set stay null in it.
                Utils.hasNonNull("Update cannot be empty",
                        accessLevel, zoneIds, email);
                return new UserUpdate(this);
            }
        }
    }
}
