package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

/** Runs the startup task's queued commands in the default root shell. */
public class RootCommandRunner implements Runnable {
    public final ScreenStreamService.StartupTask task;

    public RootCommandRunner(ScreenStreamService.StartupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ScreenStreamService.StartupTask.runRootCommands(task, null);
    }
}
