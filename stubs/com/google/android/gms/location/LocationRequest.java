/*
 * Stand-in for Google Play services' LocationRequest (location API): keeps how often and how
 * far apart locations are wanted.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mInterval = 3600000;
    private long mFastestInterval = 600000;
    private float mSmallestDisplacement;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }

    public float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
