/*
 * Shows a swipeable list of one site's notifications and keeps it in step with lists pushed by a
 * NotificationsManager. The first list comes from the arguments, or from saved state after
 * recreation. While the fragment is started, each delivered list is staged in pendingNotifications
 * and applied by one shared Runnable, either at once or after 750 ms. Swiping a deletable row
 * removes it locally and asks the server to delete it. Tapping a row marks its notification read
 * and passes the item to the selection listener.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.animation.LayoutTransition;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.jalvalix.model.Listener;
import com.jalvalix.model.Notification;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.NotificationItem;
import com.jalvalix.stackandroidapp.NotificationsManager;
import com.jalvalix.stackandroidapp.R;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class NotificationsFragment extends ListenerFragment<NotificationSelectListener>
        implements NotificationsAdapter.NotificationClickListener {

    /**
     * These keys serve both the arguments bundle and the saved state; the list is read from saved
     * state after recreation, but the site is only ever read from the arguments.
     */
    private static final String STATE_NOTIFICATIONS = "extra_notifications";
    private static final String STATE_SITE = "extra_site";

    private NotificationsManager notificationsController;

    /**
     * The swipe callbacks index into this list. It is replaced only inside emptyStateUpdater and
     * shortened by onSwiped, so its positions match what the adapter was last given.
     */
    private ArrayList<NotificationItem> notifications;
    // A delivered list waiting for the next adapter reset, so swipes keep matching the shown list.
    private ArrayList<NotificationItem> pendingNotifications;

    private Site2 site;
    @BindView(R.id.notifications_list)
    RecyclerView notificationsList;
    @BindView(R.id.notifications_empty)
    View emptyView;
    @BindView(R.id.content)
    ViewGroup content;

    private NotificationsAdapter adapter;

    private Listener<List<NotificationItem>> notificationsListener;
    /**
     * True from onStart until the next list arrives, which marks that list to be shown without
     * delay.
     */
    private boolean refreshPending;
    /**
     * Kept as one instance so removeCallbacks can cancel a posted run before reposting it.
     */
    private Runnable emptyStateUpdater;

    public static NotificationsFragment newInstance(Site2 site,
                                                    ArrayList<NotificationItem> notifications) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(STATE_NOTIFICATIONS, notifications);
        args.putParcelable(STATE_SITE, site);

        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // After recreation the saved list wins, so rows swiped away stay gone; a missing argument
        // key fails the assertion.
        if (savedInstanceState == null) {
            Assert.assertTrue(args.containsKey(STATE_NOTIFICATIONS));
            notifications = args.getParcelableArrayList(STATE_NOTIFICATIONS);
        } else {
            notifications = savedInstanceState.getParcelableArrayList(STATE_NOTIFICATIONS);
        }

        Assert.assertTrue(args.containsKey(STATE_SITE));
        site = args.getParcelable(STATE_SITE);

        notificationsController = new NotificationsManager(getContext());

        notificationsListener = new NoOpValueListener<List<NotificationItem>>() {
            @Override
            public void onValueChange(List<NotificationItem> value) {
                updateNotifications(value);
            }
        };
        notificationsController.addListener(notificationsListener);

        emptyStateUpdater = new Runnable() {
            @Override
            public void run() {
                // A staged list is promoted only when one exists, so a run with nothing staged
                // just refreshes the view from the current list.
                if (pendingNotifications != null) {
                    notifications = pendingNotifications;
                    pendingNotifications = null;
                }
                // Before the views are bound, emptyView is null and no view is touched, though the
                // staged list has already been promoted.
                if (emptyView != null) {
                    boolean empty = notifications == null || notifications.isEmpty();
                    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    adapter.setItems(notifications);
                }
            }
        };
    }

    private void updateNotifications(List<NotificationItem> newList) {
        // Copied, so later swipe removals on the shown list leave the list the manager delivered
        // unchanged.
        pendingNotifications = new ArrayList<>(newList);
        // The first update after resuming is shown at once, later ones are delayed.
        scheduleEmptyUpdate(!refreshPending);
        // Cleared after scheduling, so only the first update after onStart() skips the delay.
        refreshPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notifications_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new NotificationsAdapter(this);
        notificationsList.setAdapter(adapter);

        RecyclerView.ItemDecoration divider = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                super.getItemOffsets(outRect, position, parent);
                // The first row gets the outer margin on top and every other row gets the spacing;
                // every row also gets the spacing below, so two neighbouring rows sit twice
                // notifications_spacing apart.
                int margin = position == 0 ?
                        getResources().getDimensionPixelSize(R.dimen.notifications_margin) :
                        getResources().getDimensionPixelSize(R.dimen.notifications_spacing);
                outRect.set(0, margin, 0, getResources().getDimensionPixelSize(R.dimen.notifications_spacing));
            }
        };
        notificationsList.addItemDecoration(divider);

        // The drag flags are 0, so rows can never be reordered; whether a row can be swiped is
        // decided per row in getMovementFlags.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0,
                4) {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int pos = viewHolder.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION; a holder without an adapter position gets no
                // movement flags.
                if (pos != -1) {
                    // Only deletable notifications can be swiped away.
                    return makeMovementFlags(0,
                            notifications.get(pos).isDeletable() ? 4 : 0);
                }
                return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                             RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                // The same position is removed from the fragment's list and from the adapter so
                // their indexes stay matched; the server delete follows, and the empty-state check
                // waits 750 ms.
                int pos = viewHolder.getAdapterPosition();
                NotificationItem item = notifications.get(pos);
                notifications.remove(pos);
                adapter.removeItem(pos);

                deleteNotification(item);
                scheduleEmptyUpdate(true);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only the content slides, the background behind it stays in place.
                NotificationsAdapter.NotificationViewHolder vh =
                        (NotificationsAdapter.NotificationViewHolder) viewHolder;
                // super is not called, so the default translation of the whole item view is
                // skipped.
                vh.content.setTranslationX(dX);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(notificationsList);

        // Applies the initial list at once, now that the adapter exists.
        scheduleEmptyUpdate(false);

        // Animates layout changes among content's children, such as a child changing visibility.
        content.setLayoutTransition(new LayoutTransition());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before listening starts, so the first list that arrives is applied immediately.
        refreshPending = true;
        // Without a site no updates are requested, and the list stays as it was given.
        if (site != null) {
            notificationsController.startListening(site);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates stop while the fragment is stopped, though a run already posted can still fire.
        notificationsController.stopListening();
    }

    /**
     * Each deferred call restarts a 750 ms timer, so calls at 0 ms and 500 ms give one run at 1250
     * ms. An immediate call runs on the spot and leaves any posted run in place.
     */
    private void scheduleEmptyUpdate(boolean deferred) {
        if (deferred) {
            notificationsList.removeCallbacks(emptyStateUpdater);
            notificationsList.postDelayed(emptyStateUpdater, 750);
        } else {
            emptyStateUpdater.run();
        }
    }

    @Override
    public void onNotificationClick(NotificationItem notificationItem) {
        // The read state is updated only when the item wraps a Notification, but the selection
        // listener is called either way.
        Notification notification = notificationItem.getNotification();
        if (notification != null) {
            markAsRead(notification);
        }
        listener.onNotificationSelected(notificationItem);
    }

    /**
     * Success needs no action because the row is already gone locally; a failure is reported with
     * the given message.
     */
    private void deleteNotification(NotificationItem item) {
        JalvaLixManager.delete(item.getNotification(), new FailureReportingCallback<Void>(
                R.string.error_notification_delete_s) {
            @Override
            public void onSuccess(Void response) {
            }
        });
    }

    private void markAsRead(Notification notification) {
        JalvaLixManager.update(notification,
                new Notification.NotificationUpdate.NotificationUpdateBuilder().setRead(true).build(),
                new FailureReportingCallback<Notification>(R.string.error_notification_read_s) {
                    @Override
                    public void onSuccess(Notification notification) {

                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the list as currently shown, including rows removed by swipes.
        outState.putParcelableArrayList(STATE_NOTIFICATIONS, notifications);
    }
}
