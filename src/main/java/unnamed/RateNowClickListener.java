package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/** Opens the store page and never asks again. */
public class RateNowClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final SharedPreferences.Editor editor;

    public RateNowClickListener(Context context, SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("dontshowagain", true).commit();
        HelpDialogs.openStore("google", context, context.getPackageName());
        dialog.dismiss();
    }
}
