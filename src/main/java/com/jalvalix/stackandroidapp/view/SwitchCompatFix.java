/*
 * A SwitchCompat that can change its checked state without the thumb sliding. Both setters call
 * setChecked and then reflectively call SwitchCompat's private cancelPositionAnimator and
 * setThumbPosition to jump the thumb to its end. The two methods are looked up once per instance
 * in the constructors. If either lookup fails, the setters act like plain setChecked, and
 * setCheckedDontAnimateFirst skips the animation only on its first call.
 */
package com.jalvalix.stackandroidapp.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SwitchCompatFix extends SwitchCompat {
    private Method thumbResetMethod = null;
    private Method thumbPositionMethod = null;
    /**
     * True until the first call of setCheckedDontAnimateFirst; plain setChecked and
     * setCheckedDontAnimate leave it unchanged.
     */
    private boolean animateFirst = true;

    public SwitchCompatFix(Context context) {
        super(context);
        cacheMethods();
    }

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);
        cacheMethods();
    }

    public SwitchCompatFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cacheMethods();
    }

    /**
     * If the first lookup throws, both fields stay null; if the second throws, thumbPositionMethod
     * stays null. Either way the null checks in the setters skip the reflective calls.
     */
    private void cacheMethods() {
        try {
            thumbResetMethod = SwitchCompat.class.getDeclaredMethod("cancelPositionAnimator");
            thumbPositionMethod = SwitchCompat.class.getDeclaredMethod("setThumbPosition",
                    float.class);

            thumbResetMethod.setAccessible(true);
            thumbPositionMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the checked state of this switch, but prevent it from animating the first time we set it.
     */
    public void setCheckedDontAnimateFirst(boolean checked) {
        // setChecked may start the slide animation; the reflective calls that follow cancel it and
        // set the thumb to 1.0 when checked or 0.0 when not.
        super.setChecked(checked);
        if (animateFirst) {
            boolean isChecked = isChecked();
            try {
                if (thumbResetMethod != null && thumbPositionMethod != null) {
                    thumbResetMethod.invoke(this);
                    thumbPositionMethod.invoke(this, isChecked ? 1.0f : 0.0f);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Cleared on every call, including the first, so later calls animate normally.
        animateFirst = false;
    }

    /**
     * Set the checked state of this switch, but prevent it from animating
     */
    public void setCheckedDontAnimate(boolean checked) {
        // Same jump as the first-call variant, but applied on every call.
        super.setChecked(checked);
        boolean isChecked = isChecked();
        try {
            if (thumbResetMethod != null && thumbPositionMethod != null) {
                thumbResetMethod.invoke(this);
                thumbPositionMethod.invoke(this, isChecked ? 1.0f : 0.0f);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
