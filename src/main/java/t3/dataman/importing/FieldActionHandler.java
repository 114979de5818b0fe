/*
 * Turns schema-tree gestures into edits of the editor's query tree. These edits add one-to-one and
 * one-to-many relations, value fields and object fields, set or clear array content, and rename,
 * configure, remove, mark and move fields. Many handlers run inside controller.runIfUnchanged and
 * open a modal dialog fed with candidate columns or datasets. If the dialog is not confirmed they
 * return with the model untouched; otherwise they change the nodes and call controller.refreshAll.
 * Name clashes inside an object are avoided by passing its current names to the dialogs or by
 * checking hasField before inserting.
 */
package t3.dataman.importing;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;

import t3.utils.querytree.ArrayNode;
import t3.utils.querytree.ColumnRef;
import t3.utils.querytree.ContextNode;
import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.Node;
import t3.utils.querytree.ObjectNode;
import t3.utils.querytree.TableRef;
import t3.utils.querytree.ValueNode;

class FieldActionHandler implements SchemaTreeListener {
    /**
     * The shared editor, which supplies the model, the dialog inputs and refreshAll. This class
     * keeps no state of its own.
     */
    final DatasetSchemaEditor controller;

    FieldActionHandler(DatasetSchemaEditor controller) {
        this.controller = controller;
    }

    @Override
    public void addOneToOneRelation(ContextNode cs) {
        controller.runIfUnchanged(() -> {
            DatasetJoin join = cs.getContext();
            List datasets = controller.getDatasets(join);

            // Call the modal dialog
            NestedObjectDialog d =
                    new NestedObjectDialog(
                            controller.getShell(),
                            new RelationContext(
                                    datasets,
                                    controller.getSelectableTables(datasets),
                                    controller.getForeignKeys(datasets),
                                    (t) -> controller.findSchema(t),
                                    () -> controller.pickTable()));

            d.setShellTitle("Add one-to-one relationship");

            // Return immediately on "cancel"
            if (d.open() != Window.OK) {
                return;
            }

            TableRef childDataset = controller.toDatasetKey(d.getChildTable());

            // The relation is added before the mode is looked at, so DO_NOT_ADD still records the
            // join.
            join.addRelation(childDataset, d.getParentDataset().getName(), d.getConditions());

            if (d.getMode() == AddMode.NESTED_OBJECT) {
                // An empty context gets a new object so that fields have a place to go. If the
                // content is some other kind of node, no fields are added but the relation stays.
                if (null == cs.getContent()) {
                    cs.setContent(new ObjectNode());
                }

                if (cs.getContent() instanceof ObjectNode) {
                    ObjectNode obj = (ObjectNode) cs.getContent();
                    // NamingUtils.uniqueName turns the requested object name into one that none of
                    // the object's current fields use.
                    String field = NamingUtils.uniqueName(d.getObjectName(), obj.getFieldNames());

                    ObjectNode nestedObject = new ObjectNode();
                    // The nested object is attached empty first. Fields are generated into it only
                    // when a metadata provider exists.
                    obj.addField(field, nestedObject);

                    if (controller.getMetadataProvider() != null) {
                        UnitMapper.addTableFields(controller.getMetadataProvider(), nestedObject, childDataset);
                    }
                }
            } else if (d.getMode() == AddMode.SAME_LEVEL) {
                if (null == cs.getContent()) {
                    cs.setContent(new ObjectNode());
                }

                // In same-level mode the child table's fields go straight into the context's own
                // object, not into a new one.
                if (cs.getContent() instanceof ObjectNode && controller.getMetadataProvider() != null) {
                    UnitMapper.addTableFields(controller.getMetadataProvider(), (ObjectNode) cs.getContent(), childDataset);
                }
            } else if (d.getMode() == AddMode.DO_NOT_ADD) {
                // do nothing
            }

            controller.refreshAll();
        });
    }

