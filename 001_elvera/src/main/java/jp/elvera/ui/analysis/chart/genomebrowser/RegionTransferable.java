/*
 * Carries one region through drag and drop under a single flavor, REGION_FLAVOR, which
 * RegionDragDropListener reads on the source and target side.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import jp.elvera.framework.model.IRegion;

import org.apache.commons.lang.ArrayUtils;

class RegionTransferable implements Transferable {

	static final DataFlavor REGION_FLAVOR = new DataFlavor(IRegion.class,
		IRegion.class.getName());

	private static final DataFlavor[] FLAVORS = new DataFlavor[] { REGION_FLAVOR };

	private final IRegion region;

	public RegionTransferable(IRegion region) {
		this.region = region;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,
		IOException {

		if (REGION_FLAVOR.equals(flavor)) return region;

		return null;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Returns a copy so callers cannot change the shared flavor array.
		return FLAVORS.clone();
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {

		// Matches by DataFlavor equality against the one flavor.
		return ArrayUtils.contains(FLAVORS, flavor);
	}

}
