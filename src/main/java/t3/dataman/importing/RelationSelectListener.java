/*
 * On selection, asks the editor to remove the dataset pair currently selected in the dataset tree.
 * With no selection nothing changes.
 */
package t3.dataman.importing;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.TableRef;

class RelationSelectListener extends SelectionAdapter {
    final DatasetSchemaEditor controller;

    RelationSelectListener(DatasetSchemaEditor controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The pair gives the join and the table reference that removeDataset receives.
        Pair<DatasetJoin, TableRef> selected = controller.datasetTree.selectedPair();

        if (selected == null) {
            return;
        }

        controller.removeDataset(selected.getFirst(), selected.getSecond());
    }
}
