/*
 * Supplies the current display size in dp; each call fetches the Application from the DI container
 * and passes it to UIUtils.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.util.UIUtils;

public final class DisplaySizeProvider implements AdSizeConfig.SizeSupplier {
    @NonNull
    public final DiConstructor diConstructor;

    public DisplaySizeProvider(@NonNull DiConstructor diConstructor) {
        this.diConstructor = diConstructor;
    }

    @Override
    public final Object get() {
        return UIUtils.getDisplaySizeInDp(this.diConstructor.get(Application.class));
    }
}
