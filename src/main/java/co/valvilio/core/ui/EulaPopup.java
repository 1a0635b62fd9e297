package co.valvilio.core.ui;

import android.app.Activity;

import co.valvilio.core.async.ICallback;

public interface EulaPopup {
    void show(ICallback<Boolean> callback);

    void setActivity(Activity activity);
}
