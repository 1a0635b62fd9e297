/*
 * Tracks objects through phantom references on one queue, each mapped to a cleanup Runnable, and
 * hands this instance to a RunnableQueueWorker on a thread started by the constructor.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.memory.LeakProtection;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

public final class ReferenceLeakProtection implements LeakProtection
{
    @NonNull
    public final ReferenceQueue<Object> referenceQueue;
    @NonNull
    public final Map<CleanupReference, Runnable> cleanupTasks;
    
    public ReferenceLeakProtection() {
        this.referenceQueue = new ReferenceQueue<Object>();
        this.cleanupTasks = new HashMap<CleanupReference, Runnable>();
        new Thread(new RunnableQueueWorker(this)).start();
    }
    
    @Override
    public final synchronized void listenToObject(@NonNull final Object o, @NonNull final Runnable runnable) {
        final CleanupReference cleanupReference = new CleanupReference(o, this.referenceQueue, (byte)0);
        this.cleanupTasks.put(cleanupReference, runnable);
    }
    
    public static final class CleanupReference<T> extends PhantomReference<T>
    {
        public boolean done;
        
        public CleanupReference(final Object o, final ReferenceQueue q, final byte b) {
            super((T)o, q);
        }
    }
}
