/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.welviria;

public final class GcmConstants { 
    /** 
     * The C2DM permission. 
     */ 
    public static final String C2D_MESSAGE = "com.welviria.permission.C2D_MESSAGE"; 
}
