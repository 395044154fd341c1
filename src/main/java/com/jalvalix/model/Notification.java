/*
 * Holds one notification's title, message and read flag, which Jackson fills from the "title",
 * "message" and "is_read" JSON properties, plus an id and a site id that carry no JSON annotation
 * and are set through the package-private setters. All five fields also travel through Android
 * Parcels, in a fixed order that the Parcel constructor must read back exactly as writeToParcel
 * writes it. Equality and hashing rest on the id alone. The nested NotificationUpdate holds only a
 * new is_read value and is built through its builder.
 */
package com.jalvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A notification belonging to a site, identified by its id and the id of its site.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Notification implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor, so that constructor's read order
     * must stay in step with writeToParcel.
     */
    public static final Parcelable.Creator<Notification> CREATOR =
            new Parcelable.Creator<Notification>() {
                public Notification createFromParcel(Parcel source) {
                    return new Notification(source);
                }

                public Notification[] newArray(int size) {
                    return new Notification[size];
                }
            };

    @JsonProperty("title")
    private String title;
    @JsonProperty("message")
    private String message;
    @JsonProperty("is_read")
    private boolean isRead;

    private String siteId;
    private String id;

    /**
     * Used to build a copy that carries a new read state, as NotificationManager2.update does.
     */
    Notification(String title, String message, boolean isRead, String siteId, String id) {
        this.title = title;
        this.message = message;
        this.isRead = isRead;
        this.siteId = siteId;
        this.id = id;
    }

    /**
     * Lets Jackson create an empty instance before it sets the annotated fields.
     */
    Notification() {
    }

    /**
     * Reads the title, the message, the read flag as one byte (any non-zero value means true), the
     * site id and the id. Changing this order without changing writeToParcel shifts every later
     * field.
     */
    private Notification(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.isRead = in.readByte() != 0;
        this.siteId = in.readString();
        this.id = in.readString();
    }

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public String getSiteId() {
        return siteId;
    }

    void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRead() {
        return isRead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        // The flag is stored as byte 1 or 0.
        dest.writeByte((byte) (this.isRead ? 1 : 0));
        dest.writeString(this.siteId);
        dest.writeString(this.id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notification that = (Notification) o;

        // A null-safe comparison of ids: two null ids count as equal, and one null id against a
        // non-null id counts as unequal. Title, message, read flag and site id are ignored, so a
        // read copy and an unread copy with the same id are equal.
        return !(getId() != null ? !getId().equals(that.getId()) : that.getId() != null);

    }

    @Override
    public int hashCode() {
        // Hashes only the id, with 0 for a null id, so that it agrees with equals.
        return (getId() != null ? getId().hashCode() : 0);
    }

    /**
     * Carries just the new read state, which Jackson writes under "is_read".
     */
    public static final class NotificationUpdate {
        @JsonProperty("is_read")
        boolean isRead;

        public NotificationUpdate(NotificationUpdateBuilder builder) {
            this.isRead = builder.isRead;
        }

        public static final class NotificationUpdateBuilder {
            /**
             * Kept as a boxed Boolean so that "never set" (null) can be told apart from false
             * until build runs.
             */
            private Boolean isRead;

            public NotificationUpdateBuilder() {
            }

            public NotificationUpdateBuilder setRead(boolean read) {
                isRead = read;
                return this;
            }

            public NotificationUpdate build() {
                // Passes the possibly null flag to Utils.hasNonNull with the message "Update
                // cannot be empty". This happens before the constructor unboxes the flag into its
                // primitive field.
                Utils.hasNonNull("Update cannot be empty", isRead);
                return new NotificationUpdate(this);
            }
        }
    }
}
