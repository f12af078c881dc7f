// Stands in for the host platform: the tree of a tree list: its nodes from the root down.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

public class TreeListModel {
    private final Node root;

    public TreeListModel(Node root) {
        this.root = root;
    }

    public Node getRoot() {
        return root;
    }

    /** A node of the tree: its id, text and children. */
    public static class Node {
        private final String id;
        private final String text;
        private final List<Node> children = new ArrayList<>();

        public Node(String id, String text) {
            this.id = id;
            this.text = text;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public List<Node> getChildren() {
            return children;
        }
    }
}
