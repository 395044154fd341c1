/*
 * Receives the sleep state each time the host sets it, with true meaning sleep.
 */
package com.jalvalix.stackandroidapp.zone;

public interface SleepModeListener {
    void onSleepModeChanged(boolean enabled);
}
