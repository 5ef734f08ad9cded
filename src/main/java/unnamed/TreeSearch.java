/*
 * Breadth-first searches over a TreeNode2 hierarchy that return the first node, in level order,
 * that satisfies the predicate, or null if none does. findFirst queues every child it meets.
 * findFirstVisited records nodes in a set so each one is queued at most once, and logs each node's
 * name at debug level.
 */
package unnamed;

import annotations2.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public class TreeSearch {

	/**
	 * Prefix of the debug line logged for each visited node.
	 */
	private static final String logPrefix;

	static {
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			int key;
			switch (i % 7) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 62;
					break;
				case 4:
					key = 92;
					break;
				case 5:
					key = 58;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ (44 ^ key));
		} while (++i < chars.length);
		logPrefix = new String(chars).intern();
	}

	private TreeSearch() { }

	@Nullable
	public static TreeNode2<?> findFirst(TreeNode2<?> node, Predicate<TreeNode2<?>> pred) {

		Deque<TreeNode2<?>> q = new ArrayDeque<>();
		// The start node is tested first, then its children, level by level.
		q.add(node);

		while (!q.isEmpty()) {
			node = q.pollFirst();

			if (pred.test(node)) {
				return node;
			}

			q.addAll(node.getChildren());
		}

		return null;
	}

	@Nullable
	public static TreeNode2<?> findFirstVisited(TreeNode2<?> node, Predicate<TreeNode2<?>> pred) {

		// Membership relies on TreeNode2's equals and hashCode, so a node reachable by several
		// paths is queued only the first time.
		Set<TreeNode2<?>> visited = new HashSet<>();

		Deque<TreeNode2<?>> q = new ArrayDeque<>();
		// Nodes are marked when queued, not when polled, so no node enters the queue twice.
		visited.add(node);
		q.add(node);

		while (!q.isEmpty()) {
			node = q.pollFirst();

			Log.LOG.debug(logPrefix + node.getName());

			if (pred.test(node)) {
				return node;
			}

			for (TreeNode2<?> child : node.getChildren()) {
				if (!visited.contains(child)) {

					visited.add(child);
					q.addLast(child);
				}
			}
		}

		return null;
	}
}
