/*
 * Stand-in for Google Play services' Api (common API): names a service a client uses.
 */
package com.google.android.gms.common.api;

public final class Api {
}
