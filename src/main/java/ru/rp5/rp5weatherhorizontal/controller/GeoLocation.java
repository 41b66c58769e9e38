package ru.rp5.rp5weatherhorizontal.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.PermissionChecker;

public class GeoLocation {

    /**
     * Returns the passive provider's last known fix, or null when neither fine nor coarse location
     * permission is granted or no fix is cached.
     */
    public static Location locate(Context context, Activity activity) {

        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location loc = null;
        boolean permissionAgreed = true;

        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionAgreed = false;
        }

        // Without permission the call may throw; the exception is swallowed so that the method
        // returns null.
        try {
            loc = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException se) {

        }

        if (loc == null || !permissionAgreed) return null;

        return loc;
    }
}
