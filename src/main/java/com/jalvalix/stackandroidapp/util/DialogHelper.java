/*
 * Builds and shows the app's one-off alert and confirmation dialogs through ConfirmDialogBuilder,
 * with each static method choosing the title, message, button texts and click behaviour. Some
 * buttons navigate to the home or intro screens, and some finish the calling activity, so callers
 * passing an Activity should expect it may close.
 */
package com.jalvalix.stackandroidapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.jalvalix.model.Alarm;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Schedule;
import com.jalvalix.model.TimeOfDay;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.HomeActivity;

import java.util.List;

public class DialogHelper {
    /**
     * The positive choice returns to the home screen and asks it to start zone creation; the
     * negative button gets no listener here.
     */
    public static void showSetupRequiredDialog(final Context context) {
        new ConfirmDialogBuilder(context)
                .withTitle(R.string.alert_setup_required_t)
                .withMessage(R.string.alert_setup_required_m)
                .withPositiveText(R.string.dialog_setup_required_yes)
                .withNegativeText(R.string.dialog_setup_required_no)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(context, HomeActivity.class);
                        intent.putExtra("extra_create_zone", true);
                        // With CLEAR_TOP, activities above an existing HomeActivity in the task
                        // are closed rather than a new copy being stacked on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                })
                .build().show();
    }

    /**
     * Not cancelable, so the dialog leaves only through its positive button, which starts the
     * intro flow; dismissListener is passed on for when the dialog is dismissed.
     */
    public static void showTokenErrorDialog(final Activity activity, DialogInterface.OnDismissListener dismissListener) {
        new ConfirmDialogBuilder(activity)
                .withMessage(R.string.error_token_m)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtils.startIntro(activity);
                    }
                })
                .withCancelable(false)
                .withDismissListener(dismissListener)
                .build().show();
    }

    /**
     * message is a string resource id shown under the generic error title. The dialog cannot be
     * cancelled and its positive button finishes the activity, so the user cannot stay on the
     * failing screen.
     */
    public static void showErrorDialog(final Activity activity, int message) {
        new ConfirmDialogBuilder(activity)
                .withTitle(R.string.error_unknown_t)
                .withMessage(message)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                })
                .withCancelable(false)
                .build().show();
    }

    /**
     * Informational only: like the other message-only dialogs below, it sets no listeners, so the
     * buttons behave as ConfirmDialogBuilder does by default.
     */
    public static void showEmailInUseDialog(Context context) {
        new ConfirmDialogBuilder(context)
                .withTitle(R.string.alert_sign_up_email_in_use_t)
                .withMessage(R.string.alert_sign_up_email_in_use_m)
                .build().show();
    }

    public static void showFeatureUnavailableDialog(Context context) {
        new ConfirmDialogBuilder(context)
                .withMessage(R.string.feature_unavailable)
                .build().show();
    }

    public static void showOnlineRequiredDialog(Context context) {
        new ConfirmDialogBuilder(context)
                .withMessage(R.string.alert_online_required_m)
                .build().show();
    }

    /**
     * Schedule times are formatted from calendar values and the requested ones from TimeOfDay. The
     * format arguments go in the order requested start, requested end, schedule name, schedule
     * start, schedule end, and the string resource placeholders must match that order.
     */
    public static void showScheduleOverlapDialog(Context context, Schedule schedule,
                                                 TimeOfDay requestedFrom, TimeOfDay requestedTo) {
        final String scheduleFrom = UiUtils.formatCalendar(schedule.getStartTime());
        final String scheduleTo = UiUtils.formatCalendar(schedule.getEndTime());
        final String requestedFromString = UiUtils.formatTimeOfDay(requestedFrom);
        final String requestedToString = UiUtils.formatTimeOfDay(requestedTo);
        new ConfirmDialogBuilder(context)
                .withTitle(R.string.alert_schedule_overlap_t)
                .withMessage(context.getString(R.string.alert_schedule_overlap_m_format,
                        requestedFromString, requestedToString,
                        schedule.getName(), scheduleFrom, scheduleTo))
                .build().show();
    }

    public static void showAlarmOverlapDialog(Context context, List<Light2> zones, Alarm alarm) {
        // Names of the zones whose ids the alarm lists, joined by UiUtils; the message takes the
        // time first, then these names.
        final String zoneName = UiUtils.joinRoomNames(zones, alarm.getZoneIds());
        final String timeString = UiUtils.formatCalendar(alarm.getTime());
        new ConfirmDialogBuilder(context)
                .withTitle(R.string.alert_alarm_overlap_t)
                .withMessage(context.getString(R.string.alert_alarm_overlap_m_format, timeString, zoneName)).build().show();
    }

    /**
     * The positive button runs the caller's listener, which handles saving; the negative button
     * finishes the activity without it.
     */
    public static void showSaveChangesDialog(final Activity activity, View.OnClickListener listener) {
        new ConfirmDialogBuilder(activity)
                .withMessage(R.string.dialog_ask_save)
                .withPositiveText(R.string.dialog_yes)
                .withNegativeText(R.string.dialog_no)
                .withPositiveListener(listener)
                .withNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                }).build().show();
    }

    public static void showEmailDialog(Context context) {
        new ConfirmDialogBuilder(context)
                .withTitle(R.string.alert_email_t)
                .withMessage(R.string.alert_email_m)
                .build().show();
    }

    public static void showPasswordsMismatchDialog(Context context) {
        new ConfirmDialogBuilder(context)
                .withTitle(R.string.alert_sign_up_passwords_match_t)
                .withMessage(R.string.alert_sign_up_passwords_match_m)
                .build().show();
    }

    public static void showPasswordSecurityDialog(Context context) {
        new ConfirmDialogBuilder(context)
                .withTitle(R.string.alert_password_security_t)
                .withMessage(R.string.alert_password_security_m)
                .build().show();
    }
}
