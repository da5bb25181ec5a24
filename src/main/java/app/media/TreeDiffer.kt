package app.media

import app.events.ViewNode

/**
 * Utility for diffing two view node trees using LCS (longest common subsequence)
 * to find added, removed, and changed nodes.
 */
internal object TreeDiffer {

    /**
     * Diffs two lists of view nodes using LCS to find additions, removals, and changes.
     * Recursively handles nodes that match by identity (same itemId) but may have changed content,
     * rather than treating them as removed+added at the parent level.
     */
    fun diffItems(
        oldItems: List<ViewNode>,
        newItems: List<ViewNode>,
    ): Triple<List<ViewNode>, List<ViewNode>, List<Pair<ViewNode, ViewNode>>> {
        val addedNodes = mutableListOf<ViewNode>()
        val removedNodes = mutableListOf<ViewNode>()
        val changedNodes = mutableListOf<Pair<ViewNode, ViewNode>>()

        // Nodes are matched only by itemId; contentKey is compared afterwards to report changes.
        val xItemIds = oldItems.map { it.itemId }
        val yItemIds = newItems.map { it.itemId }
        val n = xItemIds.size
        val m = yItemIds.size

        // Build LCS table
        val lcsTable = Array(n + 1) { IntArray(m + 1) }
        for (i in 0 until n) {
            for (j in 0 until m) {
                if (xItemIds[i] == yItemIds[j]) {
                    lcsTable[i + 1][j + 1] = lcsTable[i][j] + 1
                } else {
                    lcsTable[i + 1][j + 1] = maxOf(
                        lcsTable[i][j + 1],
                        lcsTable[i + 1][j],
                    )
                }
            }
        }

        // Backtrack to identify edits
        var i = n - 1
        var j = m - 1

        // Backtracking from the end fills the result lists in reverse order relative to the input
        // lists.
        while (i >= 0 || j >= 0) {
            // Matched ids recurse into children, so a change deep in the tree is reported as child
            // edits, not a replace of the parent.
            if (i >= 0 && j >= 0 && xItemIds[i] == yItemIds[j]) {
                // Same id - check if content changed (with recursive children diff)
                if (oldItems[i].contentKey != newItems[j].contentKey) {
                    changedNodes.add(Pair(oldItems[i], newItems[j]))
                }
                // Null children count as an empty list, so all children of the other side become
                // added or removed.
                val childDiff = diffItems(oldItems[i].children ?: emptyList(), newItems[j].children ?: emptyList())
                addedNodes.addAll(childDiff.first)
                removedNodes.addAll(childDiff.second)
                changedNodes.addAll(childDiff.third)

                i--
                j--
            } else if (j >= 0 && (i < 0 || lcsTable[i + 1][j] >= lcsTable[i][j + 1])) {
                // Insertion
                addedNodes.addAll(flattenTree(newItems[j]))
                j--
            } else {
                // Deletion
                removedNodes.addAll(flattenTree(oldItems[i]))
                i--
            }
        }

        return Triple(addedNodes, removedNodes, changedNodes)
    }

    /**
     * Flattens a tree into a list with parent first, then all children nodes.
     */
    fun flattenTree(root: ViewNode): List<ViewNode> {
        // Recursion depth equals tree depth; very deep trees could exhaust the stack.
        val nodes = mutableListOf(root)
        root.children?.forEach { child ->
            nodes.addAll(flattenTree(child))
        }
        return nodes
    }
}
