/* Stand-in for android-job's copy of the support library's WakefulBroadcastReceiver (an AAR): the base receiver its alarm receiver extends. */
package co.valvilio.com.evernote.android.job.util.support;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