    @Override
    public void addColumnField(ObjectNode obj) {
        controller.runIfUnchanged(() -> {
            List<ColumnRef> candidates = controller.getColumnsOfPredicate(obj);

            if (candidates.isEmpty()) {
                controller.showColumnsError();
                return;
            }

            FieldMappingContext d = new FieldMappingContext(
                    candidates,
                    (t) -> controller.findColumnSchema(t));

            d.setShowFieldName(true);

            // The dialog gets the object's names as a new set, to check the entered name against
            // them.
            d.setExistingNames(new HashSet<>(obj.getFieldNames()));

            FieldMappingDialog cd =
                    new FieldMappingDialog(
                            controller.getShell(),
                            d);

            cd.setShellTitle("Add Field");

            if (cd.open() != Window.OK) {
                return;
            }

            ValueNode value = new ValueNode(cd.getSourceColumn(), cd.getTargetType());

            obj.addField(cd.getFieldName(), value);

            controller.refreshAll();
        });
    }

    @Override
    public void addObjectField(ObjectNode obj) {
        FieldNameDialog s =
                new FieldNameDialog(
                        controller.getShell(),
                        new FieldNameOptions(new HashSet<>(obj.getFieldNames()), ""));

        if (s.open() != Window.OK) {
            return;
        }

        String newField = s.getFieldName();

        obj.addField(newField, new ObjectNode());

        controller.refreshAll();
    }

    @Override
    public void addOneToManyField(ObjectNode obj) {
        controller.runIfUnchanged(() -> {
            OneToManyDialog d =
                    new OneToManyDialog(
                            controller.getShell(),
                            new RelationContext(
                                    controller.getDatasetsFor(obj),
                                    controller.getSelectableTables(controller.getDatasetsFor(obj)),
                                    controller.getForeignKeys(controller.getDatasetsFor(obj)),
                                    (t) -> controller.findSchema(t),
                                    () -> controller.pickTable()),
                            new FieldNameOptions(new HashSet<>(obj.getFieldNames()), ""));

            d.setShellTitle("Add one-to-many relationship");

            if (d.open() != Window.OK) {
                return;
            }

            TableRef parentDataset = d.getParentDataset();
            TableRef dataset = controller.toDatasetKey(d.getJoinedTable());
            List relations = d.getJoinColumns();

            ArrayNode node = new ArrayNode(new DatasetJoin(dataset, parentDataset.getName(), relations));

            controller.extraDatasets.put(dataset.getName(), dataset);

            ArrayContentOption opt = d.getContentOption();
            Node child = null;

            // FINAL_VALUE maps one column of the joined dataset through a second dialog.
            // EMPTY_OBJECT gives an empty object. OBJECT_WITH_AUTO_FIELDS fills the object from
            // metadata when a provider exists. Any other option leaves child null, and the array
            // is added without content.
            if (opt == ArrayContentOption.FINAL_VALUE) {
                List<ColumnRef> candidates = controller.getColumnRefs(dataset);

                if (candidates.isEmpty()) {
                    controller.showColumnsError();
                    return;
                }

                FieldMappingContext cp =
                        new FieldMappingContext(
                                candidates,
                                (t) -> controller.findColumnSchema(t));

                FieldMappingDialog cd =
                        new FieldMappingDialog(
                                controller.getShell(),
                                cp);

                cd.setShellTitle("Set array content");

                if (cd.open() != Window.OK) {
                    return;
                }

                child = new ValueNode(cd.getSourceColumn(), cd.getTargetType());
            } else if (opt == ArrayContentOption.EMPTY_OBJECT) {
                child = new ObjectNode();
            } else if (opt == ArrayContentOption.OBJECT_WITH_AUTO_FIELDS) {
                child = new ObjectNode();

                if (controller.getMetadataProvider() != null) {
                    UnitMapper.addTableFields(
                            controller.getMetadataProvider(),
                            (ObjectNode) child,
                            dataset);
                }
            }

            if (child != null) {
                node.setContent(child);
            }

            // The array is attached to obj only after its content is settled, so a cancel in the
            // column dialog adds no field.
            obj.addField(d.getFieldName(), node);

            controller.refreshAll();
        });
    }

    @Override
    public void setObjectContent(ArrayNode arr) {
        arr.setContent(new ObjectNode());
        controller.refreshAll();
    }

