/*
 * Feeds a RecyclerView one row per zone. Outside edit mode, and while adding is enabled, it also
 * adds a trailing row for adding a zone. Rows show the zone name and icon and pulse when occupancy
 * data marks the zone occupied. In edit mode, rows show a delete button, wiggle, and start a drag
 * through the ItemTouchHelper when touched. Callers push state through the setters, which refresh
 * the list when what is shown can change, and user actions go out through ZoneActionListener.
 * getItemCount() and getItemViewType() share the rule for the add row, and onBindViewHolder()
 * relies on that rule when indexing zones.
 */
package com.jalvalix.stackandroidapp.home;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.model.Light2;
import com.jalvalix.model.Occupancy;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.ListUtils;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final List<Light2> zones;
	/**
	 * The fixed seed makes every adapter instance produce the same sequence of wiggle start
	 * delays.
	 */
	private final Random random = new Random("cypher".hashCode());
	private final ItemTouchHelper dragCallback;
	private final ZoneActionListener listener;
	private final HomeModeState iconProvider;
	private boolean addButtonEnabled;
	private boolean editMode;
	private boolean occupancyEnabled;
	private List<Occupancy> sensors;
	private boolean showIcons;

	public ZoneAdapter(final ZoneActionListener listener, final HomeModeState iconProvider, final ItemTouchHelper dragCallback) {
		this.dragCallback = dragCallback;
		this.iconProvider = iconProvider;

		// The adapter owns this list, and setZones() copies into it, so later changes to the
		// caller's list do not appear here.
		zones = new ArrayList<>();
		this.listener = listener;
		addButtonEnabled = true;
	}

	public void setAddButtonEnabled(final boolean addButtonEnabled) {
		if (this.addButtonEnabled != addButtonEnabled) {
			this.addButtonEnabled = addButtonEnabled;
			notifyDataSetChanged();
		}
	}

	public void setOccupancyEnabled(final boolean occupancyEnabled) {
		if (this.occupancyEnabled != occupancyEnabled) {
			this.occupancyEnabled = occupancyEnabled;
			notifyDataSetChanged();
		}
	}

	public void setSensors(final List<Occupancy> sensors) {
		// Kept by reference rather than copied.
		this.sensors = sensors;
		// Sensor data only affects rows while occupancy is enabled, so notifyDataSetChanged() is
		// skipped otherwise.
		if (occupancyEnabled) {
			notifyDataSetChanged();
		}
	}

	public void setShowIcons(final boolean showIcons) {
		if (this.showIcons != showIcons) {
			this.showIcons = showIcons;
			notifyDataSetChanged();
		}
	}

	public void setZones(final List<Light2> zones) {
		// A null argument leaves the adapter empty. The whole list is refreshed, not individual
		// rows.
		this.zones.clear();
		if (zones != null) {
			this.zones.addAll(zones);
		}
		notifyDataSetChanged();
	}

	public void removeZone(final Light2 zone) {
		// Removes the first zone equal to the argument and ignores a zone that is not present. The
		// add row sits after every zone, so it shifts down with no extra notification.
		final int position = zones.indexOf(zone);
		if (position >= 0) {
			zones.remove(position);
			notifyItemRemoved(position);
		}
	}

	@Override
	public int getItemViewType(final int position) {
		// Must agree with getItemCount(): the add row exists only when getItemCount() counts it,
		// and only as the last position.
		if (!editMode && position == getItemCount() - 1 && addButtonEnabled) {
			return 0;
		}
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final RecyclerView.ViewHolder viewHolder;
		View view;
		if (viewType == 0) {
			view = inflater.inflate(R.layout.home_add_room_item, parent, false);
			viewHolder = new AddRoomViewHolder(view);
		} else {
			view = inflater.inflate(R.layout.home_zone_item, parent, false);
			viewHolder = new ZoneViewHolder(view);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		if (viewHolder instanceof ZoneViewHolder) {
			final ZoneViewHolder holder = (ZoneViewHolder) viewHolder;
			// Only type 1 rows reach this branch, and their positions are below zones.size(), so
			// get() stays in range.
			final Light2 zone = zones.get(position);
			holder.name.setText(zone.getName());
			// Listeners are replaced on every bind, so they capture this row's current zone rather
			// than a zone from before recycling.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					listener.onZoneClick(zone);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					listener.onZoneLongClick(zone);
					return true;
				}
			});

			if (iconProvider != null && iconProvider.isZoneCooled(zone)) {
				holder.icon.setImageDrawable(UiUtils.getSleepingRoomDrawable(viewHolder.itemView.getContext(), zone, showIcons));
			} else {
				holder.icon.setImageResource(UiUtils.getRoomIcon(zone, showIcons));
			}

			// INVISIBLE keeps the delete button's space in the layout, so row contents do not
			// shift when edit mode toggles.
			final int deleteStatus = editMode && addButtonEnabled ? View.VISIBLE : View.INVISIBLE;
			holder.delete.setVisibility(deleteStatus);

			// Entering edit mode drops any pulse before the wiggle starts. Leaving edit mode stops
			// the wiggle and zeroes translationX and rotation, because a cancelled animator leaves
			// them at whatever values it had reached.
			if (editMode) {
				resetIcon(holder);
				startDeleteWiggle(holder, zone);
			} else {
				holder.delete.setOnClickListener(null);
				holder.icon.setOnTouchListener(null);
				if (holder.wiggleAnimator != null) {
					holder.wiggleAnimator.cancel();
					holder.wiggleAnimator = null;
					holder.icon.setTranslationX(0f);
					holder.icon.setRotation(0f);
				}
				if (isZoneOccupied(zone)) {
					startPulse(holder);
				} else {
					resetIcon(holder);
				}
			}

		} else {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					listener.onAddZone();
				}
			});
		}
	}

	@Override
	public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
		if (!editMode && holder instanceof ZoneViewHolder) {
			final ZoneViewHolder h = (ZoneViewHolder) holder;

			// Re-applies the pulse when a zone row attaches, for example after scrolling back.
			// NO_POSITION means the holder has no current position, such as after
			// notifyDataSetChanged() and before the next layout, so nothing is read from zones.
			final int position = h.getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			final Light2 zone = zones.get(position);
			if (isZoneOccupied(zone)) {
				startPulse(h);
			}
		}
	}

	private void resetIcon(final ZoneViewHolder holder) {
		holder.pulse.setVisibility(View.INVISIBLE);
		holder.pulse.clearAnimation();
	}

	private void startPulse(final ZoneViewHolder holder) {
		holder.pulse.setVisibility(View.VISIBLE);

		final Animation pulse = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.home_zone_pulse);
		final int pulseDuration = 2 * holder.itemView.getContext().getResources().getInteger(R.integer.home_zone_pulse);
		// Example: with pulseDuration 2000 and now 12345, the start becomes 12345 - 345 + 2000 =
		// 14000, the next multiple of the period. A now that already falls on a multiple still
		// waits a full period.
		final long now = AnimationUtils.currentAnimationTimeMillis();
		// Align the start to the next full pulse period so all pulsing zones stay in sync
		pulse.setStartTime(now - now % pulseDuration + pulseDuration);

		holder.pulse.setAnimation(pulse);
	}

	private void startDeleteWiggle(final ZoneViewHolder holder, final Light2 zone) {
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				listener.onZoneDelete(zone);
			}
		});

		// A holder that is already wiggling keeps its animator across rebinds, and only its delete
		// and touch listeners are refreshed.
		if (holder.wiggleAnimator == null) {
			// nextInt(15) gives 0 to 14, so rows start wiggling 0 to 280 ms late in 20 ms steps,
			// which keeps them out of step with each other.
			final long delay = random.nextInt(15) * 20;
			final Animator animator = AnimatorInflater.loadAnimator(holder.itemView.getContext(), R.animator.home_zone_delete);
			animator.setTarget(holder.icon);
			animator.setStartDelay(delay);
			animator.start();
			holder.wiggleAnimator = animator;
		}

		holder.icon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// Returning false leaves the touch to the icon's other handling. A null
				// dragCallback disables dragging.
				if (event.getAction() == MotionEvent.ACTION_DOWN && dragCallback != null) {
					dragCallback.startDrag(holder);
				}
				return false;
			}
		});
	}

	private boolean isZoneOccupied(final Light2 zone) {
		final Occupancy schedule = JalvaLixUtils.findZoneSchedule(sensors, zone);
		// The schedule is looked up even when occupancy is disabled, but the result is then false.
		// A zone with no schedule also gives false.
		return occupancyEnabled && schedule != null && schedule.isOccupied();
	}

	@Override
	public int getItemCount() {
		return editMode || !addButtonEnabled ? zones.size() : zones.size() + 1;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(final boolean editMode) {
		if (this.editMode != editMode) {
			this.editMode = editMode;
			notifyDataSetChanged();
		}
	}

	public void moveItem(final int fromPosition, final int toPosition) {
		ListUtils.moveItem(zones, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
	}

	public interface ZoneActionListener {
		void onZoneClick(Light2 zone);

		void onZoneLongClick(Light2 zone);

		void onZoneDelete(Light2 zone);

		void onAddZone();
	}

	static class ZoneViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.zone_item_title)
		TextView name;
		@BindView(R.id.zone_item_icon)
		ImageView icon;
		@BindView(R.id.zone_item_delete)
		View delete;
		@BindView(R.id.zone_item_pulse)
		View pulse;
		/**
		 * Set by startDeleteWiggle(), then cancelled and cleared in onBindViewHolder() outside
		 * edit mode. Null means no wiggle animator is attached.
		 */
		Animator wiggleAnimator;

		ZoneViewHolder(final View v) {
			super(v);
			ButterKnife.bind(this, v);
		}
	}

	static class AddRoomViewHolder extends RecyclerView.ViewHolder {
		AddRoomViewHolder(final View itemView) {
			super(itemView);
		}
	}
}
