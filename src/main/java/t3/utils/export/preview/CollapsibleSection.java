package t3.utils.export.preview;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.ColorFactory;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

/**
 * The preview of documents under a header whose arrow folds it away: the options that the
 * options builder puts in its composite, a status line (loading, or an error in red) and the
 * documents' text.
 */
public class CollapsibleSection extends Composite
{
	private final Button toggle;
	private final Composite body;
	private final Label status;
	private final StyledText documents;
	
	public CollapsibleSection(Composite parent, int style, boolean expanded, Consumer<Composite> optionsBuilder)
	{
		super(parent, style);
		setLayout(LayoutBuilder.noMargins().create());
		
		Composite header=new Composite(this, SWT.NONE);
		header.setLayout(LayoutBuilder.noMargins().columns(2).create());
		toggle=new Button(header, SWT.ARROW|SWT.DOWN);
		new Label(header, SWT.NONE).setText("Preview");
		
		body=new Composite(this, SWT.NONE);
		body.setLayoutData(GridDataFactory2.fillDefaults().grab(true, true).create());
		body.setLayout(LayoutBuilder.noMargins().create());
		Composite options=new Composite(body, SWT.NONE);
		options.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		options.setLayout(LayoutBuilder.noMargins().create());
		optionsBuilder.accept(options);
		status=new Label(body, SWT.WRAP);
		status.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		documents=new StyledText(body, SWT.BORDER|SWT.MULTI|SWT.READ_ONLY|SWT.H_SCROLL|SWT.V_SCROLL);
		documents.setFont(JFaceResources.getTextFont());
		documents.setLayoutData(GridDataFactory2.fillDefaults().grab(true, true).create());
		
		toggle.addListener(SWT.Selection, e -> setExpanded(!body.getVisible()));
		setExpanded(expanded);
	}
	
	private void setExpanded(boolean expanded)
	{
		toggle.setAlignment(expanded ? SWT.DOWN : SWT.RIGHT);
		body.setVisible(expanded);
		((GridData)body.getLayoutData()).exclude=!expanded;
		requestLayout();
	}
	
	/**
	 * Shows or takes away the loading notice; the documents shown stay until replaced.
	 */
	public void setLoading(boolean loading)
	{
		setStatus(loading ? "Loading..." : "", false);
	}
	
	/**
	 * Shows the documents' texts, one after the other.
	 */
	public void showDocuments(List<?> texts)
	{
		setStatus(texts.isEmpty() ? "No documents" : "", false);
		documents.setText(texts.stream().map(String::valueOf).collect(Collectors.joining("\n")));
	}
	
	public void clear()
	{
		setStatus("", false);
		documents.setText("");
	}
	
	/**
	 * Shows the error in place of the documents; a null message shows a general one.
	 */
	public void setErrorMessage(String message)
	{
		setStatus(message!=null ? message : "The preview failed", true);
		documents.setText("");
	}
	
	private void setStatus(String text, boolean error)
	{
		status.setText(text);
		status.setForeground(error ? ColorFactory.rgb(200, 0, 0) : null);
		status.requestLayout();
	}
}
