/*
 * Represents a profile as a map from string keys to coefficients, with every map operation
 * forwarded to one internal HashMap, plus an ID and name kept by the superclass. Equality and
 * hashing use the ID alone, so the coefficients never affect whether two profiles match.
 * Serialization writes a format version, the ID, the name and the map in that order, and
 * readExternal must read them back in the same order.
 */
package jp.elvera.framework.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DefaultProfile extends AbstractSeriesElement implements IProfile {
	
	static private int formatVersion = 1;
	/**
	 * Replaced wholesale by readExternal, so views taken earlier from keySet, entrySet or values
	 * keep pointing at the old map.
	 */
	Map<String, IProfileCoefficient> pcMap;

    /**
     * logger
     */
	@SuppressWarnings("unused")
    final static Logger logger = Logger.getLogger(DefaultProfile.class.getName() );

	public DefaultProfile() {
		this(null, null);
	}
	
	public DefaultProfile(String ID, String name) {
		pcMap = new HashMap<String, IProfileCoefficient>();

		setID(ID);
		setName(name);
	}

	private final transient Object handler = new ProfileHelper(this);

	public void clear() {
		pcMap.clear();
	}

	public boolean containsKey(Object key) {
		return pcMap.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return pcMap.containsValue(value);
	}

	public Set<Map.Entry<String, IProfileCoefficient>> entrySet() {
		return pcMap.entrySet();
	}

	public IProfileCoefficient get(Object key) {
		return pcMap.get(key);
	}

	public boolean isEmpty() {
		return pcMap.isEmpty();
	}

	public Set<String> keySet() {
		return pcMap.keySet();
	}

	public IProfileCoefficient put(String key, IProfileCoefficient value) {
		return pcMap.put(key, value);
	}

	public void putAll(Map<? extends String, ? extends IProfileCoefficient> t) {
		pcMap.putAll(t);
	}

	public IProfileCoefficient remove(Object key) {
		return pcMap.remove(key);
	}

	public int size() {
		return pcMap.size();
	}

	public Collection<IProfileCoefficient> values() {
		return pcMap.values();
	}

	public boolean equals(Object o) {
		boolean result = false;
		// Any IProfile with an equal ID matches, whatever its class or coefficients; two null IDs
		// also count as equal.
		if(o != null && IProfile.class.isAssignableFrom(o.getClass())) {
			IProfile p = (IProfile)o;
			result = (new EqualsBuilder())
				.append(getID(), p.getID())
				.isEquals();
		}
		return result;
	}

	public int hashCode() {
		return (new HashCodeBuilder(17, 37))
			.append(getID())
			.toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this)
			.append("ID", getID())
			.append("coefficients", pcMap)
			.toString();
	}

	@Override public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
	{
		// format version
		in.readInt();
		// The version read just before is discarded. A null ID or name written as an empty string
		// comes back as "", not null.
		setID(in.readUTF());
		setName(in.readUTF());
		@SuppressWarnings("unchecked")
		Map<String, IProfileCoefficient> read = (Map<String, IProfileCoefficient>)in.readObject();
		// The deserialized map becomes the new backing map; nothing is copied into the old one.
		pcMap = read;
	}

	@Override public void writeExternal(ObjectOutput out)
		throws IOException
	{
		// writeUTF throws on null, so a null ID or name (a profile made with the no-argument
		// constructor) is written as an empty string.
		out.writeInt(formatVersion);
		out.writeUTF(StringUtils.defaultString(getID()));
		out.writeUTF(StringUtils.defaultString(getName()));
		out.writeObject(pcMap);
	}
}
