package t3.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.Utils;

/**
 * A read-only combo of objects, each shown by the label the label function gives it. The
 * selection listener hears the user's choices and setSelection, not select.
 */
public class OptionCombo<T> extends Composite
{
	private final Combo combo;
	private final Function<T, String> labels;
	private List<T> options;
	private Consumer<T> selectionListener=Utils.emptyConsumer();
	
	public OptionCombo(Composite parent, List<T> options, Function<T, String> labels)
	{
		this(parent, options, null, labels);
	}
	
	public OptionCombo(Composite parent, List<T> options, T selected, Function<T, String> labels)
	{
		super(parent, SWT.NONE);
		super.setLayout(new FillLayout());
		this.labels=labels;
		combo=new Combo(this, SWT.READ_ONLY|SWT.DROP_DOWN);
		combo.addListener(SWT.Selection, e -> selectionListener.accept(getSelected()));
		setOptions(options, selected);
	}
	
	/**
	 * The enum's constants in declaration order.
	 */
	public static <E extends Enum<E>> OptionCombo<E> forEnum(Composite parent, Class<E> type, E selected, Function<E, String> labels)
	{
		return new OptionCombo<>(parent, Arrays.asList(type.getEnumConstants()), selected, labels);
	}
	
	/**
	 * Replaces the options, showing selected as chosen (none when it is not among them).
	 */
	public void setOptions(List<T> options, T selected)
	{
		this.options=new ArrayList<>(options);
		combo.setItems(options.stream().map(labels).toArray(String[]::new));
		select(selected);
	}
	
	public void setSelectionListener(Consumer<T> listener)
	{
		selectionListener=listener;
	}
	
	public List<T> getOptions()
	{
		return options;
	}
	
	/**
	 * Null when nothing is chosen.
	 */
	public T getSelected()
	{
		int index=combo.getSelectionIndex();
		return index<0 ? null : options.get(index);
	}
	
	/**
	 * Shows the option as chosen, without telling the listener; an option not in the list clears
	 * the choice.
	 */
	public void select(T option)
	{
		int index=options.indexOf(option);
		if(index<0) combo.deselectAll();
		else combo.select(index);
	}
	
	/**
	 * Shows the option as chosen and tells the listener, as a choice by the user would.
	 */
	public void setSelection(T option)
	{
		select(option);
		selectionListener.accept(getSelected());
	}
}
