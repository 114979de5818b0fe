package t3.dataman.importing;

import t3.utils.migration.JoinResolver;
import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.QueryTree;

/**
 * The dataset tree's input: the unit's tree, the join to highlight (null for none) and the
 * resolver that gives each join its parent.
 */
class RelationTreeInput {

	final QueryTree model;
	final JoinResolver resolver;
	DatasetJoin relation;

	RelationTreeInput(QueryTree model) {
		this.model = model;
		this.resolver = new JoinResolver(model);
	}
}
