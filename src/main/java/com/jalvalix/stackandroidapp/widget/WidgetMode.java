package com.jalvalix.stackandroidapp.widget;

/**
 * This defines the modes of interest for a widget.
 *
 */
enum WidgetMode {

    /**
     * The order of these values is stored in the database as ordinals, so new values go at the
     * end. N_A maps to the action that shows the "no zones" toast.
     */
    N_A,
    HOME,
    AWAY,
    SLEEP
}
