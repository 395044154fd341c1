package com.jalvalix.stackandroidapp.home;

import com.jalvalix.model.Light2;

/**
 * HomePanelListener checks isSleeping before isHome, so sleep overrides the home/away choice.
 */
public interface HomeModeState {

    enum HomeMode {
        NONE,
        HOME,
        AWAY
    }

    enum SleepMode {
        NONE,
        SLEEP,
        AWAKE
    }

    /*
    ** @return whether we are sleeping
     */
    boolean isSleeping();

    /*
    ** @return whether we are in home mode
     */
    boolean isHome();

    boolean isZoneCooled(Light2 zone);
}
