package com.jalvalix.stackandroidapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvalix.model.Notification;

/**
 * One row of the notifications list: either a site Notification or an item made here from a title
 * and a message (such as the unassigned lights item), which has no Notification behind it.
 */
public class NotificationItem implements Parcelable {

    public static final Parcelable.Creator<NotificationItem> CREATOR =
            new Parcelable.Creator<NotificationItem>() {
                public NotificationItem createFromParcel(Parcel source) {
                    return new NotificationItem(source);
                }

                public NotificationItem[] newArray(int size) {
                    return new NotificationItem[size];
                }
            };

    private final String title;
    private final String message;
    /**
     * Null for an item made from a title and a message.
     */
    private final Notification notification;

    public NotificationItem(Notification notification) {
        this.title = notification.getTitle();
        this.message = notification.getMessage();
        this.notification = notification;
    }

    public NotificationItem(String title, String message) {
        this.title = title;
        this.message = message;
        this.notification = null;
    }

    /**
     * Field order must match writeToParcel: title, message, then the notification.
     */
    private NotificationItem(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.notification = in.readParcelable(Notification.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * An item without a Notification stays unread for as long as it is listed.
     */
    public boolean isRead() {
        return notification != null && notification.isRead();
    }

    /**
     * Only a site Notification can be deleted; the other items go away when their cause does.
     */
    public boolean isDeletable() {
        return notification != null;
    }

    /**
     * Whether the item has been seen; the notification badges count the items that have not.
     */
    public boolean isOnline() {
        return isRead();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeParcelable(this.notification, flags);
    }
}
