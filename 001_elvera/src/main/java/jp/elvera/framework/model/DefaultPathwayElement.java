/*
 * Holds an identifier and a point location for a pathway element and reports each setter call to
 * listeners through the inherited property-change mechanism, passing old and new values; the
 * constructors go through the setters, so they fire events too.
 */
package jp.elvera.framework.model;

import java.awt.Point;
import java.io.Serializable;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DefaultPathwayElement extends PropertyChangeObservable implements Serializable, IPathwayElement {
	private static final long serialVersionUID = -6756836463498411805L;
	
	public static final String LOCATION_PROPERTY = "location";
	private String ID;
	private Point location;


	public DefaultPathwayElement() {
		this(null, null);
	}

	public DefaultPathwayElement(String id) {
		this(id, null);
	}

	public DefaultPathwayElement(String id, Point location) {
		super();
		setID(id);
		setLocation(location);
	}



	public String getID() {
		return ID;
	}

	public void setID(String id) {
		String oldID = this.ID;
		this.ID = id;
		// Fired under the literal name "ID", which has no constant here, so listeners must match
		// that exact string.
		firePropertyChange("ID", oldID, this.ID);
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point location) {
		Point oldLocation = this.location;
		// The Point is stored by reference, so later changes made directly to that object fire no
		// event.
		this.location = location;
		firePropertyChange(LOCATION_PROPERTY, oldLocation, this.location);
	}



	@Override
	public String toString() {
		return new ToStringBuilder(this)
			.append("ID", getID())
			.append("location", getLocation())
			.toString();
	}

}
