package com.jalvalix.stackandroidapp.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.TimeOfDay;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.ZoneAdapter;
import com.jalvalix.stackandroidapp.intro.IntroActivity;
import com.jalvalix.stackandroidapp.widget.StackWidgetSiteLoopProvider;
import com.jalvalix.stackandroidapp.widget.StackWidgetSitePanelsProvider;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for the screens: navigation to the intro, widgets refresh, form checks, icons,
 * time and duration texts, view fades, grids and the drawer blur.
 */
public class UiUtils {

    /**
     * Zone type keywords, matched against the lower-cased type name, and the icon each gives.
     * The first match wins; a type matching none gets the default icon of its kind.
     */
    private static final String[] RESIDENTIAL_KEYWORDS = {
            "bed", "kitchen", "living", "family", "bath", "dining", "office", "garage"
    };
    private static final int[] RESIDENTIAL_ICONS = {
            R.drawable.room_bedroom, R.drawable.room_kitchen, R.drawable.room_living,
            R.drawable.room_living, R.drawable.room_bathroom, R.drawable.room_dining,
            R.drawable.room_office, R.drawable.room_garage
    };
    private static final String[] COMMERCIAL_KEYWORDS = {
            "conference", "meeting", "lobby", "reception", "office", "warehouse", "storage", "break"
    };
    private static final int[] COMMERCIAL_ICONS = {
            R.drawable.room_conference, R.drawable.room_conference, R.drawable.room_lobby,
            R.drawable.room_lobby, R.drawable.room_office, R.drawable.room_warehouse,
            R.drawable.room_warehouse, R.drawable.room_kitchen
    };

