/*
 * Bundles the names already taken with the name a FieldNameEditor starts with.
 */
package t3.dataman.importing;

import java.util.Set;

class FieldNameOptions {

	final Set<String> existingNames;

	final String currentName;

	public FieldNameOptions(Set<String> existingNames, String currentName) {
		this.existingNames = existingNames;
		this.currentName = currentName;
	}

	public String getCurrentName() {
		return currentName;
	}

}
