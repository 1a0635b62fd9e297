/*
 * Exposes one shared factory instance. On each get call it builds a new
 * RetainedAdPresenterRepository backed by its own empty HashMap and ignores the DiConstructor it
 * receives.
 */
package unnamed;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.rewarded.repository.RetainedAdPresenterRepository;

import java.util.HashMap;

public final class RetainedAdPresenterFactory implements ClassFactory<RetainedAdPresenterRepository> {

    public static final RetainedAdPresenterFactory INSTANCE = new RetainedAdPresenterFactory();

    @Override
    public final RetainedAdPresenterRepository get(DiConstructor diConstructor) {
        return new RetainedAdPresenterRepository(new HashMap<>());
    }
}
