// Stands in for the host platform's HR base layer: the base of tree lists: a tree of the rows of an entity
// (each row's parent names its parent node), shown beside the list in "treeview"; a click on a node
// (the launcher's `node` command) filters the list by the filter that the plug-in's buildNodeClickFilter
// gives for it.
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.TreeListModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public abstract class HRStandardTreeList extends HRDataBaseList {
    public static final String TREE = "treeview";
    private final String entityName;
    private final String rootId;
    private final boolean lazyLoad;
    private TreeListModel treeModel;
    private QFilter nodeFilter;

    /** lazyLoad: the tree shows the root's children only, else the whole tree. */
    protected HRStandardTreeList(String entityName, String rootId, boolean lazyLoad) {
        this.entityName = entityName;
        this.rootId = rootId;
        this.lazyLoad = lazyLoad;
    }

    protected String getEntityName() {
        return entityName;
    }

    protected String getRootId() {
        return rootId;
    }

    protected TreeListModel getTreeModel() {
        if (treeModel == null) {
            DynamicObject root = getRootDynamicObject();
            if (root == null) {
                throw new IllegalStateException(getEntityName() + " has no root node " + getRootId());
            }
            TreeListModel.Node node = new TreeListModel.Node(root.getString("id"), root.getString("name"));
            addChildren(node, lazyLoad ? 1 : Integer.MAX_VALUE, new HashSet<>());
            treeModel = new TreeListModel(node);
        }
        return treeModel;
    }

    private void addChildren(TreeListModel.Node node, int depth, Set<String> seen) {
        if (depth <= 0 || !seen.add(node.getId())) {
            return;
        }
        for (DynamicObject row : getTreeViewCollection(getEntityName(), node.getId())) {
            TreeListModel.Node child = new TreeListModel.Node(row.getString("id"), row.getString("name"));
            node.getChildren().add(child);
            if (!row.containsProperty("isleaf") || !Values.bool(row.get("isleaf"))) {
                addChildren(child, depth - 1, seen);
            }
        }
    }

    /** The root node's row: its id and name. */
    protected abstract DynamicObject getRootDynamicObject();

    /** The rows of the nodes under a node: id, name (and isleaf). */
    protected abstract DynamicObjectCollection getTreeViewCollection(String entityName, String parentId);

    /** The list's filter for a clicked node (null: none). */
    protected abstract QFilter buildNodeClickFilter(BuildTreeListFilterEvent e);

    /** The user clicks a node of the tree: the list shows the rows of that node. */
    public void nodeClick(String nodeId) {
        nodeFilter = buildNodeClickFilter(new BuildTreeListFilterEvent(getView(), nodeId));
        ((FormView) getView()).controlState(TREE).put("focus", nodeId);
        ((IListView) getView()).refresh();
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        if (nodeFilter != null) {
            e.getQFilters().add(nodeFilter);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        List<String> nodes = new ArrayList<>();
        show(getTreeModel().getRoot(), "", nodes);
        ((FormView) getView()).controlState(TREE).put("nodes", nodes);
    }

    private static void show(TreeListModel.Node node, String indent, List<String> out) {
        out.add(indent + node.getId() + " " + node.getText());
        for (TreeListModel.Node c : node.getChildren()) {
            show(c, indent + "-", out);
        }
    }
}
