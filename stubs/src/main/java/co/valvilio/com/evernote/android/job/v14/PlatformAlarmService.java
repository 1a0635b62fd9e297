/* Stand-in for android-job's PlatformAlarmService (an AAR, not served): the service that the alarm receiver starts for a job id. No job library runs here, so it ends at once. */
package co.valvilio.com.evernote.android.job.v14;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class PlatformAlarmService extends IntentService {
    static final String EXTRA_JOB_ID = "EXTRA_JOB_ID";

    public PlatformAlarmService() {
        super("PlatformAlarmService");
    }

    static Intent createIntent(Context context, int jobId) {
        return new Intent(context, PlatformAlarmService.class).putExtra(EXTRA_JOB_ID, jobId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
