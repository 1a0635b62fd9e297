/*
 * Runnable that first attaches a SourceListener to its instruction's source, then calls
 * updateCells on that source with the instruction; the cast requires the source to be an
 * AbstractInstructionSource.
 */
package unnamed;

import androidx.annotation.NonNull;

public class TaskRunnable implements Runnable {
    @NonNull
    public final MeasurementInstruction task;

    public TaskRunnable(@NonNull MeasurementInstruction mExecutor) {
        this.task = mExecutor;
    }

    @Override
    public void run() {
        Thread.currentThread().getName();
        String name = task.name;
        task.source.getType();
        ((AbstractInstructionSource) task.source).setListener(new SourceListener(task.source));
        task.source.updateCells(task);
    }
}
