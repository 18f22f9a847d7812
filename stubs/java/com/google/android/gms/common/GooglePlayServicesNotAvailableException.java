// Stand-in for Google Play services (common), not the real library.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
