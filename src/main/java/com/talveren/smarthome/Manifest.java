/*
 * Declares one custom permission name as a string constant nested in a permission class.
 */
package com.talveren.smarthome;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.talveren.smarthome.permission.JPUSH_MESSAGE";
    }
}
