/* Stand-in for Google's consent library (not served): no consent server can be reached, so an update request fails and the stored status stays. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
