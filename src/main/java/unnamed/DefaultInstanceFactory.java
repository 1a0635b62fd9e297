/*
 * Shared dependency-injection factory that ignores the container argument and returns a new
 * DefaultInstance on every get call.
 */
package unnamed;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class DefaultInstanceFactory implements ClassFactory<Object> {

    public static final DefaultInstanceFactory INSTANCE = new DefaultInstanceFactory();

    @Override
    public Object get(DiConstructor diConstructor) {
        return new DefaultInstance();
    }
}
