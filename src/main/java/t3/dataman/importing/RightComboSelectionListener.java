/*
 * Writes a choice made in a child-column combo cell straight back into its condition row, passing
 * the combo's selection index to the owning editing support's setValue, which maps it to a column
 * name.
 */
package t3.dataman.importing;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RightComboSelectionListener extends SelectionAdapter {
    final Object rowItem;
    final CCombo combo;
    final RightColumnEditingSupport owner;

    RightComboSelectionListener(RightColumnEditingSupport owner, Object rowItem, CCombo combo) {
        this.owner = owner;
        this.rowItem = rowItem;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.setValue(rowItem, combo.getSelectionIndex());
    }
}
