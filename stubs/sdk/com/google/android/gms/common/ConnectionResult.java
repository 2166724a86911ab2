// Stand-in for a Play services connection result (passed to a failed-connection listener).
package com.google.android.gms.common;

public class ConnectionResult {
}
