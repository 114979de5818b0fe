package t3.dataman.importing;

import java.util.Collection;

/**
 * Names for datasets and document fields: unique against the names in use, and valid as MongoDB
 * field keys.
 */
class NamingUtils {

	private NamingUtils() {
	}

	/**
	 * The base name if it is unused, otherwise the first of base_2, base_3 and so on that is.
	 */
	static String uniqueName(String base, Collection<String> usedNames) {
		String name = base;
		for (int i = 2; usedNames.contains(name); i++) {
			name = base + "_" + i;
		}
		return name;
	}

	/**
	 * A field key is valid when it is not empty, does not start with $ and holds neither a dot nor
	 * the null character.
	 */
	static boolean isValidKey(String name) {
		return name != null && !name.isEmpty() && !name.startsWith("$")
				&& name.indexOf('.') < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * The table name made a valid field key: dots and null characters become underscores, and so
	 * does a leading $.
	 */
	static String toFieldName(String tableName) {
		String name = tableName.replace('.', '_').replace('\0', '_');
		return name.startsWith("$") ? "_" + name.substring(1) : name;
	}
}