    /**
     * Opens the intro (sign-in) screen as the only screen of a new task and finishes the caller,
     * whose data is gone once the account is.
     */
    public static void startIntro(Activity activity) {
        Intent intent = new Intent(activity, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Asks both widget providers to redraw every widget they have placed.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Class<?>[] providers = {StackWidgetSiteLoopProvider.class, StackWidgetSitePanelsProvider.class};
        for (Class<?> provider : providers) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids != null && ids.length > 0) {
                Intent intent = new Intent(context, provider);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Adds the status bar height to the view's top padding, for views drawn under a translucent
     * status bar.
     */
    public static void applyStatusBarPadding(Activity activity, View view) {
        int height = getStatusBarHeight(activity);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Returns true when any of the fields is empty, after telling the user to fill them all in.
     */
    public static boolean reportEmptyField(Context context, List<EditText> editTexts) {
        for (EditText editText : editTexts) {
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                editText.requestFocus();
                new ConfirmDialogBuilder(context)
                        .withTitle(R.string.alert_empty_fields_t)
                        .withMessage(R.string.alert_empty_fields_m)
                        .build().show();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any of the fields is empty, after telling the user which one: the name at
     * the same position in names.
     */
    public static boolean checkEmptyFields(Context context, List<EditText> editTexts, List<String> names) {
        for (int i = 0; i < editTexts.size(); i++) {
            EditText editText = editTexts.get(i);
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                editText.requestFocus();
                new ConfirmDialogBuilder(context)
                        .withTitle(R.string.alert_empty_fields_t)
                        .withMessage(context.getString(R.string.alert_empty_field_m_format, names.get(i)))
                        .build().show();
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getPermissionLabel(User.AccessLevel accessLevel) {
        return accessLevel == User.AccessLevel.ADMIN ? R.string.permission_admin : R.string.permission_user;
    }

    /**
     * Text for a set of rooms: "All rooms" when every zone is in it, the room's name for one, the
     * count for several and "No rooms" for none.
     */
    public static String describeRooms(List<Light2> zones, List<String> zoneIds) {
        Context context = JalvaLixApplication.getAppContext();
        List<String> names = findRoomNames(zones, zoneIds);
        if (names.isEmpty()) {
            return context.getString(R.string.rooms_none);
        } else if (names.size() == zones.size() && zones.size() > 1) {
            return context.getString(R.string.rooms_all);
        } else if (names.size() == 1) {
            return names.get(0);
        }
        return context.getString(R.string.rooms_count_format, names.size());
    }

    /**
     * Comma-joined names of the zones whose ids are given, in the order of zones.
     */
    public static String joinRoomNames(List<Light2> zones, List<String> zoneIds) {
        return TextUtils.join(", ", findRoomNames(zones, zoneIds));
    }

    private static List<String> findRoomNames(List<Light2> zones, List<String> zoneIds) {
        List<String> names = new ArrayList<>();
        if (zones != null && zoneIds != null) {
            for (Light2 zone : zones) {
                if (zoneIds.contains(zone.getId())) {
                    names.add(zone.getName());
                }
            }
        }
        return names;
    }

    /**
     * Title for one hub of the site: "Hub" when it is the only one, "Hub n" by its place in the
     * list, "Unknown hub" when it is not in the list.
     */
    public static String unknownHubMessage(List<Hub2> hubs, Hub2 hub, Context context) {
        int index = -1;
        if (hubs != null && hub != null) {
            for (int i = 0; i < hubs.size(); i++) {
                if (hubs.get(i).getId().equals(hub.getId())) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            return context.getString(R.string.hub_title_unknown);
        } else if (hubs.size() == 1) {
            return context.getString(R.string.hub_title);
        }
        return context.getString(R.string.hub_title_format, index + 1);
    }

    /**
     * Fades the view in (to full opacity) or out (to transparent).
     */
    public static void fadeView(View view, boolean in) {
        view.animate().cancel();
        view.animate()
                .alpha(in ? 1f : 0f)
                .setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    public static void tintProgress(ProgressBar progressBar, int colorRes) {
        int color = ContextCompat.getColor(progressBar.getContext(), colorRes);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Enables or disables the view and every view inside it.
     */
    public static void setEnabledRecursive(boolean enabled, View view) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(enabled, group.getChildAt(i));
            }
        }
    }

    /**
     * Lays the room tiles out in a grid of R.integer.home_zone_span columns.
     */
    public static void setupZoneGrid(RecyclerView recyclerView, ZoneAdapter adapter) {
        Context context = recyclerView.getContext();
        int span = context.getResources().getInteger(R.integer.home_zone_span);
        recyclerView.setLayoutManager(new GridLayoutManager(context, span));
    }

    /**
     * Lays the devices out in a grid of R.integer.zone_devices_span columns; callers read the
     * GridLayoutManager back to set their span lookup.
     */
    public static void setupDeviceGrid(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        int span = context.getResources().getInteger(R.integer.zone_devices_span);
        recyclerView.setLayoutManager(new GridLayoutManager(context, span));
    }

    public static int getRoomIcon(Light2 zone, boolean commercial) {
        return findIcon(zone.getType(), commercial);
    }

    /**
     * The room's icon in the sleeping look: tinted with the sleep colour.
     */
    public static Drawable getSleepingRoomDrawable(Context context, Light2 zone, boolean commercial) {
        Drawable drawable = ContextCompat.getDrawable(context, getRoomIcon(zone, commercial)).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.sleepDarkBlue), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static int getZoneIcon(Site2.SiteOptions.ZoneType zoneType) {
        return findIcon(zoneType.getName(), zoneType.isCommercial());
    }

    private static int findIcon(String type, boolean commercial) {
        String[] keywords = commercial ? COMMERCIAL_KEYWORDS : RESIDENTIAL_KEYWORDS;
        int[] icons = commercial ? COMMERCIAL_ICONS : RESIDENTIAL_ICONS;
        if (type != null) {
            String name = type.toLowerCase(Locale.US);
            for (int i = 0; i < keywords.length; i++) {
                if (name.contains(keywords[i])) {
                    return icons[i];
                }
            }
        }
        return commercial ? R.drawable.room_commercial : R.drawable.room_other;
    }

    /**
     * Clock text in 12-hour form with a lower-case marker, e.g. "7:05 am".
     */
    public static String formatClock(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return lowercaseMeridiem(new SimpleDateFormat("h:mm a", Locale.getDefault()).format(calendar.getTime()));
    }

    public static String formatTimeOfDay(TimeOfDay time) {
        return formatClock(time.getHour(), time.getMinute());
    }

    public static String formatCalendar(TimeOfDay time) {
        return formatTimeOfDay(time);
    }

    /**
     * Duration text of its non-zero parts, e.g. "1 hr 30 min" or "45 sec"; zero gives "0 min".
     */
    public static String formatDuration(Context context, TimeUnit unit, long duration) {
        long totalSeconds = unit.toSeconds(duration);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        List<String> parts = new ArrayList<>();
        if (hours > 0) {
            parts.add(context.getString(R.string.duration_hours_format, hours));
        }
        if (minutes > 0) {
            parts.add(context.getString(R.string.duration_minutes_format, minutes));
        }
        if (seconds > 0) {
            parts.add(context.getString(R.string.duration_seconds_format, seconds));
        }
        if (parts.isEmpty()) {
            parts.add(context.getString(R.string.duration_minutes_format, 0L));
        }
        return TextUtils.join(" ", parts);
    }

    /**
     * Writes the AM/PM markers of the text in lower case, e.g. "7:05 PM" gives "7:05 pm".
     */
    public static String lowercaseMeridiem(String text) {
        for (String marker : DateFormatSymbols.getInstance().getAmPmStrings()) {
            text = text.replace(marker, marker.toLowerCase());
        }
        return text;
    }

    /**
     * Returns a blurred copy of the bitmap (a box blur of the given radius, run three times,
     * which comes close to a gaussian blur).
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[width * height];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from source into target. Edge pixels
     * are repeated past the border.
     */
    private static void boxBlur(int[] source, int[] target, int width, int height, int radius,
                                boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = source[index(line, clamp(i, length), width, horizontal)];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int i = 0; i < length; i++) {
                target[index(line, i, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = source[index(line, clamp(i - radius, length), width, horizontal)];
                int in = source[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int position, int width, boolean horizontal) {
        return horizontal ? line * width + position : position * width + line;
    }

    private static int clamp(int value, int length) {
        return value < 0 ? 0 : (value >= length ? length - 1 : value);
    }

    /**
     * Draws the view over the background at 1/downscale of its size. The given bitmap is reused
     * when it still has that size; otherwise a new one is made.
     */
    public static Bitmap captureViewBitmap(Bitmap reuse, View view, int downscale, ColorDrawable background) {
        int width = Math.max(1, view.getWidth() / downscale);
        int height = Math.max(1, view.getHeight() / downscale);
        Bitmap bitmap = reuse;
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        background.setBounds(0, 0, width, height);
        background.draw(canvas);
        canvas.scale(1f / downscale, 1f / downscale);
        view.draw(canvas);
        return bitmap;
    }
}
