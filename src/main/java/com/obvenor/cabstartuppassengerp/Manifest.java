/*
 * Gathers the app's permission name strings as constants under a nested permission class for code
 * to reference.
 */
package com.obvenor.cabstartuppassengerp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obvenor.cabstartuppassengerp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.obvenor.cabstartuppassengerp.permission.MAPS_RECEIVE";
    }
}
