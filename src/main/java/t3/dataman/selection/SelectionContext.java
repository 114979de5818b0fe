package t3.dataman.selection;

import t3.sqlnosql.Database;

/**
 * What the user last chose, for the parts of the program that act on it.
 */
public class SelectionContext {

	private static final SelectionContext CURRENT = new SelectionContext();

	public final Connections connections = new Connections();

	public static SelectionContext current() {
		return CURRENT;
	}

	/**
	 * The SQL connection the user last chose; the parts that take it over close it.
	 */
	public static class Connections {

		private volatile Database selected;

		/**
		 * Null when none has been chosen.
		 */
		public Database selectedDatabase() {
			return selected;
		}

		public void select(Database database) {
			selected = database;
		}
	}
}
