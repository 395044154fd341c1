/*
 * Fills InfiCommissionFragment's eight view fields and wires three buttons to resetLogs, emailData
 * and deleteSites on construction, and undoes all of it in unbind. The target is kept so unbind
 * knows which fragment to clear. The three clickable views are kept so their listeners can be
 * removed.
 */
package com.jalvalix.stackandroidapp.infi_commission;

import android.view.View;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

// Generated code from Butter Knife. Do not modify!
public class InfiCommissionFragment_ViewBinding<T extends InfiCommissionFragment> implements Unbinder {
  protected T target;

  private View viewResetLogs;

  private View viewEmailData;

  private View viewDeleteSites;

  public InfiCommissionFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the source or has another view type; the quoted
    // text names the field in that error.
    target.infiScroll = finder.findRequiredViewAsType(source, R.id.infi_scroll, "field 'infiScroll'", ScrollView.class);
    target.scrollToggle = finder.findRequiredViewAsType(source, R.id.infi_scroll_toggle, "field 'scrollToggle'", Switch.class);
    target.commissionToggle = finder.findRequiredViewAsType(source, R.id.infi_toggle, "field 'commissionToggle'", Switch.class);
    target.siteCount = finder.findRequiredViewAsType(source, R.id.infi_site_count, "field 'siteCount'", TextView.class);
    target.status = finder.findRequiredViewAsType(source, R.id.infi_status, "field 'status'", TextView.class);
    target.successCount = finder.findRequiredViewAsType(source, R.id.infi_success_count, "field 'successCount'", TextView.class);
    target.failureCount = finder.findRequiredViewAsType(source, R.id.infi_failure_count, "field 'failureCount'", TextView.class);
    target.logs = finder.findRequiredViewAsType(source, R.id.infi_logs, "field 'logs'", TextView.class);
    view = finder.findRequiredView(source, R.id.infi_reset_logs, "method 'resetLogs'");
    viewResetLogs = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not start the
    // action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetLogs();
      }
    });
    view = finder.findRequiredView(source, R.id.infi_email_data, "method 'emailData'");
    viewEmailData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.emailData();
      }
    });
    view = finder.findRequiredView(source, R.id.infi_delete_sites, "method 'deleteSites'");
    viewDeleteSites = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteSites();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once: a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields and removing the click listeners releases the views and stops them from
    // calling back into the fragment.
    target.infiScroll = null;
    target.scrollToggle = null;
    target.commissionToggle = null;
    target.siteCount = null;
    target.status = null;
    target.successCount = null;
    target.failureCount = null;
    target.logs = null;

    viewResetLogs.setOnClickListener(null);
    viewResetLogs = null;
    viewEmailData.setOnClickListener(null);
    viewEmailData = null;
    viewDeleteSites.setOnClickListener(null);
    viewDeleteSites = null;

    this.target = null;
  }
}
