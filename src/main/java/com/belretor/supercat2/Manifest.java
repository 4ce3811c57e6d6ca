/*
 * Holds the app's custom permission name as a string constant.
 */
package com.belretor.supercat2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belretor.supercat2.permission.C2D_MESSAGE";
    }
}
