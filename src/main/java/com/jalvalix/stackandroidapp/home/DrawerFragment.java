/*
 * Shows the navigation drawer and reports a tap on any of its six items to the host's
 * DrawerListener as the tapped view's id. updateNotificationText counts the offline devices among
 * the given notifications and formats that count into the notification row. That row must already
 * be bound when it is called.
 */
package com.jalvalix.stackandroidapp.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.NotificationItem;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;

import java.text.MessageFormat;
import java.util.List;

public class DrawerFragment extends ListenerFragment<DrawerFragment.DrawerListener> {

    interface DrawerListener {
        void onDrawerItemSelected(int item);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View view = inflater.inflate(R.layout.home_drawer_fragment, parent, false);

        return view;
    }

    // Notifications

    @BindView(R.id.drawer_notification) TextView notificationText;

    public void updateNotificationText(List<NotificationItem> notifications) {
        int count = JalvaLixUtils.countOfflineDevices(notifications);
        // MessageFormat formats the integer count with locale grouping, so 1200 would appear as
        // 1,200 in an English locale.
        String notificationText = MessageFormat.format(getString(R.string.drawer_notification_format), count);

        this.notificationText.setText(notificationText);
    }

    // Event handlers

    @OnClick({R.id.drawer_notification, R.id.drawer_home_awareness, R.id.drawer_integrations,
            R.id.drawer_store, R.id.drawer_support, R.id.drawer_settings})
    public void onClick(View view) {
        // The listener receives R.id values such as R.id.drawer_store, so it must compare against
        // the same ids listed in the annotation above.
        listener.onDrawerItemSelected(view.getId());
    }
}
