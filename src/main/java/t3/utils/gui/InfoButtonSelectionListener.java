/*
 * Handles presses of the info button of an InfoButtonBar. It reads the bar's infoText at click
 * time, so later setInfoText calls take effect.
 */
package t3.utils.gui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

class InfoButtonSelectionListener extends SelectionAdapter
{
	final ToolBar toolBar;
	final InfoButtonBar owner;
	
	InfoButtonSelectionListener(InfoButtonBar owner, ToolBar toolBar)
	{
		super();
		
		this.owner=owner;
		this.toolBar=toolBar;
	}
	
	@Override
	public void widgetSelected(SelectionEvent sevent)
	{
		// If the text is null, empty or only whitespace, nothing happens. Otherwise a 400 by 200
		// popup anchored to the toolbar is shown and focused.
		if(!StringUtils.isBlank(owner.infoText)) {
			Shell infoWin=Popups.createInfoPopup(owner.getShell(), owner.infoText, 400, 200, toolBar);
			infoWin.setVisible(true);
			infoWin.setFocus();
		}
	}
}
