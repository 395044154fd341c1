/*
 * Callbacks that ask whether a mode change is allowed and request adding a zone.
 */
package com.jalvalix.stackandroidapp.zone;

interface ModeChangeListener {

    boolean isModeChangeAllowed();

    void onAddZone();
}
