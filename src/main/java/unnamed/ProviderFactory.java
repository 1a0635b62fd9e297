/*
 * Builds a ComponentProvider from the held module and component on each get call, then returns it
 * after passing it through the component's scope wrapper.
 */
package unnamed;

public final class ProviderFactory implements Provider2 {

    public final ComponentModule module;
    public final ComponentHolder component;

    public ProviderFactory(ComponentModule restModule, ComponentHolder restComponent) {

        module = restModule;
        component = restComponent;
    }

    @Override
    public Object get() {
        final ComponentModule module = this.module;
        final ComponentHolder component = this.component;
        return component.scope.wrap(new ComponentProvider(component, module));
    }
}
