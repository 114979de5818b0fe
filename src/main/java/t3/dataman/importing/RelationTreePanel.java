/*
 * Three-column tree (Table, Alias, Joined on) showing a QueryTree's datasets and joins through a
 * RelationTreeInput, which also holds the current relation and a JoinResolver. Callers attach
 * behaviour through the on... callbacks. The context menu, rebuilt each time it opens, offers
 * adding a relationship under the common root join of the selection, editing one selected dataset
 * and removing one selected relation node. setModel creates a new input, setRelation changes the
 * relation on that input and refreshes, and refresh expands every node again and resizes the
 * columns to fit.
 */
package t3.dataman.importing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.utils.TreePaths;
import t3.utils.Utils;
import t3.utils.gui.EditActivationStrategy;
import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.JoinCondition;
import t3.utils.querytree.JoinRelation;
import t3.utils.migration.JoinResolver;
import t3.utils.querytree.QueryTree;
import t3.utils.querytree.TableRef;

class RelationTreePanel extends Composite {

	final TreeViewer viewer;
	/**
	 * Callbacks start as values from Utils.emptyConsumer or Utils.emptyBiConsumer and are replaced
	 * through the setters below.
	 */
	private Consumer<DatasetJoin> onAddRelation = Utils.emptyConsumer();
	private BiConsumer<DatasetJoin, JoinRelation> onEditDataset = Utils.emptyBiConsumer();
	BiConsumer<DatasetJoin, TableRef> onRemoveDataset = Utils.emptyBiConsumer();
	BiConsumer<String, String> onItemAction = Utils.emptyBiConsumer();

