/*
 * Checks that the Pathway Edit Tool places two selected measurements on an opened pathway, lines
 * them up and saves them with their positions.
 */
package jp.elvera.plugins.editor.pathway.ui;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.advancedplugins.TestSeries;
import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.IPathway.SizeVariant;
import jp.elvera.plugins.a.pathway.PathwayEditToolPlugin;

import org.junit.jupiter.api.Test;

/**
 * The Pathway Edit Tool places the selected measurements on the open pathway, lines them
 * up and saves the pathway with their positions.
 */
class PathwayEditToolTest {

	@Test
	void placesArrangesAndSavesTheSelectedMeasurements() throws Exception {
		// Three measurements M1..M3 in a one-sample series, which the pathway is then tied to.
		TestSeries data = new TestSeries(new float[3][1], Map.of(), 1);
		DefaultPathway pathway = new DefaultPathway("P1", "glycolysis");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 400x300 PNG serves as the pathway's image.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		pathway.setImageData(png.toByteArray());
		pathway.setImageFormatName("png");
		pathway.setElementSize(SizeVariant.LARGE);
		pathway.setSeries(data.series);

		PathwayEditToolPlugin plugin = TestData.plugin(PathwayEditToolPlugin.class);
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		// The editor is the first PathwayEditor found inside the plugin's dialog.
		PathwayEditor editor = find((Container) TestData.field(plugin, "dialog"), PathwayEditor.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			// as Open... does with the pathway chosen
			editor.setPathway(pathway);
			// Selecting M1 and M3 before the selection action places just those two, and arranging
			// lines them up.
			editor.selectionModel.setSelection(new String[] { "M1", "M3" });
			action(editor, SelectionAction.class).doClick();
			action(editor, ArrangeHorizontallyAction.class).doClick();
		});
		// The pathway is read from the save window instead of being saved.
		IPathway saved = TestData.saved(() -> action(editor, SavePathwayAction.class).doClick(),
				"jp.elvera.framework.ui.SavePathwayWindow", w -> (IPathway) TestData.field(w, "pathway"));
		assertEquals("glycolysis", saved.getName());
		assertEquals(2, saved.getElementMap().size());
		Point m1 = saved.getElementMap().get("M1").getLocation();
		Point m3 = saved.getElementMap().get("M3").getLocation();
		// a row of large (64 wide) elements from the top left corner of the two
		assertEquals(m1.y, m3.y);
		// Placed side by side, the two differ in x by exactly one element width.
		assertEquals(64, Math.abs(m1.x - m3.x));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	/**
	 * Finds the button in the container whose action is an instance of type, such as the editor's
	 * save action.
	 */
	private static AbstractButton action(Container container, Class<?> type) {
		return find(container, AbstractButton.class, b -> type.isInstance(b.getAction()));
	}
}