    @Override
    public void setValueContent(ArrayNode arr) {
        controller.runIfUnchanged(() -> {
            List<ColumnRef> candidates =
                    controller.getColumnsOf(arr.getContext());

            if (candidates.isEmpty()) {
                controller.showColumnsError();
                return;
            }

            FieldMappingContext cp =
                    new FieldMappingContext(
                            candidates,
                            (t) -> controller.findColumnSchema(t));

            FieldMappingDialog cd =
                    new FieldMappingDialog(
                            controller.getShell(),
                            cp);

            cd.setShellTitle("Set array content");

            if (cd.open() != Window.OK) {
                return;
            }

            arr.setContent(new ValueNode(cd.getSourceColumn(), cd.getTargetType()));

            controller.refreshAll();
        });
    }

    @Override
    public void addOneToManyContent(ArrayNode arr) {
        controller.runIfUnchanged(() -> {
            List datasets = controller.getDatasets(arr.getContext());

            OneToManyDialog d =
                    new OneToManyDialog(
                            controller.getShell(),
                            new RelationContext(
                                    datasets,
                                    controller.getSelectableTables(datasets),
                                    controller.getForeignKeys(datasets),
                                    (t) -> controller.findSchema(t),
                                    () -> controller.pickTable()));

            d.setShellTitle("Add one-to-many relationship");

            if (d.open() != Window.OK) {
                return;
            }

            TableRef parentDataset = d.getParentDataset();

            TableRef dataset = controller.toDatasetKey(d.getJoinedTable());

            List relations = d.getJoinColumns();

            ArrayNode newArray = new ArrayNode(new DatasetJoin(dataset, parentDataset.getName(), relations));

            controller.extraDatasets.put(dataset.getName(), dataset);

            ArrayContentOption opt = d.getContentOption();
            Node child = null;

            if (opt == ArrayContentOption.FINAL_VALUE) {
                List<ColumnRef> candidates = controller.getColumnRefs(dataset);

                if (candidates.isEmpty()) {
                    controller.showColumnsError();
                    return;
                }

                FieldMappingContext cp =
                        new FieldMappingContext(
                                candidates,
                                (t) -> controller.findColumnSchema(t));

                FieldMappingDialog cd =
                        new FieldMappingDialog(
                                controller.getShell(),
                                cp);

                cd.setShellTitle("Set array content");

                if (cd.open() != Window.OK) {
                    return;
                }

                child = new ValueNode(cd.getSourceColumn(), cd.getTargetType());
            } else if (opt == ArrayContentOption.EMPTY_OBJECT) {
                child = new ObjectNode();
            } else if (opt == ArrayContentOption.OBJECT_WITH_AUTO_FIELDS) {
                child = new ObjectNode();

                if (controller.getMetadataProvider() != null) {
                    UnitMapper.addTableFields(
                            controller.getMetadataProvider(),
                            (ObjectNode) child,
                            dataset);
                }
            }

            if (child != null) {
                newArray.setContent(child);
            }

            // The nested array is attached to arr only once its content is chosen, so a return for
            // cancel or no columns leaves arr as it was.
            arr.setContent(newArray);

            controller.refreshAll();
        });
    }

    @Override
    public void clearContent(ArrayNode arr) {
        arr.clearContent();
        controller.refreshAll();
    }

    @Override
    public void configureValue(ValueNode val) {
        controller.runIfUnchanged(() -> {
            List<ColumnRef> candidates = controller.getColumnsOfPredicate(val);

            if (candidates.isEmpty()) {
                controller.showColumnsError();
                return;
            }

            FieldMappingContext cp =
                    new FieldMappingContext(
                            candidates,
                            (t) -> controller.findColumnSchema(t));

            cp.setSelectedColumn(val.getColumnRef());
            cp.setSelectedType(val.getFieldType());

            FieldMappingDialog cd =
                    new FieldMappingDialog(
                            controller.getShell(),
                            cp);

            cd.setShellTitle("Configure value from SQL column");

            if (cd.open() != Window.OK) {
                return;
            }

            val.setColumnRef(cd.getSourceColumn());
            val.setFieldType(cd.getTargetType());

            controller.refreshAll();
        });
    }