	public RelationTreePanel(Composite parent, int style) {
		super(parent, style);

		// Create TreeColumnLayout
		TreeColumnLayout treeColLayout = new TreeColumnLayout();
		setLayout(treeColLayout);

		viewer = new TreeViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
		// Hash lookup maps elements to tree items by equals and hashCode, so node types must keep
		// these two consistent.
		viewer.setUseHashlookup(true);
		TreeViewerColumn tableCol = new TreeViewerColumn(viewer, SWT.NONE);
		treeColLayout.setColumnData(tableCol.getColumn(), new ColumnWeightData(1));
		tableCol.getColumn().setText("Table");
		tableCol.setLabelProvider(new DatasetLabelProvider(this));
		TreeViewerColumn aliasCol = new TreeViewerColumn(viewer, SWT.NONE);
		treeColLayout.setColumnData(aliasCol.getColumn(), new ColumnWeightData(1));
		aliasCol.getColumn().setText("Alias");
		aliasCol.setLabelProvider(new AliasLabelProvider(this));
		// Alias is the only editable column.
		aliasCol.setEditingSupport(new TreeAliasEditingSupport(this, viewer));
		TreeViewerEditor.create(viewer, new EditActivationStrategy(viewer), ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		TreeViewerColumn joinCol = new TreeViewerColumn(viewer, SWT.NONE);
		treeColLayout.setColumnData(joinCol.getColumn(), new ColumnWeightData(1));
		joinCol.getColumn().setText("Joined on");
		joinCol.setLabelProvider(new JoinedOnLabelProvider(this));
		viewer.setContentProvider(new RelationContentProvider());
		viewer.getTree().setHeaderVisible(true);

		// widen measured items
		Tree tree = viewer.getTree();
		// Each measured item is reported 12 pixels wider than SWT measured it.
		int iconWidth = 12;
		tree.addListener(SWT.MeasureItem, event -> {
			if (event.type == SWT.MeasureItem) {
				event.width += iconWidth;
			}
		});

		// context menu
		Menu treeMenu = new Menu(tree);
		tree.setMenu(treeMenu);
		treeMenu.addMenuListener(new TreeMenuListener(this, treeMenu));

		viewer.getControl().addKeyListener(new TreeKeyListener(this));

	}

	final void buildContextMenu(Menu contextMenu) {
		PopupMenuBuilder builder = new PopupMenuBuilder();

		// selectedRelation is null when nothing is selected, so the add item appears only when
		// some node is selected.
		DatasetJoin selRelation = selectedRelation();
		if (selRelation != null) {
			builder.addItem("Add &one-to-one relationship",
					() -> onAddRelation.accept(selRelation));
		}

		builder.addSeparator();

		// selectedNode is non-null only for exactly one selected node, so editing a dataset and
		// removing a relation both need a single selection.
		ImportNode selItem = selectedNode();
		if (selItem instanceof DatasetNode) {
			JoinRelation ds = ((DatasetNode) selItem).joinRelation;
			builder.addItem("&Edit dataset properties",
					() -> onEditDataset.accept(selItem.getJoin(), ds));
		}
		if (selItem instanceof RelationNode) {
			RelationNode relNode = (RelationNode) selItem;
			builder.addItem("&Remove dataset", SWT.DEL,
					() -> onRemoveDataset.accept(relNode.getJoin(), relNode.getDataset()));
		}

		// populate the menu
		MenuHelper.clear(contextMenu);
		MenuHelper.fill(contextMenu, builder);
	}

	public void setModel(QueryTree model) {
		// Each call creates a new input, so a relation set earlier through setRelation stays on
		// the discarded input.
		viewer.setInput(new RelationTreeInput(model));
		viewer.expandAll();
	}

	public void setRelation(DatasetJoin relation) {
		RelationTreeInput input = (RelationTreeInput) viewer.getInput();
		// setRelation does nothing until setModel has set an input.
		if (input == null)
			return;
		// Comparison is by identity, so an equal but distinct relation object still causes a
		// refresh.
		if (input.relation == relation)
			return; // nothing changed
		input.relation = relation;
		refresh();
	}

	public void refresh() {
		// Expand after the refresh so newly added nodes open, then pack every column to its
		// content.
		viewer.refresh();
		viewer.expandAll();
		TreeColumn[] tcs = viewer.getTree().getColumns();
		for (TreeColumn treeColumn : tcs) {
			treeColumn.pack();
		}
	}

	public void setOnAddRelation(Consumer<DatasetJoin> onAddRelation) {
		this.onAddRelation = onAddRelation;
	}

	public void setOnEditDataset(BiConsumer<DatasetJoin, JoinRelation> onEditDataset) {
		this.onEditDataset = onEditDataset;
	}

	public void setOnRemoveDataset(BiConsumer<DatasetJoin, TableRef> onRemoveDataset) {
		this.onRemoveDataset = onRemoveDataset;
	}

	public void setOnItemAction(BiConsumer<String, String> onItemAction) {
		this.onItemAction = onItemAction;
	}

	public DatasetJoin selectedRelation() {
		// Reads the resolver from the input, so setModel must have been called before this method.
		JoinResolver resolver = ((RelationTreeInput) viewer.getInput()).resolver;
		// Takes the join of every selected node and passes the list to TreePaths.findCommonRoot
		// with resolver::findJoin as the lookup; an empty selection returns null without calling
		// it.
		List<DatasetJoin> list = selectedNodes().stream()
				.map(ImportNode::getJoin)
				.collect(Collectors.toList());
		return list.isEmpty() ? null
				: TreePaths.findCommonRoot(list, resolver::findJoin);
	}

	final ImportNode selectedNode() {
		List<ImportNode> list = selectedNodes();
		// Zero or several selected nodes both give null.
		return list.size() == 1 ? list.get(0) : null;
	}

	private List<ImportNode> selectedNodes() {
		List<ImportNode> list = new ArrayList<>();
		// Each selected element is cast to ImportNode, so the content provider must supply only
		// ImportNode elements.
		for (Object o : viewer.getStructuredSelection()
				.toList()) {
			list.add((ImportNode)o);
		}
		return list;
	}

	public Pair<DatasetJoin, TableRef> selectedPair() {
		// A pair is returned only for a single selected RelationNode; any other selection gives
		// null.
		ImportNode node = selectedNode();
		if (node instanceof RelationNode) {
			return new Pair<>(node.getJoin(), ((RelationNode) node).getDataset());
		}
		return null;
	}

	/**
	 * With parentName "a", childName "b" and columns id->aid and x->y this gives "a.id = b.aid AND a.x = b.y".
	 * An empty list gives "".
	 */
	static String joinCondition(final String parentName, final String childName, List<JoinCondition> linkFields) {
		// Table and column names are inserted as given, with no quoting, and the terms keep the
		// list order.
		return linkFields.stream()
				.map(c -> String.format("%s.%s = %s.%s", parentName, c.getParentTableColumn(), childName, c.getChildTableColumn()))
				.collect(Collectors.joining(" AND "));
	}
}
