/*
 * Holds the app's custom permission name as a constant that code can reference.
 */
package com.drasaria.lockapps;

public final class Manifest {

    public static final class permission {
        // actual permission
    	public static final String C2D_MESSAGE = "com.drasaria.lockapps.permission.C2D_MESSAGE";
    }
}
