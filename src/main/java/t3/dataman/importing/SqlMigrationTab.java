/*
 * Builds and runs an import configuration that copies SQL tables into target collections, as a tab
 * with an overview of units plus one closeable editor tab per opened unit. Tables picked in a
 * dialog get their schemas fetched on a worker thread, and then each becomes a unit of
 * importConfig; prefetchThen likewise loads metadata off the UI thread before running a follow-up
 * on it. attachSource and detachSource swap the database, its SchemaLoader and the config's source
 * together, and disconnect cancels any running prefetch first. The name field gains a trailing
 * asterisk whenever the working config's map differs from the last saved copy, and canClose asks
 * for confirmation in that state.
 */
package t3.dataman.importing;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.selection.ModelRegistry;
import t3.tasks.MigrationModel;
import t3.tasks.ui.ConfirmCloseDialog;
import t3.tasks.ui.MigrationListener;
import t3.tasks.ui.MigrationPanel;
import t3.tasks.ui.RunMigrationBar;
import t3.sqlnosql.Database;
import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.TableIdentifier;
import t3.utils.AppLinks;
import t3.utils.Disposable;
import t3.utils.Futures;
import t3.utils.TextUtils;
import t3.utils.ThreadNames;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.ui.UiUtils;
import t3.utils.swt.forms.FormContext;
import t3.utils.swt.forms.FormModel;
import t3.utils.connman.ProgressDialog;
import t3.utils.export.source.SchemaViewer;
import t3.utils.gui.TabCloseable;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.querytree.ImportConfig;
import t3.utils.querytree.ImportUnit;
import t3.utils.querytree.MigrationSource;
import t3.utils.querytree.QueryTree;
import t3.utils.querytree.TableRef;
import t3.utils.querytree.ValidationError;

/**
 * onReset comes from MigrationListener; canClose and tryClose come from TabCloseable and decide
 * whether the tab may be closed.
 */
public class SqlMigrationTab extends Composite implements MigrationListener, Disposable, TabCloseable {

	/**
	 * Its name text shows configName, with an asterisk appended by updateTitle while there are
	 * unsaved changes.
	 */
	private FormModel nameHolder;
	private MigrationPanel migrationPanel;

	Composite contentArea;
	SchemaViewer schemaPreview;
	private CTabFolder tabFolder;
	private Composite progressArea;
	private ProgressBar progressBar;
	private Label progressLabel;
	ToolItem addUnitsItem;
	private String defaultTargetName;
	CheckboxTableViewer unitViewer;
	/**
	 * Baseline for change detection; while it is null, hasUnsavedChanges reports false however
	 * much importConfig is edited.
	 */
	private ImportConfig savedConfig = null;
	private String configName;
	/**
	 * The live working config, changed in place by adding, removing and bulk editing units; saving
	 * and model creation take copies of it.
	 */
	final ImportConfig importConfig;

	Database sqlSource;
	private SchemaLoader schemaLoader;

	/**
	 * Each unit maps to the editor in its tab, so openUnitTabs reuses an open tab instead of
	 * opening a second one.
	 */
	private final Map<ImportUnit, DatasetSchemaEditor> openTabs = new HashMap<>();

	/**
	 * Volatile because the completion callbacks in prefetchThen write these outside the UI
	 * runnable, while other methods read them.
	 */
	private volatile ListenableFuture prefetchFuture;
	private volatile boolean prefetching;

	/**
	 * The new tab has no saved baseline, name or source, so its title never shows an asterisk
	 * until a save sets configName and savedConfig.
	 */
	public static SqlMigrationTab createEmpty(Composite composite, FormContext formContext, UUID id, String defaultTargetName) {
		ImportConfig cfg = new ImportConfig();
		if (id != null) {
			cfg.setId(id);
		}
		return new SqlMigrationTab(composite, formContext, cfg, null, null, null, defaultTargetName);
	}

