/*
 * Dependency injection factory that builds a new AdUtilsHolder on each call, resolving its
 * DateFormatUtils and RandomUtils from the given DiConstructor. The shared INSTANCE holds no
 * state.
 */
package unnamed;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.video.utils.DateFormatUtils;
import com.smaato.sdk.video.utils.RandomUtils;

public final class UtilsClassFactory implements ClassFactory<AdUtilsHolder> {
    public static final UtilsClassFactory INSTANCE = new UtilsClassFactory();

    @Override
    public final AdUtilsHolder get(final DiConstructor constructor) {
        return new AdUtilsHolder(
                constructor.get(DateFormatUtils.class),
                constructor.get(RandomUtils.class));
    }
}
