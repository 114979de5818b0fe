package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.querytree.DatasetJoin;

class SelectDatasetListener extends SelectionAdapter {
    final DatasetSchemaEditor controller;

    SelectDatasetListener(DatasetSchemaEditor controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // If no join is selected, the root's context is used. With neither, the click does
        // nothing.
        DatasetJoin table = controller.datasetTree.selectedRelation();

        if (table == null && controller.configuration.hasRoot()) {
            table = controller.configuration.getRoot().getContext();
        }

        if (table != null) {
            controller.addOneToOne(table);
        }
    }
}