	public static SqlMigrationTab createFromConfig(
			Composite composite,
			FormContext formContext,
			ImportConfig config,
			String name,
			Database sqlSource) {
		// The working copy is separate from the caller's config, and saved is copied before the
		// source id is overwritten, so it keeps the id the config was stored with.
		config = config.copy();
		ImportConfig saved = config.copy();
		config.setSourceId(sqlSource == null ? null : sqlSource.getConnectionInfo().getId());
		// With no units the default is null, and createUnit then derives each target database from
		// the table's catalog or schema.
		String defaultTargetName = config.getUnits().isEmpty() ? null : config.getUnits().get(0).getTargetDatabase();
		return new SqlMigrationTab(composite, formContext, config, saved, name, sqlSource, defaultTargetName);
	}

	private SqlMigrationTab(
			Composite composite,
			FormContext formContext,
			ImportConfig importConfig,
			ImportConfig savedConfig,
			String migrationName,
			Database sqlSource,
			String defaultTargetName) {

		// Fields are assigned before initLayout, which reads sqlSource and builds panels that call
		// back into this tab.
		super(composite, SWT.NONE);
		nameHolder = new FormModel(formContext);
		this.sqlSource = sqlSource;
		this.defaultTargetName = defaultTargetName;
		this.importConfig = importConfig;
		this.savedConfig = savedConfig;
		this.configName = migrationName;

		initLayout(migrationName);
		updateTitle();
	}

	@Override
	public void onReset() {
		this.savedConfig = null;
		updateTitle();
	}

	/**
	 * For example, configName "orders" with edits pending shows "orders*", and after saving it
	 * shows "orders"; with no name the text is left alone.
	 */
	final void updateTitle() {
		if (configName != null) {
			if (hasUnsavedChanges()) {
				nameHolder.getNameText().setText(configName + "*");
			} else {
				nameHolder.getNameText().setText(configName);
			}
		}
	}

	/**
	 * Both a baseline and a name are needed; any difference between the two maps counts as a
	 * change.
	 */
	private boolean hasUnsavedChanges() {
		if (savedConfig != null && configName != null) {
			return !savedConfig.toMap().equals(importConfig.toMap());
		}
		return false;
	}

	private void initLayout(String migrationName) {
		setLayout(LayoutBuilder.builder()
				.margins(3, 3, 0, 0)
				.spacing(0, 5)
				.create());

		// The panel gets warnings, a model factory, a save callback and the run-all action from
		// this tab.
		migrationPanel = new MigrationPanel(
				migrationName, // name
				this::collectWarnings,
				getShell(),
				this::createMigrationModel,
				model -> {
					// After a save the baseline becomes a copy of the saved config, so later edits
					// are compared against it; the disposed check covers a save that completes
					// after the tab is gone.
					this.savedConfig = model.getConfig().copy();
					this.configName = model.getName();
					if (!nameHolder.getNameText().isDisposed()) {
						nameHolder.getNameText().setText(configName);
					}
					ModelRegistry.instance().register(
							this,
							model
					);
				},
				this::runAll);

		// Besides the panel's own run action, the bar offers one extra entry that runs only the
		// units selected in the overview.
		new RunMigrationBar(
				this,
				SWT.NONE,
				migrationPanel,
				"Run migration",
				Collections.singletonList(new Pair("Run selected units", (Runnable) this::runSelected)));

		tabFolder = UiUtils.createTabFolder(this);
		tabFolder.setLayoutData(GridDataFactory2.builder().grab(true, true).create());
		CTabItem summaryTab = addOverviewTab();
		tabFolder.setSelection(summaryTab);

		// The two columns hold the progress bar and label, which setStatus creates lazily and
		// clearStatus disposes.
		progressArea = new Composite(this, SWT.NONE);
		progressArea.setLayoutData(GridDataFactory2.builder().create());
		progressArea.setLayout(LayoutBuilder.builder().columns(2).create());

		// The indicator appears at once, and clearStatus is passed to runInUi to remove it again.
		setStatus("Loading...");
		UiUtils.runInUi(getDisplay(), this::clearStatus);

		// unitViewer, schemaPreview, contentArea and addUnitsItem are package-visible and are never
		// assigned in this class. unitViewer has to be set by the time the overview tab is built,
		// or this call throws a NullPointerException.
		unitViewer.refresh();

		// This runs last because attachSource updates schemaPreview, contentArea and addUnitsItem,
		// which the panels above must already have set up.
		if (sqlSource != null) {
			attachSource(sqlSource);
		}
	}

