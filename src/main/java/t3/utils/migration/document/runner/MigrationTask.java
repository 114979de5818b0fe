package t3.utils.migration.document.runner;

import java.util.concurrent.atomic.AtomicBoolean;

import t3.utils.docs.loading.events.LoadListener;
import t3.utils.docs.loading.events.LoadTask;

/**
 * The task of one MigrationRunner: the first of loaded, failed and cancel ends it and is the one
 * its listener hears of.
 */
public class MigrationTask implements LoadTask {

    private final LoadListener listener;

    private final AtomicBoolean ended = new AtomicBoolean();

    public MigrationTask(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        if(end())
            listener.onCancelled(this);
    }

    boolean isEnded() {
        return ended.get();
    }

    void loaded() {
        if(end())
            listener.onLoaded(this);
    }

    void failed(Throwable e) {
        if(end())
            listener.onFailed(this, e);
    }

    private boolean end() {
        return ended.compareAndSet(false, true);
    }
}
