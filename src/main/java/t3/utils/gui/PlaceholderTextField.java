/*
 * Text input wrapped in a Composite that shows a gray placeholder while the user has entered
 * nothing. userText is empty exactly while the placeholder is shown, so getUserText never returns
 * the placeholder. A modify listener mirrors typed text into userText and tells
 * TextChangeListeners when the text differs from what they last heard. Focus, traverse and key
 * listeners, plus focus calls, are redirected to the inner Text widget.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.TextDropListener;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

public class PlaceholderTextField extends Composite
{
	// - fields -
	
	private final Color textColor;
	/**
	 * Gray used for the placeholder. Black, in textColor, is used for user text.
	 */
	private final Color placeholderColor;
	
	/**
	 * TextChangeListeners, called in the order they were added.
	 */
	private final List changeListeners;
	
	private final String placeholder;
	/**
	 * Text last reported to change listeners. While the placeholder shows it holds "", so
	 * placeholder and empty user text look the same to listeners.
	 */
	private Optional notifiedText;
	
	final Text textWidget;
	/**
	 * Empty means the placeholder is currently displayed.
	 */
	private Optional userText;
	
	// - constructors -
	
	public PlaceholderTextField(Composite parent, String placeholder)
	{
		this(parent, placeholder, SWT.BORDER);
	}
	
	public PlaceholderTextField(Composite parent, String placeholder, int style)
	{
		super(parent, SWT.NONE);
		
		super.setLayout(LayoutBuilder.fillDefaults().create());
		
		textColor=ColorFactory.rgb(0, 0, 0);
		placeholderColor=ColorFactory.rgb(128, 128, 128);
		changeListeners=new ArrayList();
		
		notifiedText=Optional.empty();
		userText=Optional.empty();
		
		// Null throws NullPointerException. The placeholder is stored trimmed.
		this.placeholder=Objects.requireNonNull(placeholder).trim();
		
		textWidget=new Text(this, style);
		
		textWidget.setLayoutData(GridDataFactory2.fillDefaults().grab(true, true).create());
		
		// Runs before the modify listener is added, so the initial placeholder fires no change
		// event.
		applyUserText(Optional.empty());
		
		// add placeholder focus control
		textWidget.addFocusListener(new PlaceholderFocusListener(this));
		
		// add listener to fire event
		textWidget.addModifyListener(ev -> {
			// While the placeholder shows, userText stays empty, so the placeholder string is
			// never taken as user input.
			if(getUserText().isPresent()) userText=Optional.of(textWidget.getText());
			
			// Suppresses repeat notifications. For example, with the placeholder shown,
			// notifiedText is "". Focusing then sets the text to "", which compares equal and
			// fires nothing.
			if(!getUserText().equals(notifiedText)) {
				
				if(!getUserText().isPresent()) {
					notifiedText=Optional.of("");
				}
				else notifiedText=getUserText();
				
				changeListeners.forEach((Consumer<TextChangeListener>) l -> l.textChanged());
			}
		});
		
		// redirect focus events to inner text widget
		super.addFocusListener(new FocusRedirectAdapter(this));
		
		// reset after ESC key pressed
		textWidget.addTraverseListener(tevent -> {
			// Escape discards the user text and shows the placeholder again.
			if(tevent.character==SWT.ESC) reset();
		});
	}
	
	// - apply user's text and filter out placeholder -
	
	final void applyUserText(Optional maybeUserText)
	{
		// userText must be set before setText. setText fires the modify listener, which reads
		// userText. If the order were swapped, a reset would store the placeholder as user text.
		this.userText=maybeUserText;
		
		if(!maybeUserText.isPresent()) {
			// show placeholder text
			textWidget.setForeground(placeholderColor);
			textWidget.setText(placeholder);
		}
		else {
			// show user text
			textWidget.setForeground(textColor);
			textWidget.setText((String)maybeUserText.get());
		}
	}
	
	public void reset()
	{
		applyUserText(Optional.empty());
	}
	
	// - accessors -
	
	/**
	 * Retrieves the <code>Text</code> instance inside this composite.
	 */
	public Text getTextWidget()
	{
		return textWidget;
	}
	
	/**
	 * Returns an empty Optional while the placeholder shows, never the placeholder string.
	 */
	public Optional getUserText()
	{
		return userText;
	}
	
	/**
	 * Optional.of throws NullPointerException for null. An empty string shows as empty user text,
	 * not as the placeholder.
	 */
	public void setText(String newText)
	{
		applyUserText(Optional.of(newText));
	}
	
	public String getToolTipText()
	{
		return textWidget.getToolTipText();
	}
	
	public void setToolTipText(String newText)
	{
		textWidget.setToolTipText(newText);
	}
	
	// - listeners -
	
	public void addChangeListener(TextChangeListener l)
	{
		changeListeners.add(l);
	}
	
	public void removeChangeListener(TextChangeListener l)
	{
		changeListeners.remove(l);
	}
	
	public void addKeyListener(KeyListener l)
	{
		textWidget.addKeyListener(l);
	}
	
	public void removeKeyListener(KeyListener l)
	{
		textWidget.removeKeyListener(l);
	}
	
	/**
	 * Redirects the focus events to the inner {@code Text} widget
	 * and doesn't actually set to this {@code PlaceholderTextField}.
	 */
	@Override
	public boolean isFocusControl()
	{
		return textWidget.isFocusControl();
	}
	
	/**
	 * Redirects the focus events to the inner {@code Text} widget
	 * and doesn't actually set to this {@code PlaceholderTextField}.
	 */
	@Override
	public boolean setFocus()
	{
		return textWidget.setFocus();
	}
	
	public boolean forceFocus()
	{
		return textWidget.forceFocus();
	}
	
	/**
	 * Focus listeners go to the inner widget, so they see the same focus events that drive the
	 * placeholder.
	 */
	@Override
	public void addFocusListener(FocusListener l)
	{
		textWidget.addFocusListener(l);
	}
	
	@Override
	public void addTraverseListener(TraverseListener l)
	{
		textWidget.addTraverseListener(l);
	}
	
	public void removeFocusListener(FocusListener l)
	{
		textWidget.removeFocusListener(l);
	}
	
	public void removeTraverseListener(TraverseListener l)
	{
		textWidget.removeTraverseListener(l);
	}
	
	/**
	 * Set enabled/disabled status to both this field and the components inside.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// Both levels are set, so the inner widget matches the composite's state.
		super.setEnabled(enabled);
		textWidget.setEnabled(enabled);
	}
	
	public void enableTextDrop(Consumer textImporter)
	{
		// 19 = Default|Move|Copy
		DropTarget dt=new DropTarget(textWidget, 19);
		dt.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dt.addDropListener(new TextDropListener(textWidget, textImporter));
	}
}