	private CTabItem addOverviewTab() {
		CTabItem tab = UiUtils.createTabItem(tabFolder, SWT.NONE);
		tab.setShowClose(false);
		tab.setText("Overview");

		ImportUnitsPanel summaryPanel = new ImportUnitsPanel(
				this,
				tabFolder,
				SWT.NONE);

		tab.setControl(summaryPanel);
		return tab;
	}

	/**
	 * Does nothing without a source, because the dialog and the schema fetch both need the
	 * connection.
	 */
	final void importSelectedTables() {
		if (sqlSource == null) {
			return;
		}

		// select tables
		TableSelectDialog tableDialog = new TableSelectDialog(getShell(), sqlSource, true);
		tableDialog.setMessage("Select tables to import");
		if (tableDialog.open() != Window.OK) {
			return;
		}
		// Each selected table is turned into a catalog, schema and name identifier for the fetch
		// and for createUnit.
		List<TableIdentifier> tables = tableDialog.getSelectedTables().stream()
				.map(t -> TableIdentifier.of(t.getCatalog(), t.getSchema(), t.getName())).collect(Collectors.toList());

		// prefetch the table schemas in the background, then add one unit per table
		Display display = getDisplay();
		ProgressDialog progressDialog = new ProgressDialog(getShell());
		progressDialog.configure(null, null);
		progressDialog.setTitle("Fetching table schemas...");

		SchemaFetchTask fetchTask = new SchemaFetchTask(schemaLoader, tables, progressDialog);

		// A fresh single-thread executor per call; shutdown right after submit lets its thread end
		// once the task finishes.
		ListeningExecutorService preloadExecutor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(ThreadNames.named("SQL Import GUI - prefetch table schemas")));
		ListenableFuture preloadFuture = preloadExecutor.submit(fetchTask);
		preloadExecutor.shutdown();

		// Cancelling only sets the task's flag. The future itself is not cancelled, so the
		// completion callback below still runs, and adds no units.
		progressDialog.setCancelHandler(() -> fetchTask.cancelled = true);

