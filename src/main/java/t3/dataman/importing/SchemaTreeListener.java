package t3.dataman.importing;

import java.util.List;

import t3.utils.querytree.ArrayNode;
import t3.utils.querytree.ContextNode;
import t3.utils.querytree.ObjectNode;
import t3.utils.querytree.ValueNode;

/**
 * The edits the schema tree asks for; FieldActionHandler applies them to the unit's tree.
 */
interface SchemaTreeListener {

	void addOneToOneRelation(ContextNode context);

	void addColumnField(ObjectNode object);

	void addObjectField(ObjectNode object);

	void addOneToManyField(ObjectNode object);

	void setObjectContent(ArrayNode array);

	void setValueContent(ArrayNode array);

	void addOneToManyContent(ArrayNode array);

	void clearContent(ArrayNode array);

	void configureValue(ValueNode value);

	void renameField(ObjectNode object, String oldName, String newName);

	void configureField(ObjectNode object, String fieldName);

	/**
	 * @param targets Pairs of the parent ObjectNode and the field name
	 */
	void removeFields(List targets);

	void markField(ObjectNode object, String name);

	void unmarkField(ObjectNode object, String name);

	void moveField(ObjectNode source, String name, ObjectNode target);

	void moveFieldAfter(ObjectNode source, String name, ObjectNode target, String ref);

	void moveFieldBefore(ObjectNode source, String name, ObjectNode target, String ref);
}
