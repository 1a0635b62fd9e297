package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** Never asks again. */
public class NoThanksClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;

    public NoThanksClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("dontshowagain", true).commit();
        dialog.dismiss();
    }
}
