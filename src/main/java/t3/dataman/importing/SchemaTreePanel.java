/*
 * Builds SchemaItem rows on demand from the model's ObjectNode fields and ArrayNode contents, so
 * every refresh shows the tree as it is now. Nothing here edits the tree: menu actions and drops
 * go to the SchemaTreeListener, and typed renames go to the field edit callback. The context menu
 * is rebuilt from getMenuActions each time it opens. setModel and setActionHandler must both have
 * been called before the menu offers anything, because getMenuActions returns an empty map until
 * then.
 */
package t3.dataman.importing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeColumn;

import t3.utils.TriConsumer;
import t3.utils.Utils;
import t3.utils.docsview.FieldIcons;
import t3.utils.document.FieldType;
import t3.utils.gui.EditActivationStrategy;
import t3.utils.querytree.ArrayNode;
import t3.utils.querytree.ContextNode;
import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.Node;
import t3.utils.querytree.ObjectNode;
import t3.utils.querytree.QueryTree;
import t3.utils.querytree.ValueNode;
import t3.utils.ui.TextEditingSupport;

/**
 * The document's fields as a tree, with each field's source column and type. The edits it offers
 * go to the action handler; renames typed into the tree go to the field edit callback. Fields are
 * dragged before or after another field, or onto an object to move into it.
 */
class SchemaTreePanel extends Composite {

	/**
	 * The context menu puts a separator before these.
	 */
	private static final Set<SchemaAction> GROUP_STARTS = EnumSet.of(SchemaAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY,
			SchemaAction.EDIT, SchemaAction.REMOVE_ONE_FIELD, SchemaAction.REMOVE_MULTIPLE_FIELDS, SchemaAction.MOVE_FIELD_UP,
			SchemaAction.MARK_KEY, SchemaAction.UNMARK_KEY);

	final TreeViewer viewer;
	/**
	 * Kept apart from the viewer input because the labels and the key actions read the key marks
	 * and the root object from it.
	 */
	private QueryTree model;
	private SchemaTreeListener handler;
	/**
	 * Starts as Utils.emptyTriConsumer rather than null, so the editing support always has a
	 * callback to call.
	 */
	private TriConsumer<ObjectNode, String, String> onFieldEdit = Utils.emptyTriConsumer();
	/**
	 * The single named row being dragged, set in dragStart and cleared in dragFinished. The drop
	 * side reads this instead of the transferred text, because a name alone does not tell which
	 * object the field is in.
	 */
	private SchemaItem dragged;

	/**
	 * A row: the field name in its parent object, or for the content of an array a row without a
	 * name. The context is the root or array whose rows the node takes its columns from.
	 */
	static final class SchemaItem {
		/**
		 * Null for the root object's fields. getParent and isWithin walk these links upward.
		 */
		final SchemaItem parentItem;
		final ContextNode context;
		/**
		 * The object that holds the field. Like name, it is null for an array-content row.
		 */
		final ObjectNode parent;
		final String name;
		final Node node;

		SchemaItem(SchemaItem parentItem, ContextNode context, ObjectNode parent, String name, Node node) {
			this.parentItem = parentItem;
			this.context = context;
			this.parent = parent;
			this.name = name;
			this.node = node;
		}

		/**
		 * The object fields are added to when this row is chosen: the object itself, or the
		 * object an array holds.
		 */
		ObjectNode targetObject() {
			// An array row yields the object the array holds. An array of values, an empty array
			// or a value row yields null, so none of these can receive fields.
			Node n = node instanceof ArrayNode ? ((ArrayNode) node).getContent() : node;
			return n instanceof ObjectNode ? (ObjectNode) n : null;
		}

