/* Stand-in for GPUImage's set-filter task (an AAR internal): on the GL thread it makes the given filter the drawn one. */
package unnamed;

public class SetFilterTask implements Runnable {
    private final GlPresenter presenter;
    private final GlRenderer filter;

    public SetFilterTask(GlPresenter presenter, GlRenderer filter) {
        this.presenter = presenter;
        this.filter = filter;
    }

    @Override
    public void run() {
        presenter.filter = filter;
        filter.init();
        filter.onOutputSizeChanged(presenter.outputWidth, presenter.outputHeight);
    }
}
