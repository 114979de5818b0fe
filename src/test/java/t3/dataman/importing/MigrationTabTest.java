package t3.dataman.importing;

import static org.junit.jupiter.api.Assertions.*;
import static t3.utils.gui.WidgetsTest.find;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import t3.dataman.mongodb.app.AppRunner;
import t3.sqlnosql.Database;
import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.connect.ConnectorsTest;
import t3.sqlnosql.connect.MysqlConnector;
import t3.stubs.MongoStandIn;
import t3.utils.export.InsertionMode;
import t3.utils.export.KeyPolicy;
import t3.utils.document.FieldType;
import t3.utils.gui.OptionCombo;
import t3.utils.querytree.ArrayNode;
import t3.utils.querytree.ImportUnit;
import t3.utils.querytree.ObjectNode;
import t3.utils.querytree.ValueNode;
import t3.utils.settings.AppSettings;

/**
 * The migration tab as the start builds it, on a shop in MariaDB, run into the MongoDB stand-in.
 * Dialogs are answered in turn as they open.
 */
class MigrationTabTest {
	/**
	 * Up to six digits of nanoTime make a prefix such as "tab123456_", so tables of earlier runs
	 * in the shared test database don't collide with these.
	 */
	static final String P = "tab" + System.nanoTime() % 1000000 + "_";
	/**
	 * Session used only to create and drop the tables, shared by all tests and closed in drop.
	 */
	static Database setup;
	static MongoServer mongo;
	final Display display = Display.getDefault();
	Shell window;
	SqlMigrationTab tab;
	/**
	 * Pairs of dialog title and handler; only the head is ever matched, so dialogs must open in
	 * the order their answers were queued.
	 */
	final Deque<Object[]> answers = new ArrayDeque<>();

	@BeforeAll
	static void shop() throws Exception {
		setup = session();
		// Referenced tables are created first so the foreign keys can be declared:
		// customers.country refers to countries.code and orders.customer_id to customers.id, while
		// profiles has no foreign key and must be joined by hand.
		for (String sql : List.of("countries (code CHAR(2) PRIMARY KEY, cname VARCHAR(20))",
				"customers (id INT PRIMARY KEY, name VARCHAR(20), country CHAR(2), FOREIGN KEY (country) REFERENCES " + P + "countries(code))",
				"orders (id INT PRIMARY KEY, customer_id INT, total INT, FOREIGN KEY (customer_id) REFERENCES " + P + "customers(id))",
				"profiles (customer_id INT PRIMARY KEY, bio VARCHAR(20))")) {
			setup.execute(() -> "CREATE TABLE " + P + sql);
		}
		// Ada has a country and two orders, Bob has neither, and only Ada has a profile.
		for (String rows : List.of("countries VALUES ('DE', 'Germany')", "customers VALUES (1, 'Ada', 'DE'), (2, 'Bob', NULL)",
				"orders VALUES (10, 1, 5), (11, 1, 7)", "profiles VALUES (1, 'hi')")) {
			setup.execute(() -> "INSERT INTO " + P + rows);
		}
		mongo = MongoStandIn.start(0);
	}

	/** A session of its own for each tab, which closes it. */
	static Database session() throws Exception {
		MysqlConnector mysql = MysqlConnector.createMysql();
		return mysql.connect(ConnectorsTest.manager(mysql, "test", null));
	}

	@AfterAll
	static void drop() throws Exception {
		// Referencing tables are dropped before the tables they refer to, or the foreign keys
		// would block the drops.
		for (String t : List.of("orders", "profiles", "customers", "countries")) {
			setup.execute(() -> "DROP TABLE " + P + t);
		}
		setup.close();
		mongo.shutdownNow();
	}

	@BeforeEach
	void start() throws Exception {
		// A fresh settings directory per test, reloaded, keeps migrations saved by one test out of
		// the next.
		System.setProperty("t3.settings.dir", Files.createTempDirectory("t3").toString());
		AppSettings.reload();
		window = AppRunner.createWindow(display, null);
		window.open();
		// The window built at start already contains the migration tab; the first one found is the
		// one driven.
		tab = find(window, SqlMigrationTab.class).get(0);
		// Each test gives the tab its own session, since the tab closes the session it is given.
		tab.attachSource(session());
		// Starts the answering loop, which keeps itself going until the window is disposed.
		display.timerExec(50, this::poll);
	}

