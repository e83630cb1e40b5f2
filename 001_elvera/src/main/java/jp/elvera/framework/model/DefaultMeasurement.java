package jp.elvera.framework.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>
 * 生化学的な測定値を保持するMeasurementインターフェースの既定の実装です。
 * </p>
 * 
 */
public class DefaultMeasurement implements IMeasurement {

    /**
     * Constructs an empty DefaultMeasurement.
     * 
     * @param ID
     *            this DefaultMeasurement' ID. Must be not {@code null}.
     * @throws IllegalArgumentException
     *             if the specified ID is null or empty
     */
    public DefaultMeasurement(String ID) {
        // Rejects null and empty IDs and starts with no values.
        Validate.notEmpty(ID, "ID is null or empty");
        this.ID = ID;
        this.values = new HashMap();
        // The hash is computed once from the final ID. Editing values never changes it, so the
        // hash stays valid while this object sits in a hash set.
        this.hashCode = new HashCodeBuilder(17, 37).append(ID).toHashCode();
    }

    /**
     * Constructs an DefaultMeasurement with the same mappings as the specified
     * Map.
     * 
     * @param ID
     *            this DefaultMeasurement' ID. Must be not {@code null}.
     * @param values
     *            the map whose mappings are to be placed in this
     *            DefaultMeasurement.
     * @throws IllegalArgumentException
     *             if the specified ID is null or empty, the specified values is
     *             null or empty, or the specified values has null key.
     */
    public DefaultMeasurement(String ID, Map values) {
        Validate.notEmpty(ID, "ID is null or empty");
        // Unlike the ID-only constructor, this one refuses an empty map. The map is copied, so
        // later changes to the caller's map do not show here.
        Validate.notEmpty(values, "values is null or empty");
        Validate.noNullElements(values.keySet(), "values contains null key");
        this.ID = ID;
        this.values = new HashMap(values);
        this.hashCode = new HashCodeBuilder(17, 37).append(ID).toHashCode();
    }

    /**
     * Entries are copied into a new map. Keys and values are shared, not cloned.
     */
    public DefaultMeasurement(IMeasurement original) {
        Validate.notNull(original, "original is nulloriginal");
        this.ID = original.getID();
        this.values = new HashMap();
        for (Map.Entry valueEntry : original.entrySet()) {
            this.values.put(valueEntry.getKey(), valueEntry.getValue());
        }
        this.hashCode = new HashCodeBuilder(17, 37).append(ID).toHashCode();
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * <p>
     * このDefaultMeasurementが指定されたオブジェクトと等しい場合、trueを返します。
     * </p>
     * <p>
     * DefaultMeasurementのequalsメソッドは、他のDefaultMeasurementとの比較のみに対応します。
     * 指定されたオブジェクトが、異なるクラスのオブジェクトである場合、falseを返します。
     * </p>
     * <p>
     * DefaultMeasurementではIDのみを等値性の保障に用いています。 登録されているmeasurementの適正さなどは保証していません。
     * </p>
     */
    @Override
    public boolean equals(Object other) {
        boolean isEquals = false;
        // Only the ID decides equality. Two measurements with the same ID and different values are
        // equal, and subclass instances are accepted.
        if (other != null && DefaultMeasurement.class.isAssignableFrom(other.getClass())) {
            DefaultMeasurement obj = (DefaultMeasurement) other;
            isEquals = new EqualsBuilder().append(this.ID, obj.ID)
                    .isEquals();
        }
        return isEquals;
    }

    /**
     * DefaultMeasurement全体についての適正なhashCode値を計算して返します。
     * DefaultMeasurementのhashCode()はIDに基づいて定義しています。
     */
    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * <p>
     * このDefaultMeasurementの文字列表現を返します。
     * </p>
     * <p>
     * 現状ではIDのみを表示します。
     * </p>
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("ID", ID).toString();
    }

    /* valuesに関しての実装 */
    @Override
    public void clear() {
        values.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }


    @Override
    public boolean containsValue(Object value) {
        return values.containsValue(value);
    }

    @Override
    public Set entrySet() {
        // This is the live view of the internal map. Removals and Entry.setValue through it change
        // this measurement without the checks put makes.
        return values.entrySet();
    }


    @Override
    public Float get(Object key) {
        // Every stored value must be a Float. Anything else added through putAll throws
        // ClassCastException here.
        return (Float) values.get(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public Set keySet() {
        return values.keySet();
    }


    public Float put(String key, Float value) {
        // Null and empty keys are refused. A null value is allowed.
        Validate.notEmpty(key, "key is null or empty");
        return (Float) values.put(key, value);
    }

    @Override
    public void putAll(Map m) {
        Validate.notNull(m, "m is null");
        // Only null keys are refused. Value types are not checked.
        Validate.noNullElements(m.keySet(), "m contains null key");
        values.putAll(m);
    }

    @Override
    public Float remove(Object key) {
        return (Float) values.remove(key);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Collection values() {
        return values.values();
    }

    /** Float型の項目名-値のマップ */
    final Map values;

    private final String ID;
    private final int hashCode;
    private static final long serialVersionUID = -2332893292939236366L;

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // Default deserialization skips the constructors, so their ID and values rules are checked
        // again here. The hash field is restored with the other fields.
        if (ID == null || ID.isEmpty()) {
            throw new InvalidObjectException("ID is null or empty");
        }
        if (values == null) {
            throw new InvalidObjectException("values is null");
        }
    }

    private static final Logger logger = Logger.getLogger(DefaultMeasurement.class.getName());

    private final transient Object helper = new MeasurementHelper(this);

}
