package t3.utils.docs.loading.events;

/**
 * Told how a load of documents ended: exactly one of these is called per task, on the loading
 * thread or on the one that cancelled it.
 */
public interface LoadListener {

    void onLoaded(LoadTask task);

    void onCancelled(LoadTask task);

    void onFailed(LoadTask task, Throwable e);
}
