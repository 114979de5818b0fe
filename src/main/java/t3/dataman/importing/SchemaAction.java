/*
 * Lists each edit the schema tree can offer, with its menu label, where & marks the mnemonic.
 * SchemaTreePanel gathers the actions in an EnumMap, so the declaration order here is also the
 * order of the items in the menu.
 */
package t3.dataman.importing;

/**
 * The edits the schema tree offers for its selection; SchemaTreePanel.getMenuActions binds each
 * one the selection allows to its SchemaTreeListener call.
 */
enum SchemaAction implements MenuAction {

	ADD_ONE_TO_ONE("Add &one-to-one relationship..."),
	ADD_FINAL_FIELD("Add &field..."),
	ADD_ARRAY_FIELD("Add &array from one-to-many relationship..."),
	ADD_OBJECT_FIELD("Add o&bject..."),
	SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY("Set array content: &values of a column..."),
	SET_ARRAY_AS_CONTENT_OF_ARRAY("Set array content: a&rray from one-to-many relationship..."),
	SET_OBJECT_AS_CONTENT_OF_ARRAY("Set array content: o&bject"),
	EDIT("&Configure..."),
	RENAME("Re&name..."),
	CLEAR_ARRAY("C&lear array content"),
	REMOVE_ONE_FIELD("&Remove field"),
	/**
	 * Shares its mnemonic with REMOVE_ONE_FIELD, but the two never show together: this one is
	 * offered only when several rows are selected.
	 */
	REMOVE_MULTIPLE_FIELDS("&Remove selected fields"),
	MOVE_FIELD_UP("Move &up"),
	MOVE_FIELD_DOWN("Move &down"),
	MARK_KEY("&Mark as key field"),
	UNMARK_KEY("Un&mark as key field");

	private final String label;

	SchemaAction(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
