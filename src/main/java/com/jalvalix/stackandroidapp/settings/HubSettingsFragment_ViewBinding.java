/*
 * Looks up the fragment's views in source through the Finder, stores the list and the add row in
 * the fragment's fields, and keeps the two clickable views in private fields so unbind can detach
 * their listeners later. Control runs from the constructor, which fills the fields and sets
 * debounced listeners, to unbind, which clears the fields and listeners and then nulls target.
 */
package com.jalvalix.stackandroidapp.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

/**
 * Binds the hub list and the add row, and wires the add and troubleshoot clicks. unbind() undoes
 * all of it and may run only once.
 */
public class HubSettingsFragment_ViewBinding<T extends HubSettingsFragment> implements Unbinder {
  protected T target;

  private View addClickView;

  private View troubleshootClickView;

  public HubSettingsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.hubList = finder.findRequiredViewAsType(source, R.id.settings_hub_list, "field 'hubList'", RecyclerView.class);
    // The add row is looked up once and used twice: as the fragment's addHubView field and,
    // through addClickView, as a click source.
    view = finder.findRequiredView(source, R.id.settings_hub_add, "field 'addHubView' and method 'onAddHubClick'");
    target.addHubView = view;
    addClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddHubClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_hub_troubleshoot, "method 'onTroubleshootClick'");
    troubleshootClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTroubleshootClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks a finished unbind, so a second call throws here before it can touch the
    // click views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.hubList = null;
    target.addHubView = null;

    addClickView.setOnClickListener(null);
    addClickView = null;
    troubleshootClickView.setOnClickListener(null);
    troubleshootClickView = null;

    this.target = null;
  }
}
