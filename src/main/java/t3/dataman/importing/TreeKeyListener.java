/*
 * Watches key presses on the dataset tree; on Delete it asks the owner panel for the selected join
 * and dataset pair and hands both halves to the panel's remove handler.
 */
package t3.dataman.importing;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.TableRef;

/**
 * The Delete key removes the selected dataset, as the menu's "Remove dataset" does.
 */
class TreeKeyListener extends KeyAdapter {

	final RelationTreePanel owner;

	TreeKeyListener(RelationTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.DEL) {
			Pair<DatasetJoin, TableRef> selected = owner.selectedPair();
			// With nothing selected, the key press is ignored.
			if (selected != null) {
				owner.onRemoveDataset.accept(selected.getFirst(), selected.getSecond());
			}
		}
	}

}
