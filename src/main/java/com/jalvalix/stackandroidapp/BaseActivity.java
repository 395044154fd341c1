/*
 * Base for the app's activities: it turns error events from the shared ErrorManager into dialogs,
 * gates touch and back input, and sets up crash reporting and font wrapping. The activity
 * registers itself as an error listener in onCreate and unregisters in finish and onDestroy. Each
 * reported event passes through onConnectivity, which drops repeats and recent ones before
 * choosing a token, fatal or generic dialog. markTime opens a 1500 ms window in which new errors
 * are ignored, and a fatal dialog silences all later ones for this activity.
 * setTouchEnabled(false) makes the activity swallow every touch and back press.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.util.AppUtils;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.HashSet;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity implements ErrorManager.ErrorListener {
    @BindView(R.id.content)
    protected View content;

    /**
     * Time of the last markTime call; it starts at 0, so until markTime runs no error falls inside
     * the suppression window.
     */
    private long lastReportTime;
    /**
     * Events whose dialog is currently open, matched by the event's equals and hashCode;
     * removeSleepModeListener creates the set on first use, and each dialog's dismiss listener
     * removes its own entry.
     */
    private HashSet<ErrorManager.ErrorEvent> reportedErrors;
    /**
     * Set once a fatal-error dialog appears; nothing in this class clears it, so from then on
     * onConnectivity shows no more dialogs.
     */
    protected boolean fatalErrorShown;
    /**
     * When false, dispatchTouchEvent consumes every touch without delivering it and onBackPressed
     * does nothing.
     */
    private boolean touchEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before subclasses set their content, means errors raised during their
        // setup already reach onConnectivity.
        ErrorManager.getInstance().addListener(this);
        touchEnabled = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        int menuItemId = item.getItemId();
        // The action bar Up button is routed through onBackPressed, so subclass back handling
        // (returning a result, prompting to save) and the touch gate apply to it too.
        if (menuItemId == android.R.id.home) {
            onBackPressed();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration runs on every resume with a fresh CrashInfoProvider, which supplies the
        // user id and description attached to uploaded crash reports.
        net.hockeyapp.android.CrashManager.register(this, net.hockeyapp.android.utils.Util.getAppIdentifier(this), new CrashInfoProvider((JalvaLixApplication) getApplication()));
    }

    @Override
    public void finish() {
        super.finish();
        // Dropping the listener as soon as the activity finishes keeps error dialogs from being
        // built for an activity on its way out; onDestroy drops it again for destruction without
        // finish.
        ErrorManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ErrorManager.getInstance().removeListener(this);
    }

    /**
     * Starts the 1500 ms window: after markTime at t = 9000 ms, an error at t = 10000 (1000 ms
     * later) is ignored, while one at t = 10600 (1600 ms later) can be shown.
     */
    protected void markTime() {
        lastReportTime = System.currentTimeMillis();
    }

    /**
     * Replaces whatever is in containerId with the fragment. The tag only names the back stack
     * entry, because replace gets no tag, and a fragment shown without the back stack cannot be
     * popped by Back.
     */
    protected void showFragment(android.support.v4.app.Fragment fragment, String tag, boolean addToBackStack, int containerId, int enter, int exit) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit)
                .replace(containerId, fragment);

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }

        fragmentTransaction.commit();
    }

    /**
     * Same as the full form, using the default R.id.fragment container.
     */
    protected void showFragment(android.support.v4.app.Fragment fragment, String tag, boolean addToBackStack, int enter, int exit) {
        showFragment(fragment, tag, addToBackStack, R.id.fragment, enter, exit);
    }

    protected void showFragment(android.support.v4.app.Fragment fragment, String tag, boolean addToBackStack, int id) {
        // Zero animation ids mean no custom transition is played.
        showFragment(fragment, tag, addToBackStack, id, 0, 0);
    }

    protected void showFragment(android.support.v4.app.Fragment fragment, String tag, boolean addToBackStack) {
        showFragment(fragment, tag, addToBackStack, R.id.fragment);
    }

    protected void showFragmentWithSlide(android.support.v4.app.Fragment fragment, String tag, boolean addToBackStack) {
        showFragment(fragment, tag, addToBackStack, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Check to see that we don't already print THIS error
     */
    private boolean removeSleepModeListener(ErrorManager.ErrorEvent event) {
        // Returns true only when the event may be shown: more than 1500 ms have passed since
        // markTime and the event is not among those with an open dialog. It also creates
        // reportedErrors on first use, which onConnectivity relies on before adding to it.
        boolean start = false;
        long now = System.currentTimeMillis();
        // suppress errors within 1500 ms of markTime() and errors that are already shown
        if ((now - lastReportTime) > 1500) {
            if (reportedErrors == null) {
                reportedErrors = new HashSet<>();
            }
            if (!reportedErrors.contains(event)) {
                start = true;
            }
        }
        return start;
    }

    /**
     * Whether the current account's session token is no longer usable.
     */
    private boolean isSleeping() {
        // True only when an account exists and either its token has expired or AccountApi reports
        // no login; with no current account it returns false.
        final Account currentAccount = AccountApi.getCurrentAccount();
        return currentAccount != null && (currentAccount.hasTokenExpired() || !AccountApi.isLoggedIn());
    }

    @Override
    public void onConnectivity(final ErrorManager.ErrorEvent event) {
        // The && short-circuits, so after a fatal dialog the filter, and the set creation inside
        // it, is skipped entirely.
        if (!fatalErrorShown && removeSleepModeListener(event)) {
            // Marking the event as shown before building the dialog blocks duplicates while that
            // dialog is open; the dismiss listener removes it so the same error can appear again
            // later.
            reportedErrors.add(event);
            final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    reportedErrors.remove(event);
                }
            };

            final ApiError error = event.getError();
            final String code = error.getCode();
            int title;
            int message;
            boolean showReportDialog = false;
            // Token problems take precedence over every other code: an explicit token code, or any
            // error while the session is asleep, gets the token dialog.
            if ("token_invalid".equals(code) || "expired_token".equals(code) || isSleeping()) {
                DialogHelper.showTokenErrorDialog(this, dismissListener);
            } else if ("fatal_error".equals(code)) {
                // Set before the dialog is shown, so any error that arrives while it is open is
                // dropped.
                fatalErrorShown = true;
                // The dialog cannot be dismissed, and its only action restarts the app at the
                // intro screen.
                new ConfirmDialogBuilder(this)
                        .withTitle(R.string.error_fatal_home_load_t)
                        .withMessage(R.string.error_fatal_home_load_m)
                        .withPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiUtils.startIntro(BaseActivity.this);
                            }
                        }).withDismissListener(dismissListener)
                        .withDismissable(false)
                        .build()
                        .show();
            } else {
                switch (error.getCode()) {
                    case "network_error":
                        title = R.string.error_network_t;
                        // Retryable events get the "live" message variant; for example, a
                        // retryable network_error uses error_network_live_m_format.
                        message = event.isRetryable() ? R.string.error_network_live_m_format : R.string.error_network_m_format;
                        break;

                    case "unauthorized":
                        title = R.string.error_permission_t;
                        message = R.string.error_permission_m_format;
                        break;

                    // Only codes other than network_error and unauthorized offer the error report
                    // button.
                    default:
                        title = R.string.error_unknown_t;
                        message = event.isRetryable() ? R.string.error_unknown_live_m_format : R.string.error_unknown_m_format;
                        showReportDialog = true;
                        break;
                }
                // getCode is a string resource id whose text fills the message's format argument.
                String messageText = getString(message, getString(event.getCode()));

                final ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this)
                        .withTitle(title)
                        .withMessage(messageText)
                        .withCancelable(false);

                Log.e("onErrorReported",event.getError().toString());

                if (showReportDialog) {
                    builder.withNegativeText(R.string.error_report)
                            .withNegativeListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The report button emails a report to the support address
                                    // and, when the application has a site, also uploads hub logs;
                                    // the success callback does nothing, and failures go through
                                    // FailureReportingCallback with the error_upload_logs_s
                                    // message.
                                    final String email = getString(R.string.support_email);
                                    AppUtils.sendErrorReport(BaseActivity.this, email, false);
                                    final Site2 site = ((JalvaLixApplication)getApplication()).getAppComponent();
                                    if ( site != null) {
                                        JalvaLixManager.uploadHubLogs(site, new FailureReportingCallback<Void>(R.string.error_upload_logs_s) {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        });
                                    }
                                }
                            });
                }

                builder.withDismissListener(dismissListener)
                        .build()
                        .show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while touch is disabled, for example during loading.
        if (touchEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touch disabled the event is reported as consumed without reaching any view;
        // otherwise the normal dispatch result is returned.
        return (!touchEnabled || super.dispatchTouchEvent(ev));
    }

    protected void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app through Home or a similar user action refreshes the app widgets.
        UiUtils.refreshWidgets(this);
    }

    /**
     * Crash metadata for HockeyApp: reports upload without asking the user and are tagged with the
     * current account id and the site id when present, or with the library defaults otherwise.
     */
    private class CrashInfoProvider extends net.hockeyapp.android.CrashManagerListener {
        private final JalvaLixApplication app;

        public CrashInfoProvider(JalvaLixApplication app) {
            this.app = app;
        }

        @Override
        public boolean shouldAutoUploadCrashes() {
            return true;
        }

        @Override
        public String getUserID() {
            final Account currentAccount = AccountApi.getCurrentAccount();
            if (currentAccount != null) {
                return currentAccount.getId();
            } else {
                return super.getUserID();
            }
        }

        @Override
        public String getDescription() {
            final Site2 site = app.getAppComponent();
            if (site != null) {
                return app.getString(R.string.crash_description_format, site.getId());
            } else {
                return super.getDescription();
            }
        }
    }
}
