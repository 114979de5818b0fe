/*
 * UI tests for the building blocks of the migration task. They cover MigrationPanel saving and
 * running behind confirmation dialogs, ConfirmCloseDialog, ModelRegistry listener resets,
 * ConnectionPicker keeping a new connection in settings, which calls OptionCombo reports,
 * CollapsibleSection states, SchemaViewer's SQL connection dialog retrying against a MySQL server,
 * and a digits-only verify listener. Dialogs are answered by answering(), which polls the
 * display's shells from timer callbacks while the action that opens the dialog runs.
 */
package t3.tasks.ui;

import static org.junit.jupiter.api.Assertions.*;
import static t3.utils.gui.WidgetsTest.find;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.dataman.selection.ModelRegistry;
import t3.dataman.selection.SelectionContext;
import t3.sqlnosql.Database;
import t3.tasks.MigrationModel;
import t3.utils.export.connection.ConnectionInfo;
import t3.utils.export.connection.ConnectionPicker;
import t3.utils.export.options.NullHandling;
import t3.utils.export.preview.CollapsibleSection;
import t3.utils.export.source.SchemaViewer;
import t3.utils.export.source.SourceListener;
import t3.utils.gui.OptionCombo;
import t3.utils.querytree.ImportConfig;
import t3.utils.settings.AppSettings;
import t3.utils.text.DigitsVerifyListener;

public class MigrationBlocksTest {
	/**
	 * The labels come from the JFace constants, so they match the buttons the dialogs show.
	 */
	static final String OK = IDialogConstants.OK_LABEL, CANCEL = IDialogConstants.CANCEL_LABEL;
	final Display display = Display.getDefault();
	final Shell shell = new Shell(display);
	/**
	 * Collects, in order, every model passed to the panel's save callback.
	 */
	final List<MigrationModel> saved = new ArrayList<>();

	@AfterEach
	void close() {
		// Every shell on the display is disposed, not only this test's shell, so a dialog left
		// open cannot block the next test.
		Arrays.stream(display.getShells()).forEach(Shell::dispose);
	}

