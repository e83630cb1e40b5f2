package jp.elvera.framework.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a clustering tree. The name (the user object) is a measurement or sample ID for a
 * leaf and a node ID otherwise; the correlation is the height at which the node joins its
 * children; the order is the leaf position, or the mean of the children's orders for an inner
 * node.
 * <p>
 * A node is written alone: its name, correlation, order and the names of its children.
 * ClusteredTree links the read nodes again through getSerlializeChildNameList.
 */
public class SubioTreeNode extends DefaultMutableTreeNode implements Externalizable {

	private static final long serialVersionUID = 1L;

	private float correlation;
	private float order;
	private transient List<String> serializeChildNameList = new ArrayList<String>();

	/**
	 * For reading only.
	 */
	public SubioTreeNode() {
		this(null);
	}

	/**
	 * A leaf: correlation 1 and order 0.
	 *
	 * @param name name
	 */
	public SubioTreeNode(String name) {
		this(name, 1.0f, 0);
	}

	public SubioTreeNode(String name, float correlation, float order) {
		super(name);
		this.correlation = correlation;
		this.order = order;
	}

	public String getName() {
		return (String) getUserObject();
	}

	public void setName(String name) {
		setUserObject(name);
	}

	public float getCorrelation() {
		return correlation;
	}

	public float getOrder() {
		return order;
	}

	public void setOrder(float order) {
		this.order = order;
	}

	/**
	 * The child names read by readExternal; empty for a node that was not read.
	 */
	public List<String> getSerlializeChildNameList() {
		return serializeChildNameList;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Enumeration depthFirstEnumeration() {
		return super.depthFirstEnumeration();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(getName());
		out.writeFloat(correlation);
		out.writeFloat(order);
		out.writeInt(getChildCount());
		for (int i = 0; i < getChildCount(); i++) {
			out.writeObject(((SubioTreeNode) getChildAt(i)).getName());
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		setName((String) in.readObject());
		correlation = in.readFloat();
		order = in.readFloat();
		int count = in.readInt();
		serializeChildNameList = new ArrayList<String>(count);
		for (int i = 0; i < count; i++) {
			serializeChildNameList.add((String) in.readObject());
		}
	}
}
