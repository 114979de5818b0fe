package t3.dataman.importing;

import org.apache.commons.math3.util.Pair;

import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.SchemaQualifier;
import t3.sqlnosql.TableIdentifier;
import t3.sqlnosql.schema.Column;
import t3.utils.querytree.ColumnRef;
import t3.utils.querytree.ObjectNode;
import t3.utils.querytree.QueryTree;
import t3.utils.querytree.TableRef;
import t3.utils.querytree.ValueNode;

/**
 * Maps table columns onto document fields, with the schemas the loader gives.
 */
class UnitMapper {

	private UnitMapper() {
	}

	/**
	 * Fills a new unit's tree, whose root dataset is set: every column of the root table becomes
	 * a field of the root object.
	 */
	static void mapUnit(SchemaLoader schemaLoader, QueryTree tree) {
		addRootFields(schemaLoader, tree);
	}

	static void addRootFields(SchemaLoader schemaLoader, QueryTree tree) {
		addTableFields(schemaLoader, tree.getRootObject(), tree.getMainTable());
	}

	/**
	 * Adds one field per column of the dataset's table, in column order, each named after its
	 * column (made a valid key, unique in the object) and typed by SchemaQualifier.toFieldType.
	 */
	static void addTableFields(SchemaLoader schemaLoader, ObjectNode object, TableRef dataset) {
		for (Column column : schemaLoader.loadSchema(dataset.toIdentifier()).getColumns()) {
			String field = NamingUtils.uniqueName(NamingUtils.toFieldName(column.getName()), object.getFieldNames());
			object.addField(field, new ValueNode(new ColumnRef(dataset.getName(), column.getName()),
					SchemaQualifier.toFieldType(column, SchemaQualifier.TYPE_MAP)));
		}
	}

	/**
	 * The two tables a foreign key joins: the one it is defined on, then the one it refers to.
	 */
	static Pair<TableIdentifier, TableIdentifier> joinPair(ForeignKeyRef foreignKey) {
		return new Pair<>(foreignKey.getFromTableIdentifier(), foreignKey.getToTableIdentifier());
	}
}
