/*
 * Label that shows a chosen genome table or region folder, falling back to placeholder text when
 * it has no text. Setting the track or folder fires a property change under TRACK_PROPERTY or
 * REGION_FOLDER_PROPERTY, so listeners learn of drops. getRegions resolves the folder's region
 * children through the platform's region tree.
 */
package jp.elvera.plugins.common;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

import org.apache.commons.lang.StringUtils;

public class TrackLabel extends JLabel {
	public static String TRACK_PROPERTY = "track";
	public static String REGION_FOLDER_PROPERTY = "regionFolder";
	/**
	 * Used by setPlaceholder; setText with empty text uses Color.gray instead.
	 */
	private static Color PLACEHOLDER_COLOR = new Color(0x92, 0x92, 0x92);
	private String placeholder;
	private IGenomeTable track;
	private RegionItemTreeNode regionFolder;
	
	public TrackLabel() {
		super();
		init();
	}

	public TrackLabel(String text) {
		super(text);
		init();
	}

	private void init() {
		this.setBorder(BorderFactory.createEtchedBorder());
		placeholder = null;
	}

	/**
	 * 
	 * @return IGenomeTable or null
	 */
	public IGenomeTable getTrack() {
		return track;
	}
	
	public void setTrack(IGenomeTable track) {
		IGenomeTable oldvalue = this.track;
		this.track = track;
		// No event is fired when old and new are equal and non-null, so re-setting the same track
		// notifies no listener.
		this.firePropertyChange(TRACK_PROPERTY, oldvalue, track);
	}

	/**
	 * @return the placeholder
	 */
	public String getPlaceholder() {
		return placeholder;
	}

	/**
	 * @param placeholder the placeholder to set
	 */
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
		// update text if empty
		if(StringUtils.isEmpty(this.getText())) {
			super.setText(placeholder);
			this.setForeground(PLACEHOLDER_COLOR);
			super.setIcon(null);
		}
	}

	@Override
	public void setText(String text) {
		// Null or empty text shows the placeholder, which may itself be null, and drops any icon
		// so no stale track icon remains.
		if(StringUtils.isEmpty(text)) {
			super.setText(placeholder);
			super.setIcon(null);
			this.setForeground(Color.gray);
		} else {
			super.setText(text);
			this.setForeground(Color.black);
		}
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isRegionFolder() {
		return regionFolder != null;
	}

	public void setRegionFolder(RegionItemTreeNode regionFolder) {
		RegionItemTreeNode oldvalue = this.regionFolder;
		this.regionFolder = regionFolder;
		this.firePropertyChange(REGION_FOLDER_PROPERTY, oldvalue, regionFolder);
	}
	
	/**
	 * 
	 * @return IRegion[] or null
	 */
	public IRegion[] getRegions() {
		// Returns null rather than an empty array when no folder is set.
		if(regionFolder == null) {
			return null;
		}
		
		List<IRegion> list = new ArrayList<>();
		IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
		
		int childCount = this.regionFolder.getChildCount();
		for(int i = 0; i < childCount; i++) {
			RegionItemTreeNode child = (RegionItemTreeNode) this.regionFolder.getChildAt(i);
			// Only direct children of region kinds are collected; subfolders are not descended.
			if (child.getKind() == RegionItemTreeNode.Kind.REGION || child.getKind() == RegionItemTreeNode.Kind.VALUED_REGION) {
				IRegion region = regionTree.getRegion(child.getID());
				list.add(region);
			}
		}

		return list.toArray(new IRegion[0]);
	}
}