		/**
		 * True when other's node is this row's node or the node of any row above it, compared by
		 * identity. The drop check uses this so a field cannot be moved into itself or into its
		 * own subtree.
		 */
		boolean isWithin(SchemaItem other) {
			for (SchemaItem item = this; item != null; item = item.parentItem) {
				if (item.node == other.node) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Compares node and parent by identity, not by name, so the viewer still recognises a row
		 * after a refresh or a rename, and selection and expansion are kept.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof SchemaItem && ((SchemaItem) o).node == node && ((SchemaItem) o).parent == parent;
		}

		/**
		 * Hashing the node alone agrees with equals, because equal rows always share the same
		 * node.
		 */
		@Override
		public int hashCode() {
			return System.identityHashCode(node);
		}
	}

	SchemaTreePanel(Composite parent, int style) {
		super(parent, style);
		TreeColumnLayout layout = new TreeColumnLayout();
		setLayout(layout);

		// MULTI is what makes the several-field removal in getMenuActions reachable.
		viewer = new TreeViewer(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		viewer.getTree().setHeaderVisible(true);
		// With weights 2, 2 and 1, Field and Source column each get two fifths of the width and
		// Type gets one fifth.
		TreeViewerColumn fieldCol = addColumn(layout, "Field", 2, ColumnLabelProvider.createTextImageProvider(
				e -> fieldLabel((SchemaItem) e), e -> FieldIcons.getIcon(typeOf(((SchemaItem) e).node))));
		fieldCol.setEditingSupport(new TextEditingSupport(viewer) {
			@Override
			protected boolean canEdit(Object element) {
				// The array-content row has no name, so it cannot be renamed.
				return ((SchemaItem) element).name != null;
			}

			@Override
			protected Object getValue(Object element) {
				return ((SchemaItem) element).name;
			}

			@Override
			protected void setValue(Object element, Object value) {
				SchemaItem item = (SchemaItem) element;
				// The tree is not changed here. The callback gets the parent object, the old name
				// and the typed name, and applying the rename is left to it.
				onFieldEdit.accept(item.parent, item.name, (String) value);
			}
		});
		TreeViewerEditor.create(viewer, new EditActivationStrategy(viewer), ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		addColumn(layout, "Source column", 2, ColumnLabelProvider.createTextProvider(e -> sourceLabel((SchemaItem) e)));
		addColumn(layout, "Type", 1, ColumnLabelProvider.createTextProvider(e -> typeOf(((SchemaItem) e).node).toString()));
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				QueryTree tree = (QueryTree) input;
				// Without a root the tree shows nothing. Otherwise the top rows are the root
				// object's fields, under the root context, with no parent row.
				return tree.hasRoot() ? fieldsOf(null, tree.getRoot(), tree.getRootObject()).toArray() : new Object[0];
			}

			@Override
			public Object[] getChildren(Object element) {
				return childrenOf((SchemaItem) element).toArray();
			}

			@Override
			public Object getParent(Object element) {
				// Each row carries its parent, so the viewer can go up the tree without searching.
				return ((SchemaItem) element).parentItem;
			}

			@Override
			public boolean hasChildren(Object element) {
				// This builds the whole child list just to test whether it is empty.
				return !childrenOf((SchemaItem) element).isEmpty();
			}
		});

