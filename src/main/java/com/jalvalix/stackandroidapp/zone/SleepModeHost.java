/*
 * Reports whether sleep mode is on and adds or removes SleepModeListener instances; removal
 * returns whether the listener was found.
 */
package com.jalvalix.stackandroidapp.zone;

public interface SleepModeHost {
    boolean isSleepMode();

    void addSleepModeListener(SleepModeListener sleepModeListener);

    boolean removeSleepModeListener(SleepModeListener sleepModeListener);
}