	/**
	 * Runs the action while answering the dialog of that title, should it open: types the text
	 * into its field (when given) and presses the button. True when the dialog opened.
	 */
	boolean answering(String title, String text, String button, Runnable action) {
		// One-element arrays let the lambda set the flag and reschedule itself.
		boolean[] seen = {false};
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell s : display.getShells()) {
				// Only the first visible shell with the title is answered, and later polls do
				// nothing once it has been seen.
				if (!seen[0] && title.equals(s.getText()) && s.isVisible()) {
					seen[0] = true;
					if (text != null) {
						find(s, Text.class).get(0).setText(text);
					}
					find(s, Button.class).stream().filter(b -> button.equals(b.getText())).findFirst().get()
							.notifyListeners(SWT.Selection, new Event());
				}
			}
			if (!seen[0]) {
				// Polling repeats every 50 ms until the dialog turns up. SWT timers run only while
				// events are being dispatched, for example inside a dialog's event loop.
				display.timerExec(50, poll[0]);
			}
		};
		display.timerExec(50, poll[0]);
		action.run();
		// A time of -1 cancels the pending poll, so a dialog that never opened is not answered
		// later by a stale callback.
		display.timerExec(-1, poll[0]);
		return seen[0];
	}

	MigrationPanel panel(List<String> warnings, Runnable runAll) {
		// The warnings supplier returns the live list, so warnings added later in a test are seen
		// by run.
		return new MigrationPanel(null, () -> warnings, shell, name -> new MigrationModel(name, new ImportConfig()), saved::add, runAll);
	}

	List<String> savedNames() {
		return saved.stream().map(MigrationModel::getName).collect(Collectors.toList());
	}

	@Test
	void panelSavesUnderTheNameAskedOnceAndRunsPastWarningsWhenConfirmed() {
		List<String> warnings = new ArrayList<>();
		int[] runs = {0};
		MigrationPanel panel = panel(warnings, () -> runs[0]++);
		assertTrue(answering("Save migration", "customers", OK, panel::save));
		// Once the model has a name, saving does not ask again: the Cancel answer goes unused and
		// "customers" is saved a second time.
		assertFalse(answering("Save migration", "other", CANCEL, panel::save), "the name is asked once");
		assertEquals(List.of("customers", "customers"), savedNames());

		// Without warnings the run starts at once and no dialog opens.
		assertFalse(answering("Run migration", null, CANCEL, panel::run), "no warnings, no question");
		assertEquals(1, runs[0]);
		warnings.add("Please choose the target MongoDB connection.");
		// With a warning, Cancel stops the run and OK goes ahead.
		assertTrue(answering("Run migration", null, CANCEL, panel::run));
		assertEquals(1, runs[0]);
		assertTrue(answering("Run migration", null, OK, panel::run));
		assertEquals(2, runs[0]);
	}

	@Test
	void confirmCloseDiscardsCancelsOrSaves() {
		MigrationPanel panel = panel(List.of(), () -> {});
		int[] code = {-1};
		Runnable open = () -> code[0] = new ConfirmCloseDialog(shell, panel).open();
		answering("Unsaved changes", null, "Discard", open);
		assertEquals(Window.OK, code[0]);
		answering("Unsaved changes", null, CANCEL, open);
		assertEquals(Window.CANCEL, code[0]);
		// a cancelled name saves nothing
		answering("Unsaved changes", null, "Save", () -> answering("Save migration", null, CANCEL, open));
		assertEquals(Window.CANCEL, code[0]);
		assertTrue(saved.isEmpty());
		answering("Unsaved changes", null, "Save", () -> answering("Save migration", "orders", OK, open));
		assertEquals(Window.CANCEL, code[0], "the caller looks at what is still unsaved");
		assertEquals(List.of("orders"), savedNames());
	}

	@Test
	void registryResetsTheListenerThatLostItsName() {
		int[] resets = {0, 0};
		MigrationListener first = () -> resets[0]++, second = () -> resets[1]++;
		MigrationModel model = new MigrationModel("m-" + UUID.randomUUID(), new ImportConfig());
		// Registering the same listener again for the same model resets nothing. Registering a
		// second listener resets the first one.
		ModelRegistry.instance().register(first, model);
		ModelRegistry.instance().register(first, model);
		assertArrayEquals(new int[] {0, 0}, resets, "saving again under its own name");
		ModelRegistry.instance().register(second, model);
		assertArrayEquals(new int[] {1, 0}, resets);
	}

	@Test
	void pickerAddsAConnectionThatStaysSaved() throws Exception {
		System.setProperty("t3.settings.dir", Files.createTempDirectory("t3").toString());
		AppSettings.reload();
		ConnectionPicker picker = ConnectionPicker.create(shell, "Target MongoDB connection", true);
		List<ConnectionInfo> chosen = new ArrayList<>();
		picker.setOnChange(p -> chosen.add(p.getInfo()));
		// The first button in the picker adds a connection.
		Button add = find(picker, Button.class).get(0);
		assertTrue(answering("Add MongoDB connection", "mongodb://127.0.0.1:27017", OK,
				() -> add.notifyListeners(SWT.Selection, new Event())));
		// The new connection is named after the host and port of its address.
		assertEquals("127.0.0.1:27017", chosen.get(0).getName());

		// After a reload the new picker selects nothing, and its id alone is enough to bring back
		// the saved address and the combo text.
		AppSettings.reload();
		ConnectionPicker reopened = ConnectionPicker.create(shell, "Target", false);
		assertNull(reopened.getInfo());
		reopened.select(new ConnectionInfo(chosen.get(0).getId(), null, null));
		assertEquals("mongodb://127.0.0.1:27017", reopened.getInfo().getAddress());
		assertEquals("127.0.0.1:27017", find(reopened, Combo.class).get(0).getText());
	}

	@Test
	void optionComboTellsUserChoicesAndSetSelectionButNotSelect() {
		OptionCombo<NullHandling> combo = OptionCombo.forEnum(shell, NullHandling.class, NullHandling.OMIT_FIELD,
				NullHandling::getUserFriendlyDescription);
		List<NullHandling> heard = new ArrayList<>();
		// The listener hears user selections and setSelection but not select(). So
		// combo.select(STORE_NULL) adds nothing, the widget event at index 1 adds OMIT_FIELD, and
		// setSelection adds STORE_NULL.
		combo.setSelectionListener(heard::add);
		Combo widget = find(combo, Combo.class).get(0);
		assertEquals("Leave the field out", widget.getText());
		combo.select(NullHandling.STORE_NULL);
		assertEquals(NullHandling.STORE_NULL, combo.getSelected());
		widget.select(1);
		widget.notifyListeners(SWT.Selection, new Event());
		combo.setSelection(NullHandling.STORE_NULL);
		assertEquals(List.of(NullHandling.OMIT_FIELD, NullHandling.STORE_NULL), heard);
		combo.select(null);
		assertNull(combo.getSelected());
	}

	@Test
	void sectionShowsDocumentsLoadingAndErrors() {
		CollapsibleSection section = new CollapsibleSection(shell, SWT.NONE, true, c -> new Button(c, SWT.CHECK));
		StyledText documents = find(section, StyledText.class).get(0);
		// The second label in the section is its status line.
		Label status = find(section, Label.class).get(1);
		section.setLoading(true);
		assertEquals("Loading...", status.getText());
		section.setLoading(false);
		section.showDocuments(List.of("{\"a\": 1}", "{\"a\": 2}"));
		assertEquals("", status.getText());
		assertEquals("{\"a\": 1}\n{\"a\": 2}", documents.getText());
		// A null error message shows a default text and clears the documents.
		section.setErrorMessage(null);
		assertEquals("The preview failed", status.getText());
		assertEquals("", documents.getText());

		// The arrow button collapses the section, which hides the documents' container.
		Button arrow = find(section, Button.class).stream().filter(b -> (b.getStyle() & SWT.ARROW) != 0).findFirst().get();
		arrow.notifyListeners(SWT.Selection, new Event());
		assertFalse(documents.getParent().getVisible());
	}

	static Text field(Shell s, String label) {
		Label l = find(s, Label.class).stream().filter(x -> label.equals(x.getText())).findFirst().get();
		List<Control> row = Arrays.asList(l.getParent().getChildren());
		// The field is the control right after the label in the same parent, and the cast fails if
		// it is not a Text.
		return (Text) row.get(row.indexOf(l) + 1);
	}

	@Test
	void sqlDialogRetriesAfterTheDriversErrorAndSelectsTheSession() throws Exception {
		List<String> heard = new ArrayList<>();
		SchemaViewer viewer = new SchemaViewer(shell, new SourceListener() {
			public void onSelectSource() { heard.add("select"); }
			public void onClearSource() { heard.add("clear"); }
		});
		String[] address = System.getProperty("t3.test.mysql", "127.0.0.1:3306").split(":");
		boolean[] errors = new boolean[2];
		// Runs once the SQL connection dialog, opened by the click below, is up. The unknown
		// database fails with an error dialog, and the retry with "test" must connect without one.
		display.timerExec(100, () -> {
			Shell dialog = Arrays.stream(display.getShells()).filter(x -> "SQL connection".equals(x.getText())).findFirst().get();
			field(dialog, "Host:").setText(address[0]);
			field(dialog, "Port:").setText(address[1]);
			field(dialog, "User:").setText("root");
			field(dialog, "Database:").setText("no_such_database");
			Runnable ok = () -> find(dialog, Button.class).stream().filter(b -> OK.equals(b.getText())).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
			errors[0] = answering("Connection failed", null, OK, ok);
			field(dialog, "Database:").setText("test");
			errors[1] = answering("Connection failed", null, OK, ok);
			// A successful connection closes the dialog by itself, so close is called only if it
			// is still open.
			if (!dialog.isDisposed()) {
				dialog.close();
			}
		});
		find(viewer, Button.class).get(0).notifyListeners(SWT.Selection, new Event());
		assertArrayEquals(new boolean[] {true, false}, errors);
		// Only the successful attempt notified the listener.
		assertEquals(List.of("select"), heard);
		// The session picked in the dialog is now the current one, and SELECT DATABASE() confirms
		// it uses "test".
		try (Database db = SelectionContext.current().connections.selectedDatabase()) {
			assertEquals("test", db.select(() -> "SELECT DATABASE()").get(0)[0]);
			viewer.show(db.getConnectionInfo());
			assertEquals("root@" + address[0] + ":" + address[1] + "/test", find(viewer, Text.class).get(0).getText());
		}
		// The second button clears the source.
		find(viewer, Button.class).get(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("select", "clear"), heard);
	}

	@Test
	void digitsOnly() {
		Text text = new Text(shell, SWT.SINGLE);
		text.addVerifyListener(new DigitsVerifyListener());
		text.setText("12");
		// "3a" is rejected as a whole because it holds a letter, rather than being filtered down
		// to "3"; "x" is rejected as well, so "12" remains.
		text.insert("3a");
		text.setText("x");
		assertEquals("12", text.getText());
	}
}
