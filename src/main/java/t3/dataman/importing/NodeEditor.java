/*
 * Declares edit operations on a query tree, grouped by what each takes: the whole ContextNode
 * content, an ObjectNode with field names, an ArrayNode, or a ValueNode.
 */
package t3.dataman.importing;

import java.util.List;

import t3.utils.querytree.ArrayNode;
import t3.utils.querytree.ContextNode;
import t3.utils.querytree.ObjectNode;
import t3.utils.querytree.ValueNode;

/**
 * Edit operations on a query tree of object, array and value nodes.
 */
interface NodeEditor {

	public void setContent(ContextNode newContent);

	public void clearFields(ObjectNode object);

	public void sortFields(ObjectNode object);

	public void copyFields(ObjectNode object);

	public void addItem(ArrayNode arrayNode);

	public void removeItem(ArrayNode arrayNode);

	public void moveItem(ArrayNode arrayNode);

	public void replaceItem(ArrayNode arrayNode);

	public void setValue(ValueNode value);

	public void renameField(ObjectNode parent, String oldName, String newName);

	public void addField(ObjectNode parent, String name);

	/**
	 * The raw List leaves the element type unchecked at compile time.
	 */
	public void setFields(List fields);

	public void removeField(ObjectNode parent, String field);

	/**
	 * Only the field name is passed, so the new type is not an argument and must come from the
	 * implementer.
	 */
	public void setFieldType(ObjectNode parent, String fieldName);

	/**
	 * In the move and copy methods the destination comes before the source.
	 */
	public void moveFieldTo(ObjectNode to, String fieldName, ObjectNode from);

	/**
	 * Each side has its own name, so the destination name may differ from the source name.
	 */
	public void moveFieldToNamed(ObjectNode to, String toName, ObjectNode from, String fromName);

	public void copyFieldToNamed(ObjectNode to, String toName, ObjectNode from, String fromName);

}
