/*
 * Builds a Swing tree of series items whose shape is checked at every link. Each node has a Kind,
 * and a child can join a parent only when the child's canBeChildOf accepts that parent. The check
 * runs from the parent side in add and insert, and from the child side in setParent. A SERIES node
 * also holds at most six uniquely named category folders, in the order of the *_ROOT_INDEX
 * constants. Renames go through setUserObject, which keeps the fixed category names and "All
 * Measurements". getTreeKind reports which category a node belongs to, walking up to those folders
 * when its own kind does not decide.
 */
package jp.elvera.framework.model;

import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * シリーズアイテムを管理する木のノードです。
 */
public class SeriesItemTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1658801110940407014L;

	public static final String SERIES_ROOT_NAME = "Series";
	public static final String MEASUREMENT_LIST_ROOT_NAME = "Measurement Lists";
	public static final String PROFILE_ROOT_NAME = "Profiles";
	public static final String DATASET_ROOT_NAME = "DataSets";
	public static final String SAMPLE_GROUP_ROOT_NAME = "Sample Groups";
	public static final String TREE_ROOT_NAME = "Trees";
	public static final String PATHWAY_ROOT_NAME = "Pathways";

	/**
	 * Positions 0 to 5 of the six category folders under a SERIES node; insert enforces this order
	 * and getTreeKind reads the categories back by these positions.
	 */
	public static final int MEASUREMENT_LIST_ROOT_INDEX = 0;
	public static final int PROFILE_ROOT_INDEX = MEASUREMENT_LIST_ROOT_INDEX + 1;
	public static final int DATASET_ROOT_INDEX = PROFILE_ROOT_INDEX + 1;
	public static final int SAMPLE_GROUP_ROOT_INDEX = DATASET_ROOT_INDEX + 1;
	public static final int TREE_ROOT_INDEX = SAMPLE_GROUP_ROOT_INDEX + 1;
	public static final int PATHWAY_ROOT_INDEX = TREE_ROOT_INDEX + 1;

	public static final String ALL_MEASUREMENTS_NAME = "All Measurements";

	/**
	 * Only DATASET, FOLDER and SERIES nodes may hold children (see getAllowsChildren);
	 * canBeChildOf decides which kinds may sit under which.
	 */
	public static enum Kind {
		DATASET, FOLDER, MEASUREMENT_LIST, PROFILE, SERIES, SAMPLE_GROUP, TREE, TREE2D, VALUED_MEASUREMENT_LIST, PATHWAY
	}

	private String id;
	private Kind kind = Kind.SERIES;

	/**
	 * インスタンスを構築します。
	 *
	 * @param kind kind
	 */
	public SeriesItemTreeNode(Kind kind) {
		this(kind, null);
	}

	/**
	 * インスタンスを構築します。
	 *
	 * @param kind kind
	 * @param name name
	 */
	public SeriesItemTreeNode(Kind kind, String name) {
		this(kind, name, null);
	}

	/**
	 * インスタンスを構築します。
	 *
	 * @param kind kind
	 * @param name name
	 * @param id id
	 */
	public SeriesItemTreeNode(Kind kind, String name, String id) {
		// The superclass constructor stores the name directly as the user object, so the rename
		// guards in setUserObject do not apply to the initial name.
		super(name);
		this.kind = kind;
		this.id = id;
	}

	@Override
	public void add(MutableTreeNode newChild) {
		// This is checked here and again in setParent, which the superclass calls on the child, so
		// the rule is enforced from both ends.
		if (!(newChild instanceof SeriesItemTreeNode)) {
			throw new IllegalArgumentException();
		}

		SeriesItemTreeNode node = (SeriesItemTreeNode) newChild;
		if (!canBeParentOf(node)) {
			throw new IllegalArgumentException();
		}

		// A SERIES node accepts only the six category folders, each at most once; for example, a
		// second "Profiles" fails the duplicate loop.
		if (kind == Kind.SERIES) {
			if (getChildCount() == 6) {
				throw new IllegalArgumentException();
			}

			String name = node.getName();
			if (!Arrays.asList(DATASET_ROOT_NAME, MEASUREMENT_LIST_ROOT_NAME, PROFILE_ROOT_NAME,
					SAMPLE_GROUP_ROOT_NAME, TREE_ROOT_NAME, PATHWAY_ROOT_NAME).contains(name)) {
				throw new IllegalArgumentException("Invalid root name: " + name);
			}

			for (int i = 0, count = getChildCount(); i < count; ++i) {
				if (name.equals(((SeriesItemTreeNode) getChildAt(i)).getName())) {
					throw new IllegalArgumentException();
				}
			}
		}

		// The JDK's add appends through insert(newChild, getChildCount()), which this class
		// overrides, so the index and order checks there also run for add.
		super.add(newChild);
	}

	@Override
	public void insert(MutableTreeNode newChild, int childIndex) {
		if (!(newChild instanceof SeriesItemTreeNode)) {
			throw new IllegalArgumentException();
		}

		SeriesItemTreeNode node = (SeriesItemTreeNode) newChild;
		if (!canBeParentOf(node)) {
			throw new IllegalArgumentException();
		}

		if (kind == Kind.SERIES) {
			int childCount = getChildCount();
			// childIndex may equal childCount, which appends; an index outside 0..childCount is
			// rejected here with IllegalArgumentException.
			if (childCount == 6 || childIndex < 0 || childCount < childIndex) {
				throw new IllegalArgumentException();
			}

			String name = node.getName();
			if (!Arrays.asList(DATASET_ROOT_NAME, MEASUREMENT_LIST_ROOT_NAME, PROFILE_ROOT_NAME,
					SAMPLE_GROUP_ROOT_NAME, TREE_ROOT_NAME, PATHWAY_ROOT_NAME).contains(name)) {
				throw new IllegalArgumentException();
			}

			for (int i = 0, count = getChildCount(); i < count; ++i) {
				if (name.equals(((SeriesItemTreeNode) getChildAt(i)).getName())) {
					throw new IllegalArgumentException();
				}
			}

			// Order rules apply only once a folder exists, so the first folder may go in at index
			// 0 whatever its name. Each rule caps the index at that folder's position constant and
			// requires every folder before it to be an earlier category. For example, with
			// [Measurement Lists, DataSets] present, Pathways at 2 passes (2 ≤ 5 and both
			// predecessors are allowed), but Profiles at 2 fails because 2 > PROFILE_ROOT_INDEX.
			if (getChildCount() != 0) {
				if (name.equals(MEASUREMENT_LIST_ROOT_NAME) && childIndex != MEASUREMENT_LIST_ROOT_INDEX) {
					throw new IllegalArgumentException();
				}

				if (name.equals(PROFILE_ROOT_NAME)) {
					if (PROFILE_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; ++i) {
						if (!((SeriesItemTreeNode) getChildAt(i)).getName().equals(MEASUREMENT_LIST_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}

				if (name.equals(DATASET_ROOT_NAME)) {
					if (DATASET_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; ++i) {
						SeriesItemTreeNode child = (SeriesItemTreeNode) getChildAt(i);
						if (!child.getName().equals(MEASUREMENT_LIST_ROOT_NAME)
								&& !child.getName().equals(PROFILE_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}

				if (name.equals(SAMPLE_GROUP_ROOT_NAME)) {
					if (SAMPLE_GROUP_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; ++i) {
						String childName = ((SeriesItemTreeNode) getChildAt(i)).getName();
						if (!childName.equals(DATASET_ROOT_NAME) && !childName.equals(MEASUREMENT_LIST_ROOT_NAME)
								&& !childName.equals(PROFILE_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}

				if (name.equals(TREE_ROOT_NAME)) {
					if (TREE_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; ++i) {
						String childName = ((SeriesItemTreeNode) getChildAt(i)).getName();
						if (!childName.equals(DATASET_ROOT_NAME) && !childName.equals(MEASUREMENT_LIST_ROOT_NAME)
								&& !childName.equals(PROFILE_ROOT_NAME)
								&& !childName.equals(SAMPLE_GROUP_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}

				if (name.equals(PATHWAY_ROOT_NAME)) {
					if (PATHWAY_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; ++i) {
						String childName = ((SeriesItemTreeNode) getChildAt(i)).getName();
						if (!childName.equals(DATASET_ROOT_NAME) && !childName.equals(MEASUREMENT_LIST_ROOT_NAME)
								&& !childName.equals(PROFILE_ROOT_NAME)
								&& !childName.equals(SAMPLE_GROUP_ROOT_NAME)
								&& !childName.equals(TREE_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}
			}
		}

		super.insert(newChild, childIndex);
	}

	@Override
	public boolean getAllowsChildren() {
		// Kind alone decides whether a node may have children; the superclass allowsChildren flag
		// plays no part.
		switch (kind) {
		case DATASET:
		case FOLDER:
		case SERIES:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void setAllowsChildren(boolean allows) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
		// A null parent means detaching, as when the superclass removes this node from its parent,
		// and is always accepted.
		if (newParent == null) {
			super.setParent(null);
			return;
		}

		if (!(newParent instanceof SeriesItemTreeNode)) {
			throw new IllegalArgumentException();
		}

		if (!canBeChildOf((SeriesItemTreeNode) newParent)) {
			throw new IllegalArgumentException();
		}

		super.setParent(newParent);
	}

	@Override
	public void setUserObject(Object userObject) {
		// Only String names are guarded: an empty name is ignored and the old name is kept. Any
		// other object passes straight to the superclass, although getName casts the user object
		// to String.
		if (userObject instanceof String) {
			String name = (String) userObject;

			if (name.isEmpty()) {
				return;
			}

			String oldName = getName();

			// A FOLDER that still carries a fixed category name, or "Series", keeps it; for
			// example, setName("Foo") on the "Trees" folder does nothing. A node with no name yet
			// may take any name.
			if (kind == Kind.FOLDER && oldName != null) {
				if (oldName.equals(DATASET_ROOT_NAME)) {
					return;
				}
				if (oldName.equals(SAMPLE_GROUP_ROOT_NAME)) {
					return;
				}
				if (oldName.equals(MEASUREMENT_LIST_ROOT_NAME)) {
					return;
				}
				if (oldName.equals(TREE_ROOT_NAME)) {
					return;
				}
				if (oldName.equals(PROFILE_ROOT_NAME)) {
					return;
				}
				if (oldName.equals(SERIES_ROOT_NAME)) {
					return;
				}
				if (oldName.equals(PATHWAY_ROOT_NAME)) {
					return;
				}
			}

			// The "All Measurements" list keeps its name because canBeChildOf identifies it by
			// that name.
			if (kind == Kind.MEASUREMENT_LIST && oldName != null) {
				if (oldName.equals(ALL_MEASUREMENTS_NAME)) {
					return;
				}
			}
		}

		super.setUserObject(userObject);
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return (String) getUserObject();
	}

	public void setName(String name) {
		setUserObject(name);
	}

	public Kind getKind() {
		return kind;
	}

	/**
	 * Kinds are checked only when links are made, so changing the kind here does not revalidate
	 * the existing parent or children.
	 */
	public void setKind(Kind kind) {
		this.kind = kind;
	}

	/**
	 * The only place where parent and child kinds are matched. A parent that does not allow
	 * children rejects everything, so only SERIES, FOLDER or DATASET parents reach the switch
	 * below.
	 */
	public boolean canBeChildOf(SeriesItemTreeNode parent) {
		if (!parent.getAllowsChildren()) {
			return false;
		}

		switch (kind) {
		case FOLDER: {
			Kind parentKind = parent.getKind();
			return parentKind == Kind.SERIES || parentKind == Kind.FOLDER || parentKind == Kind.DATASET;
		}
		case SERIES:
			return false;
		case MEASUREMENT_LIST:
		case VALUED_MEASUREMENT_LIST: {
			// The "All Measurements" list may sit only in the folder named "Measurement Lists";
			// any other measurement list may sit in any FOLDER. This node's name must be non-null
			// here.
			if (getName().equals(ALL_MEASUREMENTS_NAME)) {
				return parent.getKind() == Kind.FOLDER && parent.getName().equals(MEASUREMENT_LIST_ROOT_NAME);
			} else {
				return parent.getKind() == Kind.FOLDER; // カテゴリノードの配下にのみ作成可能
			}
		}
		case SAMPLE_GROUP: {
			return parent.getKind() == Kind.DATASET; // データセットのノードの配下にのみ作成可能
		}
		case TREE:
		case TREE2D: {
			return parent.getKind() == Kind.FOLDER || parent.getKind() == Kind.DATASET;
		}
		default:
			return parent.getKind() == Kind.FOLDER; // カテゴリノードの配下にのみ作成可能
		}
	}

	public boolean canBeParentOf(SeriesItemTreeNode child) {
		// Delegates to the child so that the matching rules live only in canBeChildOf.
		return child.canBeChildOf(this);
	}

	/**
	 * Item kinds map directly, for example SAMPLE_GROUP to DATASET and TREE2D to TREE; a SERIES
	 * node has no category.
	 */
	public Kind getTreeKind() {
		switch (kind) {
		case DATASET:
		case SAMPLE_GROUP:
			return Kind.DATASET;
		case SERIES:
			throw new UnsupportedOperationException();
		case MEASUREMENT_LIST:
		case VALUED_MEASUREMENT_LIST:
			return Kind.MEASUREMENT_LIST;
		case TREE:
		case TREE2D:
			return Kind.TREE;
		case PROFILE:
			return Kind.PROFILE;
		case PATHWAY:
			return Kind.PATHWAY;
		default: {
			// A folder is resolved by finding which of the root's first six children is the folder
			// itself or one of its ancestors (isNodeAncestor counts the node itself). So the
			// "Trees" folder at index 4 returns TREE, and both DataSets (2) and Sample Groups (3)
			// give DATASET. This expects the root to hold all six folders in index order.
			SeriesItemTreeNode root = (SeriesItemTreeNode) getRoot();
			for (int i = 0; i < 6; i += 1) {
				if (isNodeAncestor((SeriesItemTreeNode) root.getChildAt(i))) {
					if (i == 0) {
						return Kind.MEASUREMENT_LIST;
					} else if (i == 1) {
						return Kind.PROFILE;
					} else if (i == 2 || i == 3) {
						return Kind.DATASET;
					} else if (i == 4) {
						return Kind.TREE;
					} else if (i == 5) {
						return Kind.PATHWAY;
					}
				}
			}
			throw new UnsupportedOperationException();
		}
		}
	}

	/**
	 * 計測リストの種類かを調べます。
	 *
	 * @return 計測リストの種類の場合{@code true}
	 */
	public boolean isKindOfMeasurementList() {
		return kind == Kind.MEASUREMENT_LIST || kind == Kind.VALUED_MEASUREMENT_LIST;
	}

	/**
	 * 木構造の種類かを調べます。
	 *
	 * @return 木構造の種類の場合{@code true}
	 */
	public boolean isKindOfTree() {
		return kind == Kind.TREE || kind == Kind.TREE2D;
	}
}
