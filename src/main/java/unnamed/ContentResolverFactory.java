/*
 * Dependency-injection factory for the ContentResolver. Each get looks up the Application from the
 * DiConstructor and returns its resolver through Objects.requireNonNull; the shared INSTANCE holds
 * no state.
 */
package unnamed;

import android.app.Application;
import android.content.ContentResolver;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.util.Objects;

public final class ContentResolverFactory implements ClassFactory<ContentResolver> {

    public static final ContentResolverFactory INSTANCE = new ContentResolverFactory();

    @Override
    public ContentResolver get(DiConstructor diConstructor) {
        return Objects.requireNonNull(diConstructor.get(Application.class).getContentResolver());
    }
}
