/* Stand-in for Google Mobile Ads (an AAR): no ad is ever loaded; a load reports "no fill". */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