    @Override
    public void renameField(
            ObjectNode obj,
            String oldName,
            String newName) {
        controller.runIfUnchanged(() -> {
            if (newName.equals(oldName)) {
                return;
            }

            if (!NamingUtils.isValidKey(newName)) {
                controller.showInvalidFieldError(newName);
                return;
            }

            // This check is reached only when newName differs from oldName, so a hit is always
            // another field.
            if (obj.hasField(newName)) {
                controller.showDuplicateFieldError(newName);
                return;
            }

            obj.addFieldNamed(oldName, newName, obj.getField(oldName));

            controller.refreshAll();
        });
    }

    @Override
    public void configureField(ObjectNode ctx, String fieldName) {
        controller.runIfUnchanged(() -> {
            ValueNode value = (ValueNode) ctx.getFields()
                    .stream()
                    .filter((e) -> e.getKey().equals(fieldName))
                    .map(Pair::getValue)
                    .findFirst()
                    .get();

            String oldName = fieldName;

            Set<String> usedNames = new HashSet<>(ctx.getFieldNames());
            usedNames.remove(oldName);

            // The columns are those offered for the owning object ctx.
            List<ColumnRef> candidates = controller.getColumnsOfPredicate(ctx);

            if (candidates.isEmpty()) {
                controller.showColumnsError();
                return;
            }

            FieldMappingContext cp =
                    new FieldMappingContext(
                            candidates,
                            (t) -> controller.findColumnSchema(t));

            cp.setShowFieldName(true);

            cp.setExistingNames(usedNames);

            cp.setSelectedColumn(value.getColumnRef());
            cp.setSelectedType(value.getFieldType());

            cp.setFieldName(oldName);

            FieldMappingDialog cd =
                    new FieldMappingDialog(
                            controller.getShell(),
                            cp);

            cd.setShellTitle("Configure field from SQL column");

            if (cd.open() != Window.OK) {
                return;
            }

            ctx.addFieldNamed(oldName, cd.getFieldName(), new ValueNode(cd.getSourceColumn(), cd.getTargetType()));

            controller.refreshAll();
        });
    }

    @Override
    public void removeFields(List targets) {
        for (Object target : targets) {
            Pair pair = (Pair) target;
            ((ObjectNode) pair.getFirst()).removeChild((String) pair.getSecond());
        }

        if (!targets.isEmpty()) {
            controller.refreshAll();
        }
    }

    @Override
    public void markField(ObjectNode source, String name) {
        controller.configuration.markField(source, name);
        controller.refreshAll();
    }

    @Override
    public void unmarkField(ObjectNode source, String name) {
        controller.configuration.unmarkField(source, name);
        controller.refreshAll();
    }

    @Override
    public void moveField(ObjectNode source, String name, ObjectNode target) {
        if (target != source && target.hasField(name)) {
            controller.showDuplicateFieldError(name);
        } else {
            Node c = source.getField(name);
            source.removeChild(name);
            target.addField(name, c);

            controller.refreshAll();
        }
    }

    @Override
    public void moveFieldAfter(
            ObjectNode source,
            String name,
            ObjectNode target,
            String ref
    ) {
        if (target != source && target.hasField(name)) {
            controller.showDuplicateFieldError(name);
        } else {
            Node c = source.getField(name);

            // Removing first means that, when source is target, the name is free again before
            // addFieldAfter inserts it.
            source.removeChild(name);

            target.addFieldAfter(
                    name,
                    c,
                    ref
            );

            controller.refreshAll();
        }
    }

    @Override
    public void moveFieldBefore(
            ObjectNode source,
            String name,
            ObjectNode target,
            String ref
    ) {
        if (target != source && target.hasField(name)) {
            controller.showDuplicateFieldError(name);
        } else {
            Node c = source.getField(name);

            source.removeChild(name);

            target.addFieldBefore(
                    name,
                    c,
                    ref
            );

            controller.refreshAll();
        }
    }
}
