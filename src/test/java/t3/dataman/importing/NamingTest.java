/*
 * Checks the naming rules the import relies on. The MongoDB database and collection validators
 * return an empty list for a valid name and one message per broken rule. NamingUtils turns
 * arbitrary column names into valid document keys and picks names that are not taken yet.
 * SchemaQualifier.toFieldType maps a SQL column type onto a field type, but only onto types
 * present in the list it is given.
 */
package t3.dataman.importing;

import static org.junit.jupiter.api.Assertions.*;
import static t3.utils.MongoNames.validateCollectionName;
import static t3.utils.MongoNames.validateDatabaseName;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import t3.sqlnosql.SchemaQualifier;
import t3.sqlnosql.schema.Column;
import t3.sqlnosql.schema.SqlType;
import t3.utils.document.FieldType;

class NamingTest {

	@Test
	void databaseNamesGetOneMessagePerBrokenRule() {
		assertEquals(List.of(), validateDatabaseName("shop_2018-Q1"));
		assertEquals(List.of(), validateDatabaseName("x".repeat(63)));
		// Each string breaks exactly one rule. Sixty-four ASCII letters fail where 63 pass, and 32
		// copies of é also fail although they are fewer than 63 characters, so the limit is not a
		// plain character count.
		for (String bad : List.of("", "a.b", "a b", "a/b", "a\\b", "a\"b", "a$b", "a*b", "a:b", "a?b", "a\0b", "x".repeat(64), "\u00e9".repeat(32))) {
			assertEquals(1, validateDatabaseName(bad).size(), bad);
		}
		// A null name is reported exactly like an empty one.
		assertEquals(validateDatabaseName(""), validateDatabaseName(null));
		// One name gets three messages back, so the validator reports every rule the name breaks
		// instead of stopping at the first.
		assertEquals(3, validateDatabaseName("a.<\0").size());
	}

	@Test
	void collectionNamesGetOneMessagePerBrokenRule() {
		assertEquals(List.of(), validateCollectionName("order.items-2"));
		// "system.users" fails while "my.system.log" passes, so the system rule only looks at the
		// start of the name.
		assertEquals(List.of(), validateCollectionName("my.system.log"));
		for (String bad : List.of("", "a$b", "a\0b", "system.users")) {
			assertEquals(1, validateCollectionName(bad).size(), bad);
		}
		// The name breaks both the system-prefix rule and the dollar rule, which gives two
		// messages.
		assertEquals(2, validateCollectionName("system.$x").size());
	}

	@Test
	void fieldKeysAndUniqueNames() {
		assertTrue(NamingUtils.isValidKey("a_b$"));
		for (String bad : new String[] {null, "", "$a", "a.b", "a\0"}) {
			assertFalse(NamingUtils.isValidKey(bad), bad);
		}
		assertEquals("dbo_orders$", NamingUtils.toFieldName("dbo.orders$"));
		// Whatever replacements toFieldName makes for a leading dollar, a dot and a null
		// character, the result must pass isValidKey.
		assertTrue(NamingUtils.isValidKey(NamingUtils.toFieldName("$a.b\0")));

		// A free base name is returned unchanged, even when a suffixed form such as "id_2" is
		// already taken.
		assertEquals("id", NamingUtils.uniqueName("id", Set.of("id_2")));
		// With "id" and "id_2" taken, the lowest free suffix is 3, and the later "id_4" does not
		// push it higher.
		assertEquals("id_3", NamingUtils.uniqueName("id", List.of("id", "id_2", "id_4")));
	}

	@Test
	void columnTypesMapOntoTheOfferedFieldTypes() {
		assertEquals(FieldType.UNDEFINED, SchemaQualifier.TYPE_MAP.get(0));
		for (SqlType type : SqlType.values()) {
			FieldType mapped = SchemaQualifier.toFieldType(new Column("c", type, true, false), SchemaQualifier.TYPE_MAP);
			assertNotEquals(FieldType.UNDEFINED, mapped, type.name());
		}
		Column started = new Column("started", SqlType.DATETIME, true, false);
		assertEquals(FieldType.DATE, SchemaQualifier.toFieldType(started, SchemaQualifier.TYPE_MAP));
		// This list offers no DATE, so a DATETIME column falls back to UNDEFINED rather than to
		// another type on offer.
		assertEquals(FieldType.UNDEFINED, SchemaQualifier.toFieldType(started, List.of(FieldType.UNDEFINED, FieldType.STRING)));
		assertEquals(FieldType.UNDEFINED, SchemaQualifier.toFieldType(null, SchemaQualifier.TYPE_MAP));
	}
}
