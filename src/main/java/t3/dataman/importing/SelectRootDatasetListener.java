/*
 * Lets the user choose a root table and restarts the configuration from it. It needs an open
 * connection and asks for confirmation before replacing an existing root. When a metadata provider
 * exists it generates root fields, then it refreshes the editor.
 */
package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.sqlnosql.TableIdentifier;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.querytree.TableRef;

class SelectRootDatasetListener extends SelectionAdapter {
    final DatasetSchemaEditor controller;

    SelectRootDatasetListener(DatasetSchemaEditor controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (null == controller.getConnection()) {
            return;
        }

        if (controller.configuration.hasRoot()) {
            boolean ok = Dialogs.openConfirm(controller.getShell(),
                    "Replace root dataset",
                    "There is already one root dataset. Replacing it with another one will clear the current configuration.",
                    "Replace root dataset");

            if (!ok) {
                return;
            }
        }

        // Null means no table was picked. The configuration is still unchanged at that point,
        // because start only runs after a table is chosen.
        TableIdentifier id = controller.pickTableNamed("Select root dataset");

        if (id == null) {
            return;
        }

        TableRef rootDataset = new TableRef(id.getCatalog(), id.getSchema(), id.getTable());

        controller.configuration.start(rootDataset);

        if (controller.getMetadataProvider() != null) {
            UnitMapper.addRootFields(controller.getMetadataProvider(), controller.configuration);
        }

        controller.refreshAll();
    }
}
