/*
 * Lists the three choices for adding fields for a child table's columns, each with a description
 * shown to the user.
 */
package t3.dataman.importing;

public enum AddMode {

	NESTED_OBJECT("Add fields in a nested object"),
	SAME_LEVEL("Add fields on the same level"),
	DO_NOT_ADD("Do not add any fields yet");

	private final String description;

	private AddMode(String description) {
		this.description = description;
	}

	final String getDescription() {
		return description;
	}

}
