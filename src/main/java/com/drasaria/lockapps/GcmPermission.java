package com.drasaria.lockapps;

public final class GcmPermission {

    public static final class Constants {
        // actual permission
    	public static final String c2dMessage = "com.drasaria.lockapps.permission.C2D_MESSAGE";
    }
}
