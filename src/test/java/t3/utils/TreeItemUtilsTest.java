/*
 * Builds small SWT trees in a shell and checks the TreeItemUtils lookups on them. The lookups
 * search by item data, by document key, by field name under a document and by expansion state, and
 * go through server, collection and folder levels. A helper attaches each item under either the
 * tree or a parent item and sets its data. The shell is disposed after each test, and its trees go
 * with it.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.document.CompareStatus;
import t3.utils.document.DocumentField;
import t3.utils.document.KeyedDocument;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.NamedNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.folders.FolderNode;

class TreeItemUtilsTest {
  /**
   * JUnit creates a new instance for each test method, so each test gets its own shell on the
   * default display.
   */
  private final Shell shell = new Shell(Display.getDefault());
  
  @AfterEach
  void close() {
    shell.dispose();
  }
  
  private static TreeItem item(Object parent, Object data) {
    // Tree and TreeItem parents need different TreeItem constructors; any other parent type fails
    // the cast.
    TreeItem item = parent instanceof Tree ? new TreeItem((Tree) parent, SWT.NONE) : new TreeItem((TreeItem) parent, SWT.NONE);
    item.setData(data);
    return item;
  }
  
  @Test
  void documentSearches() {
    Tree tree = new Tree(shell, SWT.NONE);
    KeyedDocument doc1 = () -> 1;
    KeyedDocument doc2 = () -> 2;
    TreeItem first = item(tree, doc1);
    DocumentField a = new DocumentField("a", "a", CompareStatus.IDENTICAL);
    item(first, a);
    TreeItem second = item(tree, doc2);
    DocumentField b = new DocumentField("b", "b", CompareStatus.CHANGED);
    TreeItem bItem = item(second, b);
    // This field is also named a, like the field under the first document, so the name lookup for
    // key 2 has to return this nested item rather than the first document's child.
    TreeItem nested = item(bItem, new DocumentField("b.a", "a", CompareStatus.ADDED));
    // Only the second document and field b are expanded; the first document stays collapsed.
    second.setExpanded(true);
    bItem.setExpanded(true);
    
    assertSame(bItem, TreeItemUtils.findItemByData(tree.getItems(), b));
    assertSame(second, TreeItemUtils.findItemByKey(tree.getItems(), 2));
    assertSame(nested, TreeItemUtils.findChildItemByName(tree.getItems(), 2, "a"));
    assertNull(TreeItemUtils.findChildItemByName(tree.getItems(), 3, "a"));
    // The second document is expanded too but is not returned; only the expanded field b is.
    assertEquals(List.of(b), TreeItemUtils.getExpandedEntries(tree.getItems()));
    // The result is in tree order, parent before child, and leaves out the item for field a.
    assertEquals(List.of(bItem, nested), TreeItemUtils.getItemsWithValue(tree.getItems()));
    assertEquals(2, TreeItemUtils.mapItemsByData(tree.getItems()).size());
  }
  
  @Test
  void connectionTreeSearches() {
    Tree tree = new Tree(shell, SWT.NONE);
    UUID id = UUID.randomUUID();
    // A decoy server with another random id comes first, so the lookup has to match by UUID and
    // not by position.
    item(tree, new ServerNode(UUID.randomUUID()));
    TreeItem server = item(tree, new ServerNode(id));
    TreeItem collection = item(server, new CollectionNode("orders"));
    // A folder sits between the collection and the query, and the nested lookup still reaches the
    // query through it.
    TreeItem folder = item(collection, new FolderNode());
    NamedNode query = () -> "recent";
    TreeItem queryItem = item(folder, query);
    
    assertSame(collection, TreeItemUtils.findCollectionItem(tree.getItems(), id, "orders"));
    assertNull(TreeItemUtils.findCollectionItem(tree.getItems(), id, "other"));
    assertSame(queryItem, TreeItemUtils.findNestedItem(tree.getItems(), id, "orders", "recent"));
    assertNull(TreeItemUtils.findNestedItem(tree.getItems(), id, "orders", "old"));
  }
}
