package t3.dataman.importing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.querytree.ArrayNode;
import t3.utils.querytree.ContextNode;
import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.JoinRelation;
import t3.utils.querytree.Node;
import t3.utils.querytree.ObjectNode;

/**
 * The root's table on top; under the main dataset of each join, the datasets joined one-to-one
 * into it and the main datasets of the arrays it holds.
 */
class RelationContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		RelationTreeInput input = (RelationTreeInput) inputElement;
		if (!input.model.hasRoot()) {
			return new Object[0];
		}
		DatasetJoin root = input.model.getRoot().getContext();
		return new Object[] { new RelationNode(input, root, root.getMainDataset()) };
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement.getClass() != RelationNode.class) {
			return new Object[0];
		}
		RelationNode node = (RelationNode) parentElement;
		List<Object> children = new ArrayList<>();
		for (JoinRelation relation : node.join.getRelations()) {
			children.add(new DatasetNode(node.input, node.join, relation));
		}
		List<ArrayNode> arrays = new ArrayList<>();
		collectArrays(contentOf(node.input, node.join), arrays);
		for (ArrayNode array : arrays) {
			children.add(new RelationNode(node.input, array.getContext(), array.getContext().getMainDataset()));
		}
		return children.toArray();
	}

	/**
	 * The content of the context node whose join this is.
	 */
	private static Node contentOf(RelationTreeInput input, DatasetJoin join) {
		ContextNode context = findContext(input.model.getRoot(), join);
		return context == null ? null : context.getContent();
	}

	private static ContextNode findContext(Node node, DatasetJoin join) {
		if (node instanceof ContextNode) {
			ContextNode context = (ContextNode) node;
			return context.getContext() == join ? context : findContext(context.getContent(), join);
		}
		if (node instanceof ObjectNode) {
			for (var field : ((ObjectNode) node).getFields()) {
				ContextNode found = findContext(field.getValue(), join);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The arrays in the node, not looking inside the arrays found: the arrays one join holds.
	 */
	private static void collectArrays(Node node, List<ArrayNode> arrays) {
		if (node instanceof ArrayNode) {
			arrays.add((ArrayNode) node);
		} else if (node instanceof ObjectNode) {
			for (var field : ((ObjectNode) node).getFields()) {
				collectArrays(field.getValue(), arrays);
			}
		}
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}
}
