/*
 * Fills an InfoItemView's seven annotated view fields from its inflated layout and clears them
 * again on unbind. The constructor does every lookup at once, and unbind nulls the fields and
 * drops the target, so one instance covers a single bind and unbind cycle.
 */
package com.jalvalix.stackandroidapp.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

// Generated code from Butter Knife. Do not modify!
public class InfoItemView_ViewBinding<T extends InfoItemView> implements Unbinder {
  protected T target;

  public InfoItemView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each required lookup fails at once if the id is absent from the layout or the view has the
    // wrong class, so layout edits must keep these ids and types.
    target.title = finder.findRequiredViewAsType(source, R.id.info_item_title, "field 'title'", TextView.class);
    target.iconImage = finder.findRequiredViewAsType(source, R.id.info_item_icon_img, "field 'iconImage'", ImageView.class);
    target.icon = finder.findRequiredView(source, R.id.info_item_icon, "field 'icon'");
    target.actionNext = finder.findRequiredView(source, R.id.info_item_action_next, "field 'actionNext'");
    target.actionSwitch = finder.findRequiredViewAsType(source, R.id.info_item_action_switch, "field 'actionSwitch'", SwitchCompatFix.class);
    target.actionText = finder.findRequiredViewAsType(source, R.id.info_item_action_text, "field 'actionText'", TextView.class);
    target.info = finder.findRequiredViewAsType(source, R.id.info_item_info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing again, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.iconImage = null;
    target.icon = null;
    target.actionNext = null;
    target.actionSwitch = null;
    target.actionText = null;
    target.info = null;

    this.target = null;
  }
}
