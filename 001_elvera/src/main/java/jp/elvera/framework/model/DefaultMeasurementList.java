/*
 * Keeps a set of measurements in a HashSet and exposes it through the Collection methods,
 * rejecting null elements on add and addAll. getValues collects one named parameter from every
 * measurement, keyed by measurement ID. hasValue reports whether any measurement holds entries.
 * Equality and the hash code combine the ID with the set's contents. writeExternal and
 * readExternal store the version, ID, name and then the whole set as one serialized object, in
 * that order; main times writing a 50000-measurement list to a file and reading a list from a
 * separate file.
 */
package jp.elvera.framework.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.time.StopWatch;

/**
 * Measurementの集合を保持するIMeasurementListの既定の実装です。
 */
public class DefaultMeasurementList extends AbstractSeriesElement implements
		IMeasurementList {

	public DefaultMeasurementList() {
		this(null, null);
	}

	/**
	 * A null ID skips setID, whose validation would throw; an empty string is still passed on and
	 * rejected.
	 */
	public DefaultMeasurementList(String ID, String name) {
		measurementSet = new HashSet();
		if (ID != null) {
			this.setID(ID);
		}
		this.setName(name);
	}

	/**
	 * HashSet drops duplicates, so add returns false when an equal measurement is already present;
	 * DefaultMeasurement counts as equal by ID alone, so a second measurement with the same ID is
	 * not added.
	 */
	public boolean add(IMeasurement e) {
		Validate.notNull(e, "e is null");
		return measurementSet.add(e);
	}

	@Override
	public boolean addAll(Collection c) {
		// A null collection or any null element throws IllegalArgumentException before anything is
		// added.
		Validate.noNullElements(c, "c contains null value");
		return measurementSet.addAll(c);
	}

	@Override
	public void clear() {
		measurementSet.clear();
	}

	@Override
	public boolean contains(Object o) {
		return measurementSet.contains(o);
	}

	@Override
	public boolean containsAll(Collection c) {
		return measurementSet.containsAll(c);
	}

	@Override
	public boolean isEmpty() {
		return measurementSet.isEmpty();
	}

	@Override
	public Iterator iterator() {
		return measurementSet.iterator();
	}

	@Override
	public boolean remove(Object o) {
		return measurementSet.remove(o);
	}

	@Override
	public boolean removeAll(Collection c) {
		return measurementSet.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection c) {
		return measurementSet.retainAll(c);
	}

	@Override
	public int size() {
		return measurementSet.size();
	}

	@Override
	public Object[] toArray() {
		return measurementSet.toArray();
	}

	@Override
	public Object[] toArray(Object[] a) {
		return measurementSet.toArray(a);
	}

	@Override
	public void setID(String ID) {
		// The constructor with an ID and readExternal both pass through here, so a null or empty
		// ID is refused on those paths.
		Validate.notEmpty(ID, "ID is null or empty");
		super.setID(ID);
	}

	@Override
	public boolean hasValue() {
		// Example: an empty set gives false; two measurements, one empty and one holding
		// {key=1.0}, give true at the first non-empty one.
		if (measurementSet.isEmpty()) {
			return false;
		}
		for (IMeasurement value : (HashSet<IMeasurement>) measurementSet) {
			if (!value.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定されたパラメータ名の値をMap（MeasurementのID, 値をもつMap）で取得します。
	 */
	@Override
	public Map<String, Float> getValues(String parameterName) {
		Map<String, Float> values = new HashMap<String, Float>();

		for (IMeasurement measurement : (HashSet<IMeasurement>) measurementSet) {
			// A measurement without that parameter maps to null, e.g. m1 {key=1.0} and m2 {} give
			// {m1=1.0, m2=null} for "key".
			values.put(measurement.getID(), measurement.get(parameterName));
		}

		return values;
	}

	/**
	 * <p>
	 * このDefaultMeasurementListが指定されたオブジェクトと等しい場合、trueを返します。
	 * </p>
	 * <p>
	 * DefaultMeasurementListのequalsメソッドは、他のDefaultMeasurementListとの比較のみに対応します。
	 * 指定されたオブジェクトが、異なるクラスのオブジェクトである場合、falseを返します。
	 * </p>
	 * <p>
	 * DefaultMeasurementListではIDとMeasurementのリストを等値性の保障に用いています。 これ以外の項目の等値性は保障していません。
	 * </p>
	 */
	@Override
	public boolean equals(Object other) {
		boolean isEquals = false;
		if (other != null
				&& DefaultMeasurementList.class.isAssignableFrom(other
						.getClass())) {
			DefaultMeasurementList obj = (DefaultMeasurementList) other;
			isEquals = new EqualsBuilder().append(this.getID(), obj.getID())
					.append(measurementSet, obj.measurementSet).isEquals();
		}
		return isEquals;
	}

	/**
	 * DefaultMeasurementList
	 * 全体についての適正なhashCode値を計算して返します。DefaultMeasurementListのhashCode()はIDとMeasurementの集合を加味して定義しています。
	 */
	@Override
	public int hashCode() {
		// The hash depends on the set's contents, so a list held in a hash-based collection must
		// not gain or lose measurements while it is there.
		return new HashCodeBuilder(17, 37).append(this.getID()).append(
				measurementSet).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("ID", getID()).append("name",
				getName()).append("measurements", size()).toString();
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		input.readInt();
		this.setID(input.readUTF());
		this.setName(input.readUTF());
		// Replaces the set wholesale; a stream holding anything other than a HashSet at this point
		// throws ClassCastException.
		measurementSet = (HashSet) input.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// The write order must match readExternal: version, ID, name, set.
		output.writeInt(version);
		output.writeUTF(this.getID());
		output.writeUTF(this.getName());
		output.writeObject(measurementSet);
	}

	public static void main(String[] args) {
		StopWatch wc = new StopWatch();
		DefaultMeasurementList ml1 = new DefaultMeasurementList("ID1",
				"name1");
		for (int i = 0; i < 50000; i++) {
			IMeasurement ms = new DefaultMeasurement("MeasurementID:" + i);
			ms.put("key", new Float(i));
			ml1.add(ms);
		}
		wc.start();
		try {
			ObjectOutputStream stream = new ObjectOutputStream(
					new BufferedOutputStream(new FileOutputStream(
							"c:\\temp\\measurementListTest.obj")));
			ml1.writeExternal(stream);
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		wc.stop();
		System.out.println("writeExternal:" + wc.getTime());

		// The placeholder ID and name are overwritten by readExternal, which replaces the set as
		// well.
		DefaultMeasurementList ml2 = new DefaultMeasurementList("b", "v");
		wc.reset();
		wc.start();
		try {
			ObjectInputStream stream = new ObjectInputStream(
					new BufferedInputStream(new FileInputStream(
							"D:\\project\\Subio\\Files\\SE\\SE102\\ML501")));
			ml2.readExternal(stream);
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		wc.stop();
		System.out.println("readExternal:" + wc.getTime());

		System.out.println("ID=" + ml2.getID());
		System.out.println("Name=" + ml2.getName());
		System.out.println("measurementSet count= "
				+ ml2.measurementSet.size());

	}

	/**
	 * Not final because readExternal swaps in the deserialized set.
	 */
	HashSet measurementSet;
	/**
	 * Written by writeExternal but ignored on read.
	 */
	private static int version = 1;

	static final Logger logger = Logger
			.getLogger(DefaultMeasurementList.class.getName());

	private final transient Object helper = new MeasurementListHelper(this);

}
