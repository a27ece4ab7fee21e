/*
 * Holds the app's custom permission names as string constants, grouped under a nested permission
 * class.
 */
package com.dalnotor.trudon;


public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dalnotor.trudon.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dalnotor.trudon.permission.MAPS_RECEIVE";
    }

}
