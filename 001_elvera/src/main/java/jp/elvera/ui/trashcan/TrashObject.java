/*
 * Describes a batch of trash can entries: a Type naming the kind of object, plus arrays of record
 * IDs and optional names, and serves as the payload of trash can events. Type gives each kind a
 * numeric ID and display names for a few kinds. It also supports lookup by position and comparison
 * against a series tree node.
 */
package jp.elvera.ui.trashcan;

import jp.elvera.framework.model.SeriesItemTreeNode;

public class TrashObject {

    public enum Type {

        None(0),
        BiologicalTable(1),
        Platform(2),
        Sample(3),
        Series(4),
        MeasurementList(5),
        Profile(6),
        DataSet(7),
        Tree(8),
        REGION(9),
        PATHWAY(10),
        All(99);

        private int typeID;

        Type(int typeID) {
            this.typeID = typeID;
        }

        /**
         * Looks up by position in values(), not by typeID, and returns the toString form:
         * getName(1) is "Genome", getName(11) is "All" although its ID is 99, and 12 or more gives
         * null.
         */
        public static String getName(int order) {
            final Type[] types = Type.values();
            if (types.length - 1 < order) {
                return null;
            }
            return types[order].toString();
        }

        /**
         * This overloads Object.equals rather than overriding it. A node name starting with
         * "measurement" in any case matches only MeasurementList; otherwise the lower-cased
         * constant name is compared with the lower-cased text of the node's tree kind.
         */
        public boolean equals(SeriesItemTreeNode node) {
            final String target = node.getName().toLowerCase();
            if (target.startsWith("measurement")) {
                return name().toLowerCase().equals(
                        MeasurementList.name().toLowerCase());
            }

            return name().toLowerCase().equals(
                    node.getTreeKind().toString().toLowerCase());
        }

        /**
         * @return the typeID
         */
        public int getTypeID() {
            return typeID;
        }

        @Override
        public String toString() {
            // Only these three constants differ from name(); the rest print their constant name,
            // so Tree prints "Tree".
            switch (this) {
                case BiologicalTable:
                    return "Genome";
                case REGION:
                    return "Region";
                case PATHWAY:
                    return "Pathway";
                default:
                    return super.toString();
            }
        }
    }

    @SuppressWarnings("hiding")
    private final TrashObject.Type type;
    /**
     * Stored as given, without copying, and visible within the package, so later changes to the
     * caller's array show through.
     */
    Object[] targetIDs;
    Object[] targetNames;

    /**
     * コンストラクタ
     */
    public TrashObject() {
        // Type None with null ID and name arrays.
        this.type = TrashObject.Type.None;
    }

    /**
     * コンストラクタ
     *
     * @param type {@link TrashObject.Type}, ゴミの種類
     * @param targetIDs {@link Object}, ゴミ(レコード)のID(PK)配列
     */
    public TrashObject(Type type, Object[] targetIDs) {
        // Names are left null.
        this(type, targetIDs, null);
    }

    /**
     * コンストラクタ。
     *
     * @param type {@link TrashObject.Type}, ゴミの種類
     * @param targetIDs {@link Object}, ゴミ(レコード)のID(PK)配列
     * @param targetNames {@link Object}, ゴミ(レコード)の対応する名前配列
     */
    public TrashObject(Type type, Object[] targetIDs, Object[] targetNames) {
        this.type = type;
        this.targetIDs = targetIDs;
        this.targetNames = targetNames;
    }

    public TrashObject.Type getType() {
        return this.type;
    }

    public Object[] getTargetIDs() {
        return this.targetIDs;
    }

    public Object[] getTargetNames() {
        return this.targetNames;
    }

    /**
     * Demo that prints getName(2), which is "Platform", then the toString of every Type.
     */
    public static void main(String[] args) {
        System.out.println(TrashObject.Type.getName(2));

        for (Type t : TrashObject.Type.values()) {
            System.out.println("t=" + t.toString());
        }
    }
}
