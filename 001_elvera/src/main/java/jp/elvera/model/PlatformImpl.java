/*
 * Represents a platform identified by its ID and fetches its related data through DAOs on demand.
 * Each lookup creates a fresh DAO, opens it, runs one query for the current ID and closes it in a
 * finally block, so the DAO is closed even when the query throws and the exception still reaches
 * the caller. Only the gene name map and the cached platform name are kept between calls, and
 * equality and hashing use only the ID.
 */
package jp.elvera.model;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.dao.AnnotationsDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.PLAnnotationColumnDao;
import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.SelectableColumnModel;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings("serial")
public class PlatformImpl extends PropertyChangeObservable implements IPlatform {

	private static final Logger LOGGER = Logger.getLogger(PlatformImpl.class.getName());

	private Map<String, String> geneNameMap;
	private String ID;
	private String name;

	@SuppressWarnings("unused")
	private final transient Object finalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			LOGGER.finest(PlatformImpl.this + " is going to be finalized.");
			geneNameMap = null;
		}
	};

	@Override
	public Map<String, String> getGeneNameMap() {
		// The map must be set before this is called, since Collections.unmodifiableMap throws
		// NullPointerException for null; callers get a read-only view of the stored map object,
		// not a copy.
		return Collections.unmodifiableMap(geneNameMap);
	}

	public void setGeneNameMap(Map<String, String> newMap) {
		final Map<String, String> oldMap = this.geneNameMap;
		this.geneNameMap = newMap;
		firePropertyChange("geneNameMap", oldMap, newMap);
	}

	@Override
	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		final String oldValue = this.ID;
		this.ID = ID;
		// Clearing the cached name makes the next getName fetch the name for the new ID.
		name = null;
		firePropertyChange("ID", oldValue, ID);
	}

	public void geneNameMapChanged() {
		EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
		Map<String, String> geneNameColumnMap = null;
		try {
			dao.open();
			geneNameColumnMap = dao.selectGeneNameColumnMap(getID());
		} finally {
			dao.close();
		}
		// Storing through the setter fires the geneNameMap property change, so listeners see the
		// reloaded map.
		setGeneNameMap(geneNameColumnMap);
	}

	/**
	 * @return the geneNameColumnName
	 */
	@Override
	public String getGeneNameColumnName() {
		EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
		String geneNameColumnName = null;
		try {
			dao.open();
			geneNameColumnName = dao.getGeneNameColumnNameByID(getID());
		} finally {
			dao.close();
		}
		return geneNameColumnName;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		// Any IPlatform with the same ID counts as equal, not only PlatformImpl; two null IDs are
		// equal under EqualsBuilder, and hashCode hashes the same ID so equal platforms hash
		// alike.
		if (obj != null && IPlatform.class.isAssignableFrom(obj.getClass())) {
			final IPlatform platform = (IPlatform) obj;
			equals = new EqualsBuilder().append(getID(), platform.getID()).isEquals();
		}
		return equals;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(getID()).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("ID", getID()).toString();
	}

	@Override
	public ColumnDataMap getPlatformColumnDataMap(String[] columnIDs) {
		AnnotationsDao dao = DaoFactory.createAnnotationsDao();
		ColumnDataMap data = null;
		try {
			dao.open();
			data = dao.getAnnotations(getID(), columnIDs);
		} finally {
			dao.close();
		}
		return data;
	}

	public SelectableColumnModel[] getPlatformColumns() {
		PLAnnotationColumnDao dao = DaoFactory.createPLAnnotationColumnDao();
		SelectableColumnModel[] values = null;
		try {
			dao.open();
			values = dao.selectPLAnnotationColumns(getID());
		} finally {
			dao.close();
		}
		return values;
	}

	@Override
	public SelectableColumnModel[] getColumns() {
		PLAnnotationColumnDao dao = DaoFactory.createPLAnnotationColumnDao();
		try {
			dao.open();
			return dao.getColumns(ID);
		} finally {
			dao.close();
		}
	}

	@Override
	public String getName() {
		// The name is fetched once and cached; the DAO takes an array of IDs, and the first
		// element of the returned array is taken as this platform's name.
		if (name == null) {
			NewPlatformDao dao = DaoFactory.createNewPlatformDao();
			try {
				dao.open();
				name = dao.getPlatformNamesByID(new String[] { ID })[0];
			} finally {
				dao.close();
			}
		}
		return name;
	}

	public void addAnnotations(ColumnDataMap columnDataMap) {
		// Without an ID nothing is written and no DAO is opened.
		if (ID != null) {
			AnnotationsDao dao = DaoFactory.createAnnotationsDao();
			try {
				dao.open();
				dao.addAnnotations(ID, columnDataMap);
			} finally {
				dao.close();
			}
		}
	}

}
