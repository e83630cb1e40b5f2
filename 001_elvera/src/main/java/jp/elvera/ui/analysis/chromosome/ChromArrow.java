/*
 * Places a marker icon beside a vertically drawn rectangle, at the height that matches the
 * midpoint of a start–end span scaled against the end of a ChromPosition. The constructor picks
 * the icon from the Kind and computes a first point using built-in default sizes, so
 * calculateCoordinates must be called again with the real panel and rectangle before drawing.
 * Equality depends on that computed point and the kind.
 */
package jp.elvera.ui.analysis.chromosome;

import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IChrom;
import jp.elvera.model.ChromMeasurement;

public class ChromArrow {
	/**
	 * Loaded once from UIManager in the static block and shared by every instance; the
	 * constructor's switch picks one of them per Kind.
	 */
	private static final ImageIcon MEASUREMENT_ICON;
	private static final ImageIcon ENTRY_ICON;
	private static final ImageIcon REGION_ICON;
	private final ImageIcon imageIcon;
	private final ChromPosition chromPosition;
	private final int start;
	private final int end;
	private final boolean upToDown;
	/**
	 * Replaced on every calculateCoordinates call, so equals and hashCode results change after a
	 * recalculation.
	 */
	private Point point;
	private final Kind kind;

	public static enum Kind {
		INVALID("Invalid"),
		MEASUREMENT("Measurement"),
		ENTRY("Entry"),
		REGION("Region");

		private final String value;

		private Kind(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	static {
		MEASUREMENT_ICON = (ImageIcon) UIManager.getIcon("subio.chromosomeArrowMeasurementIcon");
		ENTRY_ICON = (ImageIcon) UIManager.getIcon("subio.chromosomeArrowEntryIcon");
		REGION_ICON = (ImageIcon) UIManager.getIcon("subio.chromosomeArrowRegionIcon");
	}

	private static final Logger LOGGER = Logger.getLogger(ChromArrow.class.getName());

	public ChromArrow(ChromMeasurement cm, ChromPosition chromPosition) {
		this(cm.getStart(), cm.getEnd(), chromPosition, Kind.MEASUREMENT, true);
	}

	public ChromArrow(IChrom ie, ChromPosition chromPosition, Kind kind) {
		this(ie.getStart(), ie.getEnd(), chromPosition, kind, true);
	}

	/**
	 * INVALID falls to the default branch and gets a null icon.
	 */
	public ChromArrow(int start, int end, ChromPosition chromPosition, Kind kind, boolean upToDown) {
		this.start = start;
		this.end = end;
		this.chromPosition = chromPosition;
		this.kind = kind;
		this.upToDown = upToDown;
		switch (kind) {
			case MEASUREMENT:
				imageIcon = MEASUREMENT_ICON;
				break;
			case ENTRY:
				imageIcon = ENTRY_ICON;
				break;
			case REGION:
				imageIcon = REGION_ICON;
				break;
			default:
				imageIcon = null;
				break;
		}
		calculateCoordinates(null, null);
	}

	/**
	 * Null panel or rect falls back to width 100, rect width 10, height 200 and top 200.
	 */
	public void calculateCoordinates(JPanel panel, Rectangle2D rect) {
		final int panelWidth = (panel != null) ? panel.getWidth() : 100;
		final int rectWidth = (int) ((rect != null) ? rect.getWidth() : 10);
		final int rectHeight = (int) ((rect != null) ? rect.getHeight() : 200);
		final int rectMinY = (int) ((rect != null) ? rect.getMinY() : 200);
		// With the defaults, (100 + 10) / 2 + 1 gives x = 56.
		final float startX = (panelWidth + rectWidth) / 2f + 1f;
		float startY;
		if (upToDown) {
			// For start 100, end 300 and a ChromPosition end of 1000: 200 / 1000 = 0.2, times
			// height 200 gives 40, plus top 200 gives 240, minus half of a 16-pixel icon gives
			// 232.
			startY = ((start + end) / 2f / chromPosition.getEnd());
			startY *= rectHeight;
			startY = rectMinY + startY - (float) Math.floor(imageIcon.getIconHeight() / 2.0);
		} else {
			// Uses one minus the fraction, so the offset is measured up from the bottom of the
			// rect instead of down from the top.
			startY = (1f - ((start + end) / 2f / chromPosition.getEnd()));
			startY *= rectHeight;
			startY = rectMinY + startY - (float) Math.floor(imageIcon.getIconHeight() / 2.0);
		}
		point = new Point((int) Math.floor(startX), (int) Math.floor(startY));
	}

	public Image getImage() {
		return imageIcon.getImage();
	}

	public ImageIcon getImageIcon() {
		return imageIcon;
	}

	public Point getPoint() {
		return point;
	}

	public Kind getKind() {
		return kind;
	}

	public ChromPosition getChromPosition() {
		return chromPosition;
	}

	/**
	 * Built from the ChromPosition, not from this arrow's own start and end.
	 */
	public String getName() {
		return chromPosition.getChrom() + ":" + chromPosition.getStart() + "-" + chromPosition.getEnd();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ChromArrow)) {
			return super.equals(obj);
		}
		ChromArrow ca = (ChromArrow) obj;
		final Point p = ca.getPoint();
		// Two arrows of the same kind at the same pixel are equal, even when their spans differ.
		return (p.x == point.x) && (p.y == point.y) && ca.getKind().equals(kind);
	}

	@Override
	public int hashCode() {
		int hash = 1;
		hash = hash * 31 + (point == null ? 0 : point.hashCode());
		hash = hash * 31 + (imageIcon == null ? 0 : imageIcon.hashCode());
		hash = hash * 31 + (kind == null ? 0 : kind.hashCode());
		hash = hash * 31 + (LOGGER == null ? 0 : LOGGER.hashCode());
		return hash;
	}
}
