package jp.elvera.plugins.analysis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import jp.elvera.plugins.common.SearchModeKind;

/**
 * Draws the diagram of a genomic location condition: the reference entry (its blocks in Blocks
 * mode), the searched window that the filter kind and the fringe give, and a query entry that lies
 * completely or partially in that window.
 */
class GenomicAnalysisImageCreator {

	private static final int WIDTH = 180;
	private static final int HEIGHT = 44;
	/** Start and end of the reference entry in the drawing. */
	private static final int ENTRY_START = 70;
	private static final int ENTRY_END = 110;
	/** Width of the searched distance and of a fringe in the drawing. */
	private static final int DISTANCE = 45;
	private static final int FRINGE = 8;

	/**
	 * @param filterKind the filter kind
	 * @param coverage "Completely" or "Partially", in any case
	 * @param fringe the fringe; only its sign is drawn
	 * @param searchMode whole entries or their blocks
	 * @return the diagram
	 */
	ImageIcon createIcon(final FilterKind filterKind, final String coverage, final int fringe,
			final SearchModeKind searchMode) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int f = Integer.signum(fringe) * FRINGE;

		// searched window
		int start;
		int end;
		switch (filterKind) {
		case UPSTREAM:
		case UPSTREAM_OF_QUERY_TRACK:
			start = ENTRY_START - DISTANCE - f;
			end = ENTRY_START + f;
			break;
		case DOWNSTREAM:
		case DOWNSTREAM_OF_QUERY_TRACK:
			start = ENTRY_END - f;
			end = ENTRY_END + DISTANCE + f;
			break;
		case BIN:
			start = 10;
			end = WIDTH - 10;
			break;
		default:
			start = ENTRY_START - f;
			end = ENTRY_END + f;
			break;
		}
		g.setColor(new Color(120, 170, 240, 110));
		g.fillRect(start, 4, end - start, HEIGHT - 8);
		g.setColor(new Color(60, 110, 200));
		if (filterKind == FilterKind.BIN) {
			for (int x = start; x <= end; x += (end - start) / 5) {
				g.drawLine(x, 4, x, HEIGHT - 5);
			}
		} else {
			g.drawRect(start, 4, end - start, HEIGHT - 9);
		}

		// reference entry, as one bar or as blocks joined by a line
		g.setColor(Color.DARK_GRAY);
		if (searchMode == SearchModeKind.BLOCKS) {
			g.setStroke(new BasicStroke(1));
			g.drawLine(ENTRY_START, 14, ENTRY_END, 14);
			g.fillRect(ENTRY_START, 10, 12, 9);
			g.fillRect(ENTRY_END - 12, 10, 12, 9);
		} else {
			g.fillRect(ENTRY_START, 10, ENTRY_END - ENTRY_START, 9);
		}
		g.fillPolygon(new int[] { ENTRY_END, ENTRY_END + 6, ENTRY_END }, new int[] { 8, 14, 20 }, 3);

		// query entry, inside the window or over its edge
		if (filterKind != FilterKind.MERGE) {
			boolean completely = "completely".equalsIgnoreCase(coverage);
			int queryStart = completely ? start + (end - start) / 3 : end - 8;
			g.setColor(new Color(220, 60, 60));
			g.fillRect(queryStart, 26, 16, 7);
		}
		g.dispose();
		return new ImageIcon(image);
	}

	/**
	 * The same diagram as {@link #createIcon(FilterKind, String, int, SearchModeKind)}.
	 */
	ImageIcon createFilterIcon(final FilterKind filterKind, final String coverage, final int fringe,
			final SearchModeKind searchMode) {
		return createIcon(filterKind, coverage, fringe, searchMode);
	}
}
