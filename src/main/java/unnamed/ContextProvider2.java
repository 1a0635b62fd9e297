/*
 * Supplies a new SettingsStore on each get call, built from the held application context, the
 * module's storage key and the module's registered EventPublisher component.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider2 implements Provider2 {

    public final AppModule owner;
    public final Context context;

    public ContextProvider2(AppModule module, Context appContext) {
        owner = module;
        context = appContext;
    }

    @Override
    public Object get() {
        final AppModule module = owner;
        final Context context = this.context;
        return new SettingsStore(context, module.storageKey(), module.components.get(EventPublisher.class));
    }
}
