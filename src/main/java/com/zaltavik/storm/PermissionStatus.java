package com.zaltavik.storm;

/**
 * Integer codes for a permission state; the values are fixed by these constants.
 */
public class PermissionStatus {
    //    Application error.
    public static final int ERROR = 0;
    //    Permission for service available.
    public static final int GRANTED = 1;
    //    Permission for service denied.
    public static final int DENIED = 2;
    //    User has not yet made a choice.
    public static final int UNDETERMINED = 3;
}