		Menu menu = new Menu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				// The menu is rebuilt on every opening, so it matches the current selection and
				// model.
				PopupMenuBuilder builder = new PopupMenuBuilder();
				getMenuActions().forEach((action, run) -> {
					// A separator is added only for group starts that are actually offered.
					// Because the map iterates in enum order, the groups come out in the order
					// they are declared.
					if (GROUP_STARTS.contains(action)) {
						builder.addSeparator();
					}
					builder.addItem(action.getLabel(), run);
				});
				// Items from the previous opening are removed before the new ones are added, so
				// they do not pile up.
				MenuHelper.clear(menu);
				MenuHelper.fill(menu, builder);
			}
		});
		setupDragAndDrop();
	}

	private TreeViewerColumn addColumn(TreeColumnLayout layout, String title, int weight, ColumnLabelProvider labels) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		layout.setColumnData(column.getColumn(), new ColumnWeightData(weight));
		column.setLabelProvider(labels);
		return column;
	}

	private String fieldLabel(SchemaItem item) {
		// The nameless row for an array's content, made by childrenOf when an array holds another
		// array.
		if (item.name == null) {
			return "[array content]";
		}
		// For example, a root field id that is marked as a key shows as "id (key)".
		return model.isMarked(item.parent, item.name) ? item.name + " (key)" : item.name;
	}

	/**
	 * For example, an array over dataset orders whose content is a value of orders.total shows
	 * "rows of orders: orders.total". The recursive call wraps the content in a temporary row only
	 * to reuse the value case. Object rows get an empty label.
	 */
	private static String sourceLabel(SchemaItem item) {
		Node node = item.node;
		if (node instanceof ArrayNode) {
			ArrayNode array = (ArrayNode) node;
			Node content = array.getContent();
			return "rows of " + array.getContext().getMainDataset().getName()
					+ (content instanceof ValueNode ? ": " + sourceLabel(new SchemaItem(item, array, null, null, content)) : "");
		}
		if (node instanceof ValueNode) {
			ValueNode value = (ValueNode) node;
			return value.getColumnRef().getDatasetName() + "." + value.getColumnRef().getColumn();
		}
		return "";
	}

	private static FieldType typeOf(Node node) {
		if (node instanceof ValueNode) {
			return ((ValueNode) node).getFieldType();
		}
		// Any node that is neither a value nor an array is shown as OBJECT.
		return node instanceof ArrayNode ? FieldType.ARRAY : FieldType.OBJECT;
	}

	/**
	 * Makes one row per field, in the object's field order, all sharing the given context and
	 * parent row.
	 */
	private static List<SchemaItem> fieldsOf(SchemaItem parentItem, ContextNode context, ObjectNode object) {
		List<SchemaItem> items = new ArrayList<>();
		for (Pair<String, Node> field : object.getFields()) {
			items.add(new SchemaItem(parentItem, context, object, field.getKey(), field.getValue()));
		}
		return items;
	}

	/**
	 * An object's fields; for an array, the fields of the object it holds, or a row for the array
	 * it holds.
	 */
	private static List<SchemaItem> childrenOf(SchemaItem item) {
		if (item.node instanceof ObjectNode) {
			return fieldsOf(item, item.context, (ObjectNode) item.node);
		}
		if (item.node instanceof ArrayNode) {
			ArrayNode array = (ArrayNode) item.node;
			if (array.getContent() instanceof ObjectNode) {
				// The content's rows take the array as their context, because their columns come
				// from the array's own dataset.
				return fieldsOf(item, array, (ObjectNode) array.getContent());
			}
			if (array.getContent() instanceof ArrayNode) {
				// The inner array gets a nameless row so that its own content can be shown below
				// it. An array of values has no child rows, because its value is shown in the
				// source column instead.
				return Collections.singletonList(new SchemaItem(item, array, null, null, array.getContent()));
			}
		}
		return Collections.emptyList();
	}

	private void setupDragAndDrop() {
		// Only the field name travels as text. Text dropped from anywhere else finds dragged null
		// and is refused.
		Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
		viewer.addDragSupport(DND.DROP_MOVE, transfers, new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				List<SchemaItem> selected = selectedItems();
				// Only a single named row can be dragged. The array-content row and multiple
				// selections are refused by setting doit to false.
				dragged = selected.size() == 1 && selected.get(0).name != null ? selected.get(0) : null;
				event.doit = dragged != null;
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = dragged.name;
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				dragged = null;
			}
		});
		viewer.addDropSupport(DND.DROP_MOVE, transfers, new ViewerDropAdapter(viewer) {
			@Override
			public boolean validateDrop(Object target, int operation, TransferData transferType) {
				if (dragged == null || !(target instanceof SchemaItem) || ((SchemaItem) target).isWithin(dragged)) {
					return false;
				}
				SchemaItem item = (SchemaItem) target;
				// Dropped onto a row, the target must hold an object to receive the field. Dropped
				// before or after a row, the target must be a named field to order against.
				return getCurrentLocation() == LOCATION_ON ? item.targetObject() != null : item.name != null;
			}

			@Override
			public boolean performDrop(Object data) {
				SchemaItem target = (SchemaItem) getCurrentTarget();
				// Before and after pass the target's parent object, so a field can change object
				// as well as position. A drop onto a row moves the field into that row's object.
				if (getCurrentLocation() == LOCATION_BEFORE) {
					handler.moveFieldBefore(dragged.parent, dragged.name, target.parent, target.name);
				} else if (getCurrentLocation() == LOCATION_AFTER) {
					handler.moveFieldAfter(dragged.parent, dragged.name, target.parent, target.name);
				} else {
					handler.moveField(dragged.parent, dragged.name, target.targetObject());
				}
				// No refresh happens here; updating the view after the move is left to the
				// handler's side.
				return true;
			}
		});
	}

	public void setModel(QueryTree model) {
		// The model is set before the input so that the label provider, which reads the model,
		// sees the new one when the rows are first drawn.
		this.model = model;
		viewer.setInput(model);
		viewer.expandAll();
	}

	public void setActionHandler(SchemaTreeListener handler) {
		this.handler = handler;
	}

	/**
	 * Every callback given runs when the selection changes.
	 */
	public void setOnChange(Runnable onChange) {
		viewer.addSelectionChangedListener(e -> onChange.run());
	}

	/**
	 * Told the object, the old and the new name of a field renamed in the tree.
	 */
	public void setOnFieldEdit(TriConsumer<ObjectNode, String, String> onFieldEdit) {
		this.onFieldEdit = onFieldEdit;
	}

	public void refresh() {
		// Rows are rebuilt from the model, expanded again, and then each column is sized to fit
		// its content.
		viewer.refresh();
		viewer.expandAll();
		for (TreeColumn column : viewer.getTree().getColumns()) {
			column.pack();
		}
	}

	/**
	 * The join of the selected row: an array's own, otherwise the one of the root or array the
	 * row belongs to. Null without a single selected row.
	 */
	public DatasetJoin getSelectedFieldJoin() {
		List<SchemaItem> selected = selectedItems();
		if (selected.size() != 1) {
			return null;
		}
		SchemaItem item = selected.get(0);
		// For example, an array field gives the array's own join, a value field inside that array
		// gives the same join through its context, and a root field gives the root's join.
		return item.node instanceof ArrayNode ? ((ArrayNode) item.node).getContext() : item.context.getContext();
	}

	private List<SchemaItem> selectedItems() {
		List<SchemaItem> items = new ArrayList<>();
		for (Object o : viewer.getStructuredSelection().toList()) {
			items.add((SchemaItem) o);
		}
		return items;
	}

	/**
	 * The actions the selection allows, in menu order, each bound to the handler call it stands
	 * for. Without a selection the root object takes the additions.
	 */
	public Map<SchemaAction, Runnable> getMenuActions() {
		// The EnumMap keeps the actions in enum order, which is the menu order.
		Map<SchemaAction, Runnable> actions = new EnumMap<>(SchemaAction.class);
		if (model == null || !model.hasRoot() || handler == null) {
			return actions;
		}
		List<SchemaItem> selected = selectedItems();
		// Several rows allow only removing them all, and only when each row is a named field. A
		// selection that includes an array-content row offers nothing.
		if (selected.size() > 1) {
			if (selected.stream().allMatch(i -> i.name != null)) {
				List<Pair<ObjectNode, String>> targets = new ArrayList<>();
				selected.forEach(i -> targets.add(new Pair<>(i.parent, i.name)));
				actions.put(SchemaAction.REMOVE_MULTIPLE_FIELDS, () -> handler.removeFields(targets));
			}
			return actions;
		}
		// With nothing selected, a nameless row for the root object stands in, so only additions
		// to the root and a one-to-one relation on the root context are offered.
		SchemaItem item = selected.isEmpty() ? new SchemaItem(null, model.getRoot(), null, null, model.getRootObject()) : selected.get(0);
		Node node = item.node;
		// An array row adds one-to-one relations to its own join. Any other row adds them to the
		// join of the root or array it belongs to.
		ContextNode context = node instanceof ArrayNode ? (ArrayNode) node : item.context;
		actions.put(SchemaAction.ADD_ONE_TO_ONE, () -> handler.addOneToOneRelation(context));
		ObjectNode object = item.targetObject();
		if (object != null) {
			actions.put(SchemaAction.ADD_FINAL_FIELD, () -> handler.addColumnField(object));
			actions.put(SchemaAction.ADD_ARRAY_FIELD, () -> handler.addOneToManyField(object));
			actions.put(SchemaAction.ADD_OBJECT_FIELD, () -> handler.addObjectField(object));
		}
		if (node instanceof ArrayNode) {
			ArrayNode array = (ArrayNode) node;
			// An empty array can be given one kind of content. A filled array can only be cleared,
			// which it must be before it can take another kind.
			if (array.getContent() == null) {
				actions.put(SchemaAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY, () -> handler.setValueContent(array));
				actions.put(SchemaAction.SET_ARRAY_AS_CONTENT_OF_ARRAY, () -> handler.addOneToManyContent(array));
				actions.put(SchemaAction.SET_OBJECT_AS_CONTENT_OF_ARRAY, () -> handler.setObjectContent(array));
			} else {
				actions.put(SchemaAction.CLEAR_ARRAY, () -> handler.clearContent(array));
			}
			if (array.getContent() instanceof ValueNode) {
				// An array field is never a ValueNode, so addFieldActions cannot replace this EDIT
				// entry.
				actions.put(SchemaAction.EDIT, () -> handler.configureValue((ValueNode) array.getContent()));
			}
		}
		if (item.name != null) {
			addFieldActions(actions, item.parent, item.name, node);
		}
		return actions;
	}

	private void addFieldActions(Map<SchemaAction, Runnable> actions, ObjectNode parent, String name, Node node) {
		if (node instanceof ValueNode) {
			actions.put(SchemaAction.EDIT, () -> handler.configureField(parent, name));
		}
		actions.put(SchemaAction.RENAME, () -> {
			// The sibling names are read when the item is chosen, not when the menu was built. The
			// field's own name is removed from them and passed separately.
			Set<String> others = new HashSet<>(parent.getFieldNames());
			others.remove(name);
			FieldNameDialog dialog = new FieldNameDialog(getShell(), new FieldNameOptions(others, name));
			dialog.setShellTitle("Rename field");
			if (dialog.open() == Window.OK) {
				handler.renameField(parent, name, dialog.getFieldName());
			}
		});
		actions.put(SchemaAction.REMOVE_ONE_FIELD, () -> handler.removeFields(Collections.singletonList(new Pair<>(parent, name))));
		// The index is taken when the menu is built. For example, with fields a, b and c and b
		// selected, up moves b before a and down moves b after c. The first field gets no up and
		// the last gets no down.
		List<String> names = parent.getFieldNames();
		int index = names.indexOf(name);
		if (index > 0) {
			actions.put(SchemaAction.MOVE_FIELD_UP, () -> handler.moveFieldBefore(parent, name, parent, names.get(index - 1)));
		}
		if (index < names.size() - 1) {
			actions.put(SchemaAction.MOVE_FIELD_DOWN, () -> handler.moveFieldAfter(parent, name, parent, names.get(index + 1)));
		}
		// the document's key is built from fields of the root object
		if (parent == model.getRootObject()) {
			// Marking and unmarking are offered one at a time, depending on the field's current
			// mark.
			if (model.isMarked(parent, name)) {
				actions.put(SchemaAction.UNMARK_KEY, () -> handler.unmarkField(parent, name));
			} else {
				actions.put(SchemaAction.MARK_KEY, () -> handler.markField(parent, name));
			}
		}
	}
}
