package t3.dataman.importing;

/**
 * What each element of an array made from a one-to-many relation holds. The description is the
 * text shown in the combo.
 */
enum ArrayContentOption {

	OBJECT_WITH_AUTO_FIELDS("Objects with a field for every column of the child table"),
	EMPTY_OBJECT("Empty objects, to add fields to later"),
	FINAL_VALUE("Values of one column of the child table");

	private final String description;

	ArrayContentOption(String description) {
		this.description = description;
	}

	String getDescription() {
		return description;
	}
}
