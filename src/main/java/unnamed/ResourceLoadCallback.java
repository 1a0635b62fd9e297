/*
 * Connects a resource loader to a request: a successful load stores the string in the shared
 * AtomicReference, and a failure reports an error naming the resource.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public class ResourceLoadCallback implements ResourceLoader.Callback {

    public final ResourceRequest owner;
    public final AtomicReference resultRef;
    public final String resourceName;

    public ResourceLoadCallback(ResourceRequest owner, AtomicReference ref, String resourceName) {
        this.owner = owner;
        resultRef = ref;
        this.resourceName = resourceName;
    }

    @Override
    public void onResourceLoaded(Object string, int i) {
        // The cast throws ClassCastException unless the loaded object is a String or null.
        resultRef.set((String) string);
    }

    @Override
    public void onResourceFailed(int i) {
        owner.reportError("Failed to load resource from '" + resourceName + "'");
    }
}
