/*
 * Feeds a RecyclerView with NotificationItem rows, each showing a title and message and marked
 * activated while unread. The adapter keeps its own list, refilled by setItems or shortened by
 * removeItem. A tap on a row's content area is reported to the NotificationClickListener given at
 * construction.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.NotificationItem;
import com.jalvalix.stackandroidapp.R;

import java.util.ArrayList;
import java.util.List;

class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface NotificationClickListener {
        void onNotificationClick(NotificationItem item);
    }

    /**
     * Owned by the adapter: setItems copies into it, so later changes to the caller's list do not
     * affect the rows.
     */
    private final List<NotificationItem> items = new ArrayList<>();
    private final NotificationClickListener listener;

    public NotificationsAdapter(NotificationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.notifications_item, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder h = (NotificationViewHolder) holder;
        final NotificationItem item = items.get(position);

        h.title.setText(item.getTitle());
        h.info.setText(item.getMessage());

        // Activated is true only while the item is unread.
        h.itemView.setActivated(!item.isRead());

        // A new listener is set on each bind, so a recycled holder always reports the item it
        // currently shows.
        h.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNotificationClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<NotificationItem> items) {
        this.items.clear();
        // A null list leaves the adapter empty.
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // The position must be in range, or ArrayList.remove throws; only that row is animated out
        // instead of a full refresh.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Before reuse, the content view's horizontal offset is reset to zero so the row starts in
        // place.
        super.onViewRecycled(holder);
        ((NotificationViewHolder) holder).content.setTranslationX(0f);
    }

    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.notifications_content)
        View content;

        @BindView(R.id.notifications_title)
        TextView title;

        @BindView(R.id.notifications_date)
        TextView date;

        @BindView(R.id.notifications_info)
        TextView info;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
