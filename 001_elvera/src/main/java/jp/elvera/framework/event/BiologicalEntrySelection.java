/*
 * Value object with final fields that pairs a required entry with an optional block index. -1, or
 * any negative index, means the entry itself is selected rather than one of its blocks.
 * isBlockSelection reads that sentinel. equals, hashCode and toString all use the same two values,
 * so selections built from equal entries and the same index can stand in for each other as set
 * members or map keys.
 */
package jp.elvera.framework.event;

import jp.elvera.framework.model.IBiologicalEntry;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * このクラスは、選択された{@link IBiologicalEntry}と選択されたブロックのインデックスを表します。 ブロックが選択されていない場合は、{@link IBiologicalEntry}のみが選択されていることを指します。
 */
public class BiologicalEntrySelection {
    private static final String ENTRY_KEY = "entry";
    private static final String INDEX_KEY = "index";

    private final IBiologicalEntry entry;

    /**
     * Holds -1 when no block is selected. The two-argument constructor does not check the range,
     * so any negative value passed there also reads as no block.
     */
    private final int blockIndex;

    /**
     * 指定された{@link IBiologicalEntry}とブロックのインデックスによる選択を構築します。
     *
     * @param entry
     *            {@link IBiologicalEntry}
     * @param blockIndex
     *            選択されたブロックのインデックス
     * @throws IllegalArgumentException
     *             <code>entry</code>がnullである場合
     */
    public BiologicalEntrySelection(IBiologicalEntry entry, int blockIndex) {
        Validate.notNull(entry, "entry is null");
        this.entry = entry;
        this.blockIndex = blockIndex;
    }

    /**
     * 指定された{@link IBiologicalEntry}のみを選択する選択を構築します。
     *
     * @param entry
     *            {@link IBiologicalEntry}
     * @throws IllegalArgumentException
     *             <code>entry</code>がnullである場合
     */
    public BiologicalEntrySelection(IBiologicalEntry entry) {
        this(entry, -1);
    }

    /**
     * 選択された{@link IBiologicalEntry}を返します。
     *
     * @return 選択された{@link IBiologicalEntry}
     */
    public IBiologicalEntry getEntry() {
        return entry;
    }

    /**
     * このオブジェクトがブロック選択を指すかを返します。
     *
     * @return このオブジェクトがブロック選択を指す場合にのみtrue、そうでない場合はfalse
     */
    public boolean isBlockSelection() {
        // Example: new BiologicalEntrySelection(e) stores -1, so this returns false; index 0
        // returns true.
        return 0 <= blockIndex;
    }

    /**
     * 選択されたブロックのインデックスを返します。
     *
     * @return 選択されたブロックのインデックス。 ブロックが選択されていない場合は-1
     */
    public int getBlockIndex() {
        return blockIndex;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        // isAssignableFrom also accepts subclass instances; null or any other type is unequal.
        if (obj != null && BiologicalEntrySelection.class.isAssignableFrom(obj.getClass())) {
            BiologicalEntrySelection selection = (BiologicalEntrySelection) obj;
            equal = new EqualsBuilder().append(getEntry(), selection.getEntry())
                    .append(getBlockIndex(), selection.getBlockIndex()).isEquals();
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so equal selections get equal hash codes.
        return new HashCodeBuilder(17, 37).append(getEntry()).append(getBlockIndex()).toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append(ENTRY_KEY, getEntry()).append(INDEX_KEY, getBlockIndex()).toString();
    }
}
