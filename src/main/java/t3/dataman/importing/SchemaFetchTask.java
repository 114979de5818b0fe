package t3.dataman.importing;

import java.util.List;
import java.util.concurrent.Callable;

import t3.sqlnosql.TableIdentifier;
import t3.utils.connman.ProgressDialog;

/**
 * Loads the schemas of the chosen tables into the loader's cache on a worker thread, one progress
 * step a table. Setting cancelled stops it before the next table.
 */
class SchemaFetchTask implements Callable<Void> {

	private final SchemaLoader schemaLoader;
	private final List<TableIdentifier> tables;
	private final ProgressDialog progress;
	volatile boolean cancelled;

	SchemaFetchTask(SchemaLoader schemaLoader, List<TableIdentifier> tables, ProgressDialog progress) {
		this.schemaLoader = schemaLoader;
		this.tables = tables;
		this.progress = progress;
	}

	@Override
	public Void call() {
		progress.begin(tables.size());
		try {
			for (TableIdentifier table : tables) {
				if (cancelled) {
					break;
				}
				progress.step("Loading schema for " + table.getTableName() + "...");
				schemaLoader.loadSchema(table);
			}
		} finally {
			progress.done();
		}
		return null;
	}
}
