/*
 * Keeps the patterns as a tree of segment nodes: add walks and extends it, match walks it for a
 * path and records what each '*' took, and the getters read those records until the next match
 * clears them.
 */
package com.android.gallery3d.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps path patterns such as "/local/image/item/*" to kinds. A "*" segment matches any one
 * segment; after a match, getVar(i) gives the segment that the i-th "*" matched.
 */
public class PathMatcher {
    public static final int NOT_FOUND = -1;

    private final Node mRoot = new Node();
    private final ArrayList<String> mVariables = new ArrayList<String>();

    public void add(String pattern, int kind) {
        Node node = mRoot;
        for (String segment : Path.fromString(pattern).split()) {
            node = node.addChild(segment);
        }
        node.kind = kind;
    }

    public int match(Path path) {
        mVariables.clear();
        Node node = mRoot;
        for (String segment : path.split()) {
            // An exact segment wins over '*', and a miss further down does not go back to try '*';
            // a path that stops at a node with no kind returns NOT_FOUND.
            Node next = node.children.get(segment);
            if (next == null) {
                next = node.children.get("*");
                if (next == null) return NOT_FOUND;
                mVariables.add(segment);
            }
            node = next;
        }
        return node.kind;
    }

    public String getVar(int index) {
        return mVariables.get(index);
    }

    public int getIntVar(int index) {
        return Integer.parseInt(mVariables.get(index));
    }

    public long getLongVar(int index) {
        return Long.parseLong(mVariables.get(index));
    }

    private static class Node {
        final HashMap<String, Node> children = new HashMap<String, Node>();
        int kind = NOT_FOUND;

        Node addChild(String segment) {
            Node node = children.get(segment);
            if (node == null) {
                node = new Node();
                children.put(segment, node);
            }
            return node;
        }
    }
}