	@AfterEach
	void close() {
		// Disposing every shell, including dialogs and reopened windows, also ends poll, which
		// stops once the window is disposed.
		Arrays.stream(display.getShells()).forEach(Shell::dispose);
	}

	/** Queues the handler of the dialog with this title, run when it opens. */
	MigrationTabTest answer(String title, Consumer<Shell> handler) {
		answers.add(new Object[] {title, handler});
		return this;
	}

	/**
	 * A dialog is handled only once, even if it stays visible and the next queued answer has the
	 * same title.
	 */
	final Set<Shell> answered = new HashSet<>();

	@SuppressWarnings("unchecked")
	void poll() {
		if (window.isDisposed()) {
			return;
		}
		// Rescheduled before the handlers run, because a handler that opens a further modal dialog
		// blocks in that dialog's event loop; the loop still fires timers, so the nested dialog
		// gets answered too.
		display.timerExec(50, this::poll);
		for (Shell s : display.getShells()) {
			// The title must equal the head's title exactly, and only visible shells count.
			if (!answers.isEmpty() && s.isVisible() && !answered.contains(s) && answers.peek()[0].equals(s.getText())) {
				answered.add(s);
				((Consumer<Shell>) answers.poll()[1]).accept(s);
			}
		}
	}

	/**
	 * Pumps the event loop for up to 20 seconds, sleeping whenever no event is pending; the final
	 * assertion turns a timeout into a test failure.
	 */
	void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(done.getAsBoolean());
	}

	static void click(Widget w) {
		// Fires the Selection listeners directly with an empty event, without any native click.
		w.notifyListeners(SWT.Selection, new Event());
	}

	static void press(Shell s, String button) {
		// The first button with exactly this text; get() fails the test if there is none.
		click(find(s, Button.class).stream().filter(b -> button.equals(b.getText())).findFirst().get());
	}

	static Consumer<Shell> type(String text, String button) {
		return s -> {
			// Only the dialog's first Text is filled.
			find(s, Text.class).get(0).setText(text);
			press(s, button);
		};
	}

	/** Clicks the context menu item of that label (mnemonic and key left out). */
	static MenuItem menu(Control c, String label) {
		Menu m = c.getMenu();
		// Sending Show lets show listeners update the items before they are searched, as opening
		// the menu would.
		m.notifyListeners(SWT.Show, new Event());
		// "&Delete\tDel" becomes "Delete": the ampersand is removed and the accelerator after the
		// tab cut off.
		MenuItem item = Arrays.stream(m.getItems()).filter(i -> label.equals(i.getText().replace("&", "").split("\t")[0])).findFirst().get();
		click(item);
		return item;
	}

	static void tool(Control in, String text) {
		// Clicks every matching item in every tool bar under the control.
		find((Composite) in, ToolBar.class).stream()
				.flatMap(t -> Arrays.stream(t.getItems())).filter(i -> text.equals(i.getText())).forEach(MigrationTabTest::click);
	}

	/** Chooses the option of the dialog's combo whose label starts so, as the user would. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static void choose(Shell s, Class<?> type, java.util.function.Predicate test) {
		// Each combo gets the first option that has the given type and passes the test; combos
		// without such an option are left as they are.
		for (OptionCombo combo : find(s, OptionCombo.class)) {
			combo.getOptions().stream().filter(o -> type.isInstance(o) && test.test(o)).findFirst().ifPresent(combo::setSelection);
		}
	}

	List<String> column(int index) {
		return Arrays.stream(tab.unitViewer.getTable().getItems()).map(i -> i.getText(index)).collect(Collectors.toList());
	}

	/** Each row's inclusion and texts. */
	static List<String> rows(Table table) {
		// E.g. "false test.tab123456_orders test tab123456_orders ...", which lets a whole table
		// be compared in one assertion.
		return Arrays.stream(table.getItems()).map(i -> i.getChecked() + " " + i.getText(0) + " " + i.getText(1) + " " + i.getText(2) + " " + i.getText(3))
				.collect(Collectors.toList());
	}

	/**
	 * Queues the table choice, opens the dialog from the tool bar and waits until one unit per
	 * table exists.
	 */
	void addUnits(String... tables) {
		answer("Select tables", s -> {
			org.eclipse.swt.widgets.List list = find(s, org.eclipse.swt.widgets.List.class).get(0);
			for (String t : tables) {
				// The list shows qualified names such as "test.tab123456_customers".
				list.select(list.indexOf("test." + P + t));
			}
			press(s, "OK");
		});
		tool(tab, "Add import units");
		waitFor(() -> tab.importConfig.getUnits().size() == tables.length);
	}

	void addTarget() {
		answer("Add MongoDB connection", type("mongodb://127.0.0.1:" + mongo.getLocalAddress().getPort(), "OK"));
		click(find(tab, Button.class).stream().filter(b -> "Add...".equals(b.getText())).findFirst().get());
	}

	void run() {
		// The confirmation and the limit notice come in this order; waiting until both are
		// answered lets the run start before documents are read.
		answer("Confirm import", s -> press(s, "OK")).answer("This migration is limited to 1,000 documents per collection", s -> press(s, "OK"));
		tool(tab, "Run migration");
		waitFor(answers::isEmpty);
	}

	static Document stored(String database, String collection, Object id) {
		// A new client for each lookup, closed by the try; documents are matched on their "id"
		// field, copied from the SQL column.
		try (var client = MongoClients.create("mongodb://127.0.0.1:" + mongo.getLocalAddress().getPort())) {
			return client.getDatabase(database).getCollection(collection).find(new Document("id", id)).first();
		}
	}

	/** A DND event (its class is SWT's own) on the item, at its top edge. */
	static <T> T dnd(Class<T> type, Table table, int row) throws Exception {
		// SWT's DNDEvent is not public, so it is built by reflection and then handed to the public
		// event class's constructor.
		Constructor<?> c = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		c.setAccessible(true);
		Event e = (Event) c.newInstance();
		e.widget = table;
		e.item = table.getItem(row);
		// The point is converted to display coordinates, 2 px right of and 1 px below the item's
		// top-left corner.
		Rectangle bounds = table.getItem(row).getBounds();
		e.x = table.toDisplay(bounds.x + 2, bounds.y + 1).x;
		e.y = table.toDisplay(bounds.x + 2, bounds.y + 1).y;
		e.detail = DND.DROP_MOVE;
		e.doit = true;
		return type.getConstructor(c.getDeclaringClass()).newInstance(e);
	}

	@Test
	void overviewAddsEditsReordersRemovesRunsSavesAndAsksBeforeClosing() throws Exception {
		addUnits("customers", "orders", "profiles");
		// The columns hold the source table, the target database and the target collection, which
		// defaults to the bare table name.
		assertEquals(List.of("test." + P + "customers", "test." + P + "orders", "test." + P + "profiles"), column(0));
		assertEquals(List.of("test", "test", "test"), column(1));
		assertEquals(P + "orders", column(2).get(1));

		// An invalid database name is refused with its message; a valid one is taken.
		Table table = tab.unitViewer.getTable();
		List<ImportUnit> units = new ArrayList<>(tab.importConfig.getUnits());
		// An array, so the dialog handler's lambda can hand the message back.
		String[] error = new String[1];
		answer("Invalid Database Name", s -> {
			error[0] = find(s, Label.class).stream().map(Label::getText).collect(Collectors.joining());
			press(s, "OK");
		});
		// The first name is refused through the queued dialog and the second is accepted; the
		// selection is reset before each edit.
		for (String name : List.of("bad.db", "shop12")) {
			tab.unitViewer.setSelection(new StructuredSelection(units.get(0)));
			tab.unitViewer.editElement(units.get(0), 1);
			// The cell editor's Text is created inside the table while the edit is active.
			find(table, Text.class).get(0).setText(name);
			tab.unitViewer.applyEditorValue();
		}
		assertTrue(error[0].contains("must not contain"), error[0]);
		assertEquals("shop12", units.get(0).getTargetDatabase());

		// Insertion mode and exclusion from the context menu.
		tab.unitViewer.setSelection(new StructuredSelection(units.get(1)));
		// Item 1 of the submenu sets the mode to UPSERT.
		click(menu(table, "Set Insertion Mode...").getMenu().getItem(1));
		menu(table, "Exclude from job");
		assertEquals(InsertionMode.UPSERT, units.get(1).getInsertionMode());
		assertFalse(table.getItem(1).getChecked());

		// The third unit dropped before the first, then removed with Delete.
		tab.unitViewer.setSelection(new StructuredSelection(units.get(2)));
		((DragSource) table.getData(DND.DRAG_SOURCE_KEY)).getDragListeners()[0].dragStart(dnd(DragSourceEvent.class, table, 2));
		DropTargetEvent drop = dnd(DropTargetEvent.class, table, 0);
		((DropTarget) table.getData(DND.DROP_TARGET_KEY)).getDropListeners()[0].drop(drop);
		assertEquals(List.of(units.get(2), units.get(0), units.get(1)), tab.importConfig.getUnits());
		Event delete = new Event();
		delete.keyCode = SWT.DEL;
		// The moved unit is still selected, so Delete removes it and the other two remain in their
		// old order.
		table.notifyListeners(SWT.KeyDown, delete);
		assertEquals(units.subList(0, 2), tab.importConfig.getUnits());

		// Only the included unit is written.
		addTarget();
		run();
		// Customers go to the renamed database, and the excluded orders unit writes nothing.
		assertEquals("Ada", stored("shop12", P + "customers", 1).get("name"));
		assertNull(stored("test", P + "orders", 10));

		// Saved under a name, edited, and the close asked about.
		answer("Save migration", type("shop", "OK"));
		tool(tab, "Save");
		Label label = find(window, Label.class).stream().filter(l -> "Migration:".equals(l.getText())).findFirst().get();
		// The name field is the label's next sibling.
		Text name = (Text) label.getParent().getChildren()[1];
		assertEquals("shop", name.getText());
		List<String> saved = rows(table);
		tab.unitViewer.setSelection(new StructuredSelection(units.get(1)));
		menu(table, "Include in job");
		// The asterisk marks changes made since saving.
		assertEquals("shop*", name.getText());
		// The settings read afresh, the start opens the migration saved as shop.
		AppSettings.reload();
		// A second window started with the saved name must show the rows as they were when saved.
		Shell reopened = AppRunner.createWindow(display, "shop");
		assertEquals(saved, rows(find(reopened, SqlMigrationTab.class).get(0).unitViewer.getTable()));
		assertNotEquals(saved, rows(table));
		reopened.dispose();
		answer("Unsaved changes", s -> press(s, "Cancel"));
		// Cancel in the unsaved-changes question keeps the window open, while Discard lets it
		// close.
		window.close();
		assertFalse(window.isDisposed());
		answer("Unsaved changes", s -> press(s, "Discard"));
		window.close();
		assertTrue(window.isDisposed());
	}

	@Test
	void mappingEditorJoinsNestsRenamesMovesAndKeysTheDocuments() {
		addUnits("customers");
		addTarget();
		tab.unitViewer.setSelection(new StructuredSelection(tab.importConfig.getUnits().get(0)));
		// Sets the target database and the key policy of the selected unit, and fills the dialog's
		// second text field with "1".
		answer("Bulk edit", s -> {
			find(s, Text.class).get(0).setText("shop12m");
			choose(s, KeyPolicy.class, KeyPolicy.KEY_FIELDS::equals);
			find(s, Text.class).get(1).setText("1");
			press(s, "OK");
		});
		menu(tab.unitViewer.getTable(), "Bulk edit selected");
		tool(tab, "Mappings");
		DatasetSchemaEditor editor = find(window, DatasetSchemaEditor.class).get(0);
		StyledText preview = find(editor.previewPanel, StyledText.class).get(0);
		// The preview fills in the background, so the test waits until Ada's row appears.
		waitFor(() -> preview.getText().contains("\"name\": \"Ada\""));

		// One-to-one: countries by its foreign key with its columns as a nested object, profiles by
		// hand through "Other table...", picked from the source's tables.
		Tree datasets = editor.datasetTree.viewer.getTree();
		Tree fields = editor.schemaTree.viewer.getTree();
		answer("Add one-to-one relationship", s -> {
			// Only the customers foreign key is chosen, which is the one that joins countries.
			choose(s, ForeignKeyRef.class, fk -> ((ForeignKeyRef) fk).getFromTable().endsWith("customers"));
			press(s, "OK");
		});
		menu(fields, "Add one-to-one relationship...");
		waitFor(() -> datasets.getItem(0).getItemCount() == 1);
		editor.datasetTree.viewer.setSelection(new StructuredSelection(datasets.getItem(0).getData()));
		// This dialog has an empty title; setSelection alone fires no event, so the radio button
		// is also clicked. Its OK then opens the table list answered next.
		answer("", s -> {
			Button manual = find(s, Button.class).get(0);
			manual.setSelection(true);
			click(manual);
			find(s, ChildTableCombo.class).get(0).setSelection(null);
			press(s, "OK");
		}).answer("Select table", s -> {
			org.eclipse.swt.widgets.List list = find(s, org.eclipse.swt.widgets.List.class).get(0);
			list.select(list.indexOf("test." + P + "profiles"));
			press(s, "OK");
		});
		menu(datasets, "Add one-to-one relationship");
		waitFor(() -> datasets.getItem(0).getItemCount() == 2);
		// Each join is shown as "left column = right column" under the root dataset.
		assertEquals(List.of(P + "customers.country = " + P + "countries.code", P + "customers.id = " + P + "profiles.customer_id"),
				Arrays.stream(datasets.getItem(0).getItems()).map(i -> i.getText(2)).collect(Collectors.toList()));

		// An array of the customer's orders, renamed after a refused name.
		editor.schemaTree.viewer.setSelection(StructuredSelection.EMPTY);
		answer("Add one-to-many relationship", s -> {
			choose(s, ForeignKeyRef.class, fk -> ((ForeignKeyRef) fk).getFromTable().endsWith("orders"));
			press(s, "OK");
		});
		menu(fields, "Add array from one-to-many relationship...");
		// Five fields: id, name, country, the countries object and the orders array.
		waitFor(() -> fields.getItemCount() == 5);
		TreeItem array = fields.getItem(4);
		assertEquals(List.of(P + "orders", "rows of " + P + "orders", "Array"), List.of(array.getText(0), array.getText(1), array.getText(2)));
		editor.schemaTree.viewer.setSelection(new StructuredSelection(array.getData()));
		answer("Rename field", s -> {
			// The rename dialog stays open after the refused name, so both attempts go to the same
			// shell; the refusal dialog is answered from the nested loop.
			type("a.b", "OK").accept(s);
			type("orders", "OK").accept(s);
		}).answer("Invalid field name", s -> press(s, "OK"));
		menu(fields, "Rename...");
		waitFor(() -> "orders".equals(fields.getItem(4).getText(0)));

		// name moved up, id marked as the key.
		editor.schemaTree.viewer.setSelection(new StructuredSelection(fields.getItem(1).getData()));
		menu(fields, "Move up");
		// After the move name is first, so row 1 now holds id.
		editor.schemaTree.viewer.setSelection(new StructuredSelection(fields.getItem(1).getData()));
		menu(fields, "Mark as key field");
		assertEquals(List.of("name", "id (key)", "country", P + "countries", "orders"),
				Arrays.stream(fields.getItems()).map(i -> i.getText(0)).collect(Collectors.toList()));
		waitFor(() -> preview.getText().contains("\"cname\": \"Germany\""));

		run();
		Document ada = stored("shop12m", P + "customers", 1);
		// _id comes first, taken from the key field, and the other keys follow the edited order.
		assertEquals(List.of("_id", "name", "id", "country", P + "countries", "orders"), new ArrayList<>(ada.keySet()));
		assertEquals(1, ada.get("_id"));
		assertEquals("Germany", ada.get(P + "countries", Document.class).get("cname"));
		assertEquals(List.of(10), ada.getList("orders", Document.class).stream().map(o -> o.get("id")).collect(Collectors.toList()));
	}

	@Test
	void mappingEditorDialogsKeepWhatTheyAreGivenAndCancelledOrClosedOnesChangeNothing() {
		addUnits("customers");
		tab.unitViewer.setSelection(new StructuredSelection(tab.importConfig.getUnits().get(0)));
		tool(tab, "Mappings");
		DatasetSchemaEditor editor = find(window, DatasetSchemaEditor.class).get(0);
		StyledText preview = find(editor.previewPanel, StyledText.class).get(0);
		waitFor(() -> preview.getText().contains("\"name\": \"Ada\""));
		Tree fields = editor.schemaTree.viewer.getTree();
		ObjectNode root = editor.configuration.getRoot().getRootObject();

		// A type chosen for a field is what its dialog starts from the next time.
		for (FieldType type : new FieldType[] {FieldType.STRING, null}) {
			editor.schemaTree.viewer.setSelection(new StructuredSelection(fields.getItem(0).getData()));
			answer("Configure field from SQL column", s -> {
				if (type != null) {
					choose(s, FieldType.class, type::equals);
				}
				press(s, "OK");
			});
			menu(fields, "Configure...");
			waitFor(answers::isEmpty);
		}
		assertEquals(FieldType.STRING, ((ValueNode) root.getField("id")).getFieldType());

		// An emptied array length is no limit, and the preview is made again.
		editor.arrayLengthText.setText("");
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		editor.arrayLengthText.notifyListeners(SWT.KeyDown, enter);

		// Closing the question about the references keeps the dataset and its array.
		answer("Add one-to-many relationship", s -> {
			choose(s, ForeignKeyRef.class, fk -> ((ForeignKeyRef) fk).getFromTable().endsWith("orders"));
			press(s, "OK");
		}).answer("There are references to this dataset", Shell::close);
		editor.schemaTree.viewer.setSelection(StructuredSelection.EMPTY);
		menu(fields, "Add array from one-to-many relationship...");
		waitFor(() -> root.hasField(P + "orders"));
		ArrayNode orders = (ArrayNode) root.getField(P + "orders");
		editor.schemaTree.viewer.setSelection(new StructuredSelection(fields.getItem(3).getData()));
		Tree datasets = editor.datasetTree.viewer.getTree();
		TreeItem ordersDataset = Arrays.stream(datasets.getItem(0).getItems())
				.filter(i -> i.getText(0).endsWith(P + "orders")).findFirst().get();
		editor.datasetTree.viewer.setSelection(new StructuredSelection(ordersDataset.getData()));
		// The question was closed, so the dataset stays and the root keeps the very same array
		// node.
		menu(datasets, "Remove dataset");
		assertTrue(answers.isEmpty());
		assertSame(orders, root.getField(P + "orders"));

		// An array whose nested array's column dialog is cancelled stays empty.
		editor.schemaTree.viewer.setSelection(new StructuredSelection(fields.getItem(3).getData()));
		// The array is emptied first, so its content can only come from the dialogs below.
		menu(fields, "Clear array content");
		answer("Add one-to-many relationship", s -> {
			choose(s, ForeignKeyRef.class, fk -> true);
			choose(s, ArrayContentOption.class, ArrayContentOption.FINAL_VALUE::equals);
			press(s, "OK");
		}).answer("Set array content", s -> press(s, "Cancel"));
		editor.schemaTree.viewer.setSelection(new StructuredSelection(fields.getItem(3).getData()));
		menu(fields, "Set array content: array from one-to-many relationship...");
		waitFor(answers::isEmpty);
		// The column dialog was cancelled, so the array gets no content at all.
		assertNull(orders.getContent());
	}
}
