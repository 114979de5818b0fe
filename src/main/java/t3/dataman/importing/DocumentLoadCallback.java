/*
 * Receives the outcome of a document load and defers each one through UiUtils.asyncExec to update
 * the preview panel of the shared editor. On success, each document of the source is converted to
 * text by a new DocumentRenderer. On cancel the panel is cleared, and on failure the exception
 * message is shown. Each branch turns off the panel's loading state first.
 */
package t3.dataman.importing;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.docs.DocumentRenderer;
import t3.utils.docs.loading.events.LoadListener;
import t3.utils.docs.loading.events.LoadTask;
import t3.utils.docs.loading.source.DocumentSource;
import t3.utils.ui.UiUtils;

/**
 * Shows the documents of a source in the preview panel
 * once loading has finished, was cancelled or failed.
 */
class DocumentLoadCallback implements LoadListener {
    final DatasetSchemaEditor controller;
    final DocumentSource source;

    DocumentLoadCallback(DatasetSchemaEditor controller, DocumentSource source) {
        this.controller = controller;
        this.source = source;
    }

    @Override
    public void onLoaded(LoadTask l) {
        UiUtils.asyncExec(() -> {
            DocumentRenderer parser = new DocumentRenderer();

            // The documents are read inside the deferred block, so they are read when it runs, not
            // when the event arrived.
            List list = source.getDocuments()
                    .stream()
                    .map(d -> parser.getConverter().convert(d).text)
                    .collect(Collectors.toList());

            // The panel may be disposed by the time the deferred block runs, and then no update is
            // made.
            if (!UiUtils.isDisposed(controller.previewPanel)) {
                controller.previewPanel.setLoading(false);
                controller.previewPanel.showDocuments(list);
            }
        });
    }

    @Override
    public void onCancelled(LoadTask l) {
        UiUtils.asyncExec(() -> {
            if (!UiUtils.isDisposed(controller.previewPanel)) {
                controller.previewPanel.setLoading(false);
                controller.previewPanel.clear();
            }
        });
    }

    @Override
    public void onFailed(LoadTask l, Throwable e) {
        UiUtils.asyncExec(() -> {
            if (!UiUtils.isDisposed(controller.previewPanel)) {
                controller.previewPanel.setLoading(false);
                // Throwable.getMessage can return null when the exception has no message.
                controller.previewPanel.setErrorMessage(e.getMessage());
            }
        });
    }
}
