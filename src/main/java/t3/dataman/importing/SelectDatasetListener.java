/*
 * On selection, starts adding a one-to-one dataset to the join selected in the dataset tree. When
 * nothing is selected, it uses the root's join instead.
 */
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
        DatasetJoin join = controller.datasetTree.selectedRelation();

        if (join == null && controller.configuration.hasRoot()) {
            join = controller.configuration.getRoot().getContext();
        }

        // With no selection and no root there is no join, so nothing happens.
        if (join != null) {
            controller.addOneToOne(join);
        }
    }
}
