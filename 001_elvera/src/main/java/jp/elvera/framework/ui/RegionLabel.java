/*
 * Shows one region as an icon and name in a placeholder label. The label has its own drop handler
 * and double-click listener, each built around it. Each setRegion call fires a REGION_PROPERTY
 * change carrying the old and new region.
 */
package jp.elvera.framework.ui;

import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.UIManager;

import jp.elvera.framework.model.IRegion;

public class RegionLabel extends PlaceholderLabel {

    static final Logger logger = Logger.getLogger(RegionLabel.class.getName());

    public static final String REGION_PROPERTY = "regionLabel.region";

    private IRegion region;

    public RegionLabel() {
        initialize();
    }

    public RegionLabel(final IRegion region) {
        initialize();
        setRegion(region);
    }

    private void initialize() {
        setTransferHandler(new RegionLabelDropHandler(this));
        addMouseListener(new RegionLabelDoubleClickListener(this));
    }

    public IRegion getRegion() {
        return region;
    }

    /**
     * A null region clears both icon and text; otherwise the icon depends on hasValue. The field
     * is updated before the event fires, so listeners calling getRegion see the new region; as
     * with any Swing property change, no event is sent when old and new regions are equal and
     * non-null.
     */
    public void setRegion(final IRegion region) {
        if (region != null) {
            final Icon icon;

            if (region.hasValue()) {
                icon = UIManager.getIcon("subio.valuedRegionIcon");
            } else {
                icon = UIManager.getIcon("subio.regionIcon");
            }

            setIcon(icon);
            setText(region.getName());
        } else {
            setIcon(null);
            setText(null);
        }

        final IRegion oldRegion = this.region;
        this.region = region;
        firePropertyChange(REGION_PROPERTY, oldRegion, region);
    }
    
}
