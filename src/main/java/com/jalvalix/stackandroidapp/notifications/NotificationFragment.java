/*
 * Shows one notification's title and message and offers a delete action in the options menu. The
 * notification arrives as a parcelable argument from newInstance. It is read in onCreate, before
 * the views are filled in onViewCreated. Deleting calls JalvaLixManager and talks to the host
 * through NotificationHost: loading is shown during the request, and on success the host pops the
 * back stack.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Notification;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

import junit.framework.Assert;

public class NotificationFragment<Listener extends NotificationFragment.NotificationHost> extends ListenerFragment<Listener> {

    /**
     * Implemented by the activity; setLoading brackets the delete request and popBackStack closes
     * this screen after a delete.
     */
    public interface NotificationHost {
        void setLoading(boolean loading);

        void popBackStack();

    }

    private Notification notification;

    @BindView(R.id.notifications_title)
    TextView title;

    @BindView(R.id.notifications_info)
    TextView info;

    public static NotificationFragment newInstance(Notification notification) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_notification", notification);

        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notification = (Notification) getArguments().getParcelable("extra_notification");

        // Without this call the fragment's menu, and so its delete item, would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Assert.assertTrue(getArguments().containsKey("extra_notification"));

        title.setText(notification.getTitle());
        info.setText(notification.getMessage());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_notification_delete, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here; other items return whatever the base class
        // returns.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteNotification();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Loading stays on until the callback runs. Success pops the screen before clearing it.
     * Failure first reports the error string through FailureReportingCallback and then clears it.
     */
    private void deleteNotification() {
        listener.setLoading(true);
        JalvaLixManager.delete(notification, new FailureReportingCallback<Void>(R.string.error_notification_delete_s) {
            @Override
            public void onSuccess(Void result) {
                onDeleteSuccess(result);
            }

            public void onDeleteSuccess(Void result) {
                listener.popBackStack();
                listener.setLoading(false);
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                listener.setLoading(false);
            }
        });
    }
}
