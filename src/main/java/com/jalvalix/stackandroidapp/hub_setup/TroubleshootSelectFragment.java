/*
 * Lists every TroubleshootType in a RecyclerView, one row per enum constant in declaration order,
 * each showing that type's icon and text. In onViewCreated the fragment's listener is handed to
 * the adapter, and a tapped row reports its type through onTroubleshootSelected. The same listener
 * interface also carries the try-again and proxy callbacks that the detail screen uses.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.DividerItemDecoration;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class TroubleshootSelectFragment extends ListenerFragment<TroubleshootSelectFragment.TroubleshootSelectAdapter.TroubleshootListener> {

    /**
     * Declaration order is list order because row position indexes values(). Reordering constants
     * reorders the rows, and a new constant adds a row that also needs a case in
     * TroubleshootActivity's switch.
     */
    enum TroubleshootType {
        BLUE(R.drawable.troubleshoot_blue,R.string.troubleshoot_blue),
        NONE(R.drawable.troubleshoot_none,R.string.troubleshoot_none),
        WHITE(R.drawable.troubleshoot_white, R.string.troubleshoot_white),
        YELLOW(R.drawable.troubleshoot_yellow, R.string.troubleshoot_yellow),
        PINK(R.drawable.troubleshoot_pink, R.string.troubleshoot_pink),
        RED(R.drawable.troubleshoot_red, R.string.troubleshoot_red),
        GREEN(R.drawable.troubleshoot_green, R.string.troubleshoot_green);

        /**
         * Drawable and string resource ids shown in the type's row.
         */
        final int iconRes;
        final int textRes;

        TroubleshootType(int iconRes, int textRes) {
            this.iconRes = iconRes;
            this.textRes = textRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTextRes() {
            return textRes;
        }
    }

    /**
     * The row count and row content come straight from the enum, and the adapter holds no data
     * besides the listener.
     */
    static class TroubleshootSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        interface TroubleshootListener {
            void onTroubleshootSelected(TroubleshootType type);
            void onTryAgain();
            void onConfigureProxy();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.troubleshoot_icon)
            ImageView icon;
            @BindView(R.id.troubleshoot_text)
            TextView text;

            ViewHolder(View view) {
                super(view);
                // Binding in the constructor means a row's views are looked up once per holder,
                // not on every rebind.
                ButterKnife.bind(this, view);
            }
        }

        /**
         * Shared by all rows, and each row's click passes its own type.
         */
        private final TroubleshootListener listener;

        public TroubleshootSelectAdapter(TroubleshootListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches rows itself. parent still
            // supplies the layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.troubleshoot_select_item,parent,false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates this ViewHolder type, so the cast always holds.
            ViewHolder vh = (ViewHolder) holder;
            // Position maps directly to an enum index, for example position 3 gives YELLOW.
            final TroubleshootType type = TroubleshootType.values()[position];
            vh.icon.setImageResource(type.getIconRes());
            vh.text.setText(type.getTextRes());
            // A fresh listener replaces the old one on every bind, so a recycled row reports the
            // type it shows now, not the one it first showed.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTroubleshootSelected(type);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Seven rows, one per constant.
            return TroubleshootType.values().length;
        }
    }

    @BindView(R.id.troubleshoot_setup_list)
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.troubleshoot_select_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter takes the listener's current value once, so a later change to the field does
        // not reach it.
        TroubleshootSelectAdapter adapter = new TroubleshootSelectAdapter(listener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }
}