		// On success the UI thread creates one unit per table from the cached schemas; if creating
		// the third of five fails, the first two stay added, the error is shown and the title is
		// still updated.
		Futures.whenDone(preloadFuture,
				r -> UiUtils.runInUi(display,
						() -> {
							if (fetchTask.cancelled) {
								return;
							}
							try {
								for (TableIdentifier table : tables) {
									ImportUnit unit = createUnit(table);
									importConfig.addUnit(unit);
								}
								unitViewer.refresh();
							} catch (Exception e) {
								Dialogs.showError(getShell(), "Error", e);
							}
							updateTitle();
						}),
				err -> {
					Logger.error(err);
					UiUtils.runInUi(display, () -> Dialogs.showError(getShell(), "Error", err));
				});
	}

	/**
	 * Only one prefetch runs at a time: a call made while prefetching is true shows a busy notice
	 * and drops its operation without running it.
	 */
	synchronized void prefetchThen(QueryTree queryTree, Runnable operation) {
		if (prefetching) {
			Dialogs.openInformation(getShell(), "Busy", "The tab is still busy gathering table metadata");
			return;
		}

		ListeningExecutorService schemaExecutor = MoreExecutors.listeningDecorator(
				Executors.newSingleThreadExecutor(ThreadNames.named("SqlImportTab - Pre-fetching table metadata"))
		);
		prefetching = true;
		// Status messages from the worker are routed to the UI thread, since setStatus creates and
		// changes widgets.
		prefetchFuture = schemaExecutor.submit(() -> {
			this.loadMetadata(
					queryTree,
					msg -> UiUtils.runInUi(getDisplay(), () -> setStatus(msg))
			);
			return null;
		});
		schemaExecutor.shutdown();

		// Pre-generate cache of table schemas + any foreign keys
		Futures.whenDone(
				prefetchFuture,
				result -> {
					prefetching = false;
					UiUtils.runInUi(getDisplay(), () -> {
						clearStatus();
						operation.run();
					});
				},
				err -> {
					prefetching = false;
					UiUtils.runInUi(getDisplay(), () -> {
						clearStatus();
						if (!(err instanceof CancellationException)) {
							Logger.error(err);
							Dialogs.showError(getShell(), "Error", err);
						}
					});
				});
	}

	/**
	 * Loads each query table's schema and foreign keys, then the schemas of both sides of every
	 * foreign key. Status text is posted only for items not yet loaded, but loadSchema is called
	 * in every case. For example, two tables with three foreign keys give six related identifiers,
	 * which may repeat or include the query tables themselves.
	 */
	private void loadMetadata(QueryTree qt, Consumer<String> statusConsumer) {
		List<TableRef> tables = qt.getTables();
		List<ForeignKeyRef> foreignKeyDefs = new ArrayList<>();
		for (TableRef table : tables) {
			TableIdentifier tbl = table.toIdentifier();
			if (!schemaLoader.isSchemaLoaded(tbl)) {
				statusConsumer.accept("Loading schema for " + tbl.getTableName() + "...");
			}
			schemaLoader.loadSchema(tbl);
			if (!schemaLoader.isForeignKeysLoaded(tbl)) {
				statusConsumer.accept("Loading foreign keys for " + tbl.getTableName() + "...");
			}
			foreignKeyDefs.addAll(schemaLoader.getForeignKeys(tbl));
		}
		// load schemas for foreign keys

		List<TableIdentifier> relatedTables = new ArrayList<>();
		for (ForeignKeyRef fk : foreignKeyDefs) {
			var tablePair = UnitMapper.joinPair(fk);
			relatedTables.add(tablePair.getFirst());
			relatedTables.add(tablePair.getSecond());
		}
		for (TableIdentifier table : relatedTables) {
			if (!schemaLoader.isSchemaLoaded(table)) {
				statusConsumer.accept("Loading schema for " + table.getTableName() + "...");
			}
			schemaLoader.loadSchema(table);
		}
	}

	/**
	 * Repeated calls reuse the existing bar and label and only change the text, then relayout the
	 * area so a longer text fits.
	 */
	private void setStatus(String status) {
		if (progressBar == null) {
			progressBar = new ProgressBar(progressArea, SWT.INDETERMINATE);
			progressBar.setLayoutData(GridDataFactory2.builder().create());
		}

		if (progressLabel == null) {
			progressLabel = new Label(progressArea, SWT.NONE);
			progressLabel.setLayoutData(GridDataFactory2.builder().create());
		}

		progressLabel.setText(status);
		progressArea.layout(true);
	}

	/**
	 * Fields are reset to null so the next setStatus builds new widgets instead of touching
	 * disposed ones.
	 */
	private void clearStatus() {
		if (!UiUtils.isDisposed(progressBar)) {
			progressBar.dispose();
			progressBar = null;
		}
		if (!UiUtils.isDisposed(progressLabel)) {
			progressLabel.dispose();
			progressLabel = null;
		}
	}

	/**
	 * Opens an editor tab for each selected unit that has none, then selects the tab of the last
	 * selected unit whether it was new or already open.
	 */
	final void openUnitTabs() {
		List<ImportUnit> units = selectedUnits();
		if (units.isEmpty()) {
			return;
		}

		for (ImportUnit unit : units) {
			if (!openTabs.containsKey(unit)) {
				CTabItem tab = UiUtils.createTabItem(tabFolder, SWT.NONE);
				tab.setShowClose(true);
				DatasetSchemaEditor editor = new DatasetSchemaEditor(
						tabFolder,
						unit.getQueryTree(),
						unit.getSchemaModel(),
						this);
				// After any edit in the editor, the tab title, the overview table and the asterisk
				// are brought in line with the unit.
				editor.addRefreshListener(() -> {
					refreshTabTitle(unit);
					unitViewer.refresh();
					updateTitle();
				});
				tab.setControl(editor);
				openTabs.put(unit, editor);
				// Removal is by value, so closing the tab frees its unit to get a new editor on
				// the next open.
				tab.addDisposeListener(e -> openTabs.values().remove(editor));
				refreshTabTitle(unit);
			}
		}

		ImportUnit last = units.get(units.size() - 1);
		DatasetSchemaEditor lastEditor = openTabs.get(last);
		CTabItem tab = findTab(tabFolder, lastEditor);
		if (tab != null) {
			tabFolder.setSelection(tab);
		}
		updateTitle();
	}

	/**
	 * Edits apply to the selected units: a blank target database, a null key policy or a null
	 * array limit leaves that property unchanged.
	 */
	final void bulkEditUnits() {
		BulkEditDialog editDialog = new BulkEditDialog(getShell());
		editDialog.setMessage("Bulk edit import units");
		if (editDialog.open() != Window.OK) {
			return;
		}

		List<ImportUnit> units = selectedUnits();
		if (StringUtils.isNotBlank(editDialog.getTargetDatabase())) {
			units.forEach(u -> u.setTargetDatabase(editDialog.getTargetDatabase()));
		}

		if (editDialog.getKeyPolicy() != null) {
			units.forEach(u -> u.setKeyPolicy(editDialog.getKeyPolicy()));
		}

		if (editDialog.getArrayLimit() != null) {
			units.forEach(u -> u.setArrayLimit(editDialog.getArrayLimit()));
		}

		unitViewer.refresh();
		updateTitle();
	}

	/**
	 * Units leave the config first; disposing their tabs then fires the dispose listener that
	 * clears their openTabs entries.
	 */
	final void removeUnits() {
		List<ImportUnit> units = selectedUnits();

		// Remove the units from the config
		for (ImportUnit unit : units) {
			importConfig.removeUnit(unit);
		}

		// Close tabs associated with the units.
		for (ImportUnit unit : units) {
			DatasetSchemaEditor editor = openTabs.get(unit);
			if (editor != null) {
				CTabItem tab = findTab(tabFolder, editor);
				if (tab != null) {
					tab.dispose();
				}
			}
		}

		unitViewer.refresh();
		updateTitle();
	}

	/**
	 * Each selected element is cast to ImportUnit, so any other element type would throw a
	 * ClassCastException here.
	 */
	final List<ImportUnit> selectedUnits() {
		return ((List<?>) unitViewer.getStructuredSelection()
				.toList()).stream()
				.map(ImportUnit.class::cast)
				.collect(Collectors.toList());
	}

	/**
	 * Uses the qualified name of the query tree's main table, or a placeholder while the tree has
	 * no root; units without an open tab are skipped.
	 */
	private void refreshTabTitle(ImportUnit unit) {
		TableRef table = null;
		if (unit.getQueryTree().hasRoot()) {
			table = unit.getQueryTree().getMainTable();
		}

		String title;
		if (table != null) {
			title = table.getQualifiedName();
		} else {
			title = "(no source table set)";
		}

		DatasetSchemaEditor editor = openTabs.get(unit);
		if (editor != null) {
			CTabItem tab = findTab(tabFolder, editor);
			if (!UiUtils.isDisposed(tab)) {
				tab.setText(title);
			}

		}
	}

	/**
	 * The prefetch is cancelled with interruption, a failing close is only logged, and
	 * detachSource runs even when no source was attached.
	 */
	final void disconnect() {
		if (prefetchFuture != null) {
			prefetchFuture.cancel(true);
		}
		if (sqlSource != null) {
			try {
				sqlSource.close();
			} catch (Exception e) {
				Logger.warn(e);
			}
			sqlSource = null;
		}
		detachSource();
	}

	/**
	 * The source factory captures this connection, so units run later read from the database
	 * attached here.
	 */
	void attachSource(Database sqlSource) {
		this.sqlSource = sqlSource;
		this.schemaLoader = new SchemaLoader(sqlSource);
		importConfig.setSourceId(sqlSource.getConnectionInfo().getId());
		importConfig.setSource((tree, model, rows, arrays) -> new MigrationSource(sqlSource, tree, model, rows, arrays));

		// updateWidget applies the preview and relayout to the schema preview widget.
		UiUtils.updateWidget(schemaPreview, () -> {
			schemaPreview.show(sqlSource.getConnectionInfo());
			contentArea.layout(true, true);
		});

		// The add units button is enabled only while a source is attached.
		UiUtils.updateWidget(addUnitsItem, () -> addUnitsItem.setEnabled(this.sqlSource != null));
	}

	/**
	 * Clearing the loader as well means createUnit and loadMetadata cannot be used until another
	 * source is attached.
	 */
	private void detachSource() {

		this.sqlSource = null;
		this.schemaLoader = null;
		importConfig.setSourceId(null);
		importConfig.setSource(null);

		UiUtils.updateWidget(schemaPreview, () -> {
			schemaPreview.clear();
			contentArea.layout(true, true);
		});
		UiUtils.updateWidget(addUnitsItem, () -> addUnitsItem.setEnabled(this.sqlSource != null));
	}

	/**
	 * Disconnecting runs on its own thread so closing the connection does not hold up disposal of
	 * the widgets.
	 */
	@Override
	public void dispose() {

		// disconnect from the source database on a separate thread
		Thread t = new Thread(this::disconnect);
		t.start();

		super.dispose();
	}

	final void runSelected() {
		runImport(selectedUnits());
	}

	private void runAll() {
		runImport(importConfig.getAllUnits());
	}

	/**
	 * Stops at the first validation error, then asks for confirmation with the unit count, for
	 * example "3 collections" or "1 collection".
	 */
	private void runImport(List<ImportUnit> units) {

		List<ValidationError> validationErrors = importConfig.validate(units);
		if (!validationErrors.isEmpty()) {
			ValidationError firstError = validationErrors.get(0);
			Dialogs.openWarning(getShell(), firstError.title, firstError.description);
			return;
		}

		if (!Dialogs.openConfirm(getShell(), "Confirm import",
				String.format("Data will be imported into %d %s", units.size(), TextUtils.pluralize("collection", units.size())
				))) {
			return;
		}

		// The limit notice is informational; the import still proceeds after it.
		if (ImportConfig.isUnitLimited()) {
			showUnitLimit(getShell());
		}

		// Import failures are logged and shown with details rather than propagated to the caller.
		try {
			importConfig.importUnits(units);
		} catch (Exception e) {
			Logger.warn(e);
			Dialogs.showErrorDetails(getShell(), "Error during import", e.getMessage(), e);
		}
	}

	/**
	 * Validates every unit, not only the selected ones, and keeps just each error's description.
	 */
	private List<String> collectWarnings() {
		return importConfig.validate(importConfig.getAllUnits()).stream()
				.map(validationError -> validationError.description)
				.collect(Collectors.toList());
	}

	/**
	 * Needs an attached source, since mapping reads schemas through schemaLoader. Example: catalog
	 * empty, schema "sales", table "orders", no default target gives target database "sales" and
	 * collection "orders".
	 */
	private ImportUnit createUnit(TableIdentifier table) {

		ImportUnit unit = new ImportUnit();
		if (Strings.isNullOrEmpty(defaultTargetName)) {
			unit.setTargetDatabase(Strings.isNullOrEmpty(table.getCatalog()) ? table.getSchema() : table.getCatalog());
		} else {
			unit.setTargetDatabase(defaultTargetName);
		}
		unit.setTargetCollection(table.getTable());

		unit.getQueryTree().start(new TableRef(table.getCatalog(), table.getSchema(), table.getTable()));
		UnitMapper.mapUnit(schemaLoader, unit.getQueryTree());
		return unit;
	}

	/**
	 * The model gets a copy, so later edits in the tab do not alter what it holds.
	 */
	private MigrationModel createMigrationModel(String name) {
		return new MigrationModel(name, importConfig.copy());
	}

	/**
	 * Matches by identity of the tab's control and skips disposed items; a null control yields
	 * null.
	 */
	private static CTabItem findTab(CTabFolder tabs, Control control) {
		if (control == null) {
			return null;
		}
		for (CTabItem tab : tabs.getItems()) {
			if (!UiUtils.isDisposed(tab) && tab.getControl() == control) {
				return tab;
			}
		}
		return null;
	}

	Database getSqlSource() {
		return sqlSource;
	}

	SchemaLoader getSchemaLoader() {
		return schemaLoader;
	}

	/**
	 * With no unsaved changes it closes at once. After the dialog, OK allows closing; any other
	 * result allows it only if no unsaved changes remain.
	 */
	@Override
	public boolean canClose() {
		if (hasUnsavedChanges()) {
			UiUtils.prepareClose(this);
			ConfirmCloseDialog dialog = new ConfirmCloseDialog(getShell(), migrationPanel);

			final int status = dialog.open();

			if (status == Dialog.OK) {
				return true;
			} else {
				return !hasUnsavedChanges();
			}
		} else {
			return true;
		}
	}

	@Override
	public boolean tryClose(boolean ignored) {
		return this.canClose();
	}

	/**
	 * Shows numbered first-step instructions; step texts hold link markup, so they are rendered
	 * with Link widgets next to their number labels.
	 */
	public static void showInstructions(Shell shell) {
		Dialogs.showCustom(
				shell,
				"First steps: Migrating your SQL database to MongoDB",
				composite -> {
					Composite content = new Composite(composite, SWT.NONE);
					content.setLayout(LayoutBuilder.builder().create());

					Label summary = new Label(content, SWT.WRAP);
					summary.setText("The SQL \u2192 MongoDB Migration tab lets you import data from multiple SQL tables into MongoDB in just a few steps:\n");
					summary.setLayoutData(GridDataFactory2.builder().span(4, 1).grab(true, false).create());

					List<String> steps = Lists.newArrayList(
							"Choose a source SQL connection.",
							"Add one or more import units in the Overview tab. (<a href=\"" + AppLinks.MIGRATION_FROM_SQL_TUTORIAL_IMPORT_UNIT.getUrl() + "\">What's an import unit?</a>)",
							"Double-click on an import unit to further define table relationships and how they should map to the MongoDB document structure.",
							"View the resulting documents in the JSON preview panel.",
							"Once your configuration is set, select Run Migration from the toolbar."
					);

					Composite stepsArea = new Composite(content, SWT.NONE);
					stepsArea.setLayoutData(GridDataFactory2.builder().span(4, 1).grab(true, false).create());
					stepsArea.setLayout(LayoutBuilder.builder().columns(2).create());

					// The displayed step number is the list index plus one, so the first entry is
					// shown as "1.".
					for (int i = 0; i < steps.size(); i++) {
						String text = steps.get(i);
						int step = i + 1;

						Label stepLabel = new Label(stepsArea, SWT.WRAP);
						stepLabel.setText(step + ".");
						stepLabel.setLayoutData(GridDataFactory2.builder().span(4, 1).create());

						Link stepText = new Link(stepsArea, SWT.WRAP);
						stepText.setText(text);
						stepText.setLayoutData(GridDataFactory2.builder().span(4, 1).grab(true, false).create());
						UiUtils.configureLink(stepText);
					}

					Link docLink = new Link(content, SWT.WRAP);
					docLink.setText("\nReady to migrate your database? View the full <a href=\"" + AppLinks.MIGRATION_FROM_SQL_TUTORIAL.getUrl() + "\">SQL \u2192 MongoDB Migration documentation</a> on our <a href=\"" + AppLinks.KNOWLEDGE_BASE.getUrl() + "\">Knowledge Base</a>.\n");
					UiUtils.configureLink(docLink);
					docLink.setLayoutData(GridDataFactory2.builder().span(4, 1).grab(true, false).create());

					return content;
				},
				MessageDialog.CONFIRM,
				"migration_from_sql_instructions",
				new String[]{IDialogConstants.OK_LABEL},
				SWT.NONE,
				1
		);
	}

	/**
	 * Shows the per-collection document limit notice with a contact link; runImport calls it
	 * whenever ImportConfig reports a unit limit.
	 */
	public static void showUnitLimit(Shell shell) {
		Dialogs.showCustom(shell,
				"This migration is limited to 1,000 documents per collection",
				composite -> {
					Link content = new Link(composite, SWT.WRAP);
					content.setText("Your free trial grants you access to all Enterprise features," +
							" including SQL Migration with a limit of 1,000 documents per collection." +
							"\n\nTo import tables of unlimited size, learn more about our Enterprise license or get in touch with our Sales team at <a href=\"mailto:" + AppLinks.SALES_EMAIL.getUrl() + "\">" + AppLinks.SALES_EMAIL.getUrl() + "</a>.");
					UiUtils.configureLink(content);
					content.setLayoutData(GridDataFactory2.builder().span(4, 1).grab(true, false).create());
					return content;
				},
				MessageDialog.CONFIRM,
				"migration_from_sql_1000_documents_limit",
				new String[]{IDialogConstants.OK_LABEL},
				SWT.NONE,
				1
		);
	}

}
