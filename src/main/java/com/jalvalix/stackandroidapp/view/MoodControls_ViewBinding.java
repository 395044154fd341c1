/*
 * Connects the views inside a MoodControls to its fields and its click handler, and undoes this in
 * unbind. The constructor looks up each of the five mood ids, and every one must exist. It stores
 * the auto view in autoModeView, gives every mood view a debouncing click listener that calls
 * onMoodClick, and builds moodViews in the off, relax, neutral, focus, auto order. The private
 * view fields exist only so unbind can later detach those listeners.
 */
package com.jalvalix.stackandroidapp.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;

public class MoodControls_ViewBinding<T extends MoodControls> implements Unbinder {
  protected T target;

  /**
   * Kept solely so unbind can remove its click listener.
   */
  private View autoMoodView;

  private View offMoodView;

  private View relaxMoodView;

  private View neutralMoodView;

  private View focusMoodView;

  public MoodControls_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails, naming the field and method in its message, if the id is not in the
    // source.
    view = finder.findRequiredView(source, R.id.zone_mood_auto, "field 'autoModeView' and method 'onMoodClick'");
    target.autoModeView = view;
    autoMoodView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before forwarding the clicked
    // view to onMoodClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMoodClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.zone_mood_off, "method 'onMoodClick'");
    offMoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMoodClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.zone_mood_relax, "method 'onMoodClick'");
    relaxMoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMoodClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.zone_mood_neutral, "method 'onMoodClick'");
    neutralMoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMoodClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.zone_mood_focus, "method 'onMoodClick'");
    focusMoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMoodClick(clickedView);
      }
    });
    // Each view is checked to be a TextView, including the auto view. The order matches the
    // @BindViews list in MoodControls.
    target.moodViews = Utils.listOf(new TextView[]{
        finder.findRequiredViewAsType(source, R.id.zone_mood_off, "field 'moodViews'", TextView.class),
        finder.findRequiredViewAsType(source, R.id.zone_mood_relax, "field 'moodViews'", TextView.class),
        finder.findRequiredViewAsType(source, R.id.zone_mood_neutral, "field 'moodViews'", TextView.class),
        finder.findRequiredViewAsType(source, R.id.zone_mood_focus, "field 'moodViews'", TextView.class),
        finder.findRequiredViewAsType(source, R.id.zone_mood_auto, "field 'moodViews'", TextView.class)});
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.autoModeView = null;
    target.moodViews = null;

    // Removing the listeners stops the views from holding callbacks into the target.
    autoMoodView.setOnClickListener(null);
    autoMoodView = null;
    offMoodView.setOnClickListener(null);
    offMoodView = null;
    relaxMoodView.setOnClickListener(null);
    relaxMoodView = null;
    neutralMoodView.setOnClickListener(null);
    neutralMoodView = null;
    focusMoodView.setOnClickListener(null);
    focusMoodView = null;

    this.target = null;
  }
}
