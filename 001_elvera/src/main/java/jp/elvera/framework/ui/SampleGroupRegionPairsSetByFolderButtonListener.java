package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISampleGroup;

/**
 * "Set Region Lists by A Folder..." of a SampleGroupRegionPairsWindow: the region lists of the
 * folder chosen in a SetByRegionFolderWindow go to the sample groups of the same names. Groups
 * without a list of their name keep theirs.
 */
final class SampleGroupRegionPairsSetByFolderButtonListener implements ActionListener {

	private final SampleGroupRegionPairsWindow window;

	SampleGroupRegionPairsSetByFolderButtonListener(SampleGroupRegionPairsWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SetByRegionFolderWindow folderWindow = new SetByRegionFolderWindow(window);
		folderWindow.pack();
		folderWindow.setLocationRelativeTo(window);
		folderWindow.setVisible(true);
		if (folderWindow.isSet() && folderWindow.getRegionList() != null) {
			List regions = folderWindow.getRegionList();
			for (Iterator it = window.sampleGroupRegioinLabelMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String groupName = ((ISampleGroup) entry.getKey()).getName();
				for (Object region : regions) {
					if (groupName != null && groupName.equals(((IRegion) region).getName())) {
						((RegionLabel) entry.getValue()).setRegion((IRegion) region);
						break;
					}
				}
			}
		}
		folderWindow.dispose();
	}
}
