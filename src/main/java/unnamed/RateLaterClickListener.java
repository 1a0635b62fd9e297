package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** Asks again after as many launches as the first time. */
public class RateLaterClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;

    public RateLaterClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.putLong("launch_count", 0).commit();
        dialog.dismiss();
    }
}
