/*
 * Reads and writes the program's own preferences in the settings file and builds the panel that
 * edits them. Each getter reads the settings again on every call and falls back to a default when
 * the key is absent, so a value written by save() is seen at once by getRenderingMode(),
 * getRenderingHints() and the colour getters. getComponent() builds the widgets on its first call
 * and loads the stored values into them on every call. save() reads those widgets, so it does
 * nothing until getComponent() has run once.
 */
package jp.elvera.preference;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import jp.elvera.Subio;
import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.configuration.Configuration;

/**
 * The preferences of the program itself: rendering mode of the charts, colours of the colour bar
 * and the way the datasheet is saved as text. Values are kept in the settings file
 * ({@link Subio#getConfiguration()}); the colours default to the colour bar colours of config.xml.
 * Changes made on the component take effect, and fire their change events, on {@link #save()}.
 */
public class PlatformPreferenceImpl extends PropertyChangeObservable implements IPlatformPreference {

	/**
	 * Each stored key is this prefix followed by the interface's property name, while the change
	 * events carry the bare property name.
	 */
	private static final String KEY_PREFIX = "jp.elvera.preference.";

	/** The rendering hints of the quality and the speed mode, built once for the paint paths. */
	private static final Map<RenderingHints.Key, Object> QUALITY_RENDERING_HINTS = createRenderingHints(true);
	private static final Map<RenderingHints.Key, Object> SPEED_RENDERING_HINTS = createRenderingHints(false);

	/**
	 * Null until the first getComponent() call builds the panel and the widgets below; save()
	 * tests it to know whether the widgets exist.
	 */
	private JPanel component;
	private JComboBox<RenderingMode> renderingModeComboBox;
	private JComboBox<SavetextType> savetextTypeComboBox;
	private ColorButton lowerColorButton;
	private ColorButton middleColorButton;
	private ColorButton upperColorButton;

	@Override
	public String getID() {
		return PlatformPreferenceImpl.class.getName();
	}

	@Override
	public String getLabel() {
		return "General";
	}

	@Override
	public Icon getLabelIcon() {
		return null;
	}

	@Override
	public RenderingMode getRenderingMode() {
		// A missing key yields QUALITY, passed through its toString() so that the default takes
		// the same path as a stored name.
		return RenderingMode.forName(getConfiguration().getString(KEY_PREFIX + RENDERING_MODE_PROPERTY,
				RenderingMode.QUALITY.toString()));
	}

	@Override
	public Color getUpperColor() {
		return getColor(UPPER_COLOR_PROPERTY, FrameworkComponentUtilities.KEY_COLOR_BAR_UPPER_COLOR);
	}

	@Override
	public Color getMiddleColor() {
		return getColor(MIDDLE_COLOR_PROPERTY, FrameworkComponentUtilities.KEY_COLOR_BAR_CENTER_COLOR);
	}

	@Override
	public Color getLowerColor() {
		return getColor(LOWER_COLOR_PROPERTY, FrameworkComponentUtilities.KEY_COLOR_BAR_LOWER_COLOR);
	}

	@Override
	public SavetextType getSavetextType() {
		return SavetextType.forName(getConfiguration().getString(KEY_PREFIX + SAVETEXT_TYPE_PROPERTY,
				SavetextType.INTEGRATED.toString()));
	}

	/**
	 * @return the rendering hints of the current rendering mode; the map cannot be changed
	 */
	public Map<RenderingHints.Key, Object> getRenderingHints() {
		// The mode is read from the settings on each call, so a saved change applies to the next
		// paint; the returned map is one of the two shared unmodifiable maps.
		return getRenderingMode() == RenderingMode.QUALITY ? QUALITY_RENDERING_HINTS : SPEED_RENDERING_HINTS;
	}

	/**
	 * Both maps hold the same four keys and differ only in their values, e.g. antialiasing on with
	 * pure strokes for quality, and antialiasing off with normalized strokes for speed.
	 */
	private static Map<RenderingHints.Key, Object> createRenderingHints(final boolean quality) {
		final Map<RenderingHints.Key, Object> hints = new HashMap<>();
		hints.put(RenderingHints.KEY_ANTIALIASING,
				quality ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		hints.put(RenderingHints.KEY_TEXT_ANTIALIASING,
				quality ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		hints.put(RenderingHints.KEY_RENDERING,
				quality ? RenderingHints.VALUE_RENDER_QUALITY : RenderingHints.VALUE_RENDER_SPEED);
		hints.put(RenderingHints.KEY_STROKE_CONTROL,
				quality ? RenderingHints.VALUE_STROKE_PURE : RenderingHints.VALUE_STROKE_NORMALIZE);
		return Collections.unmodifiableMap(hints);
	}

	/**
	 * The component shows the stored values each time it is requested.
	 */
	@Override
	public Component getComponent() {
		if (component == null) {
			renderingModeComboBox = new JComboBox<>(RenderingMode.values());
			savetextTypeComboBox = new JComboBox<>(SavetextType.values());
			lowerColorButton = new ColorButton("Lower Color");
			middleColorButton = new ColorButton("Middle Color");
			upperColorButton = new ColorButton("Upper Color");

			component = new JPanel(new GridBagLayout());
			component.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			addRow(0, "Rendering Mode:", renderingModeComboBox);
			addRow(1, "Color Bar Lower Color:", lowerColorButton);
			addRow(2, "Color Bar Middle Color:", middleColorButton);
			addRow(3, "Color Bar Upper Color:", upperColorButton);
			addRow(4, "Save Text:", savetextTypeComboBox);
		}
		// Any edit made since the last save() is replaced by the stored value whenever the
		// component is requested again.
		renderingModeComboBox.setSelectedItem(getRenderingMode());
		savetextTypeComboBox.setSelectedItem(getSavetextType());
		lowerColorButton.setColor(getLowerColor());
		middleColorButton.setColor(getMiddleColor());
		upperColorButton.setColor(getUpperColor());
		return component;
	}

	/**
	 * Stores the values shown on the component. Nothing is stored if the component was never
	 * shown.
	 */
	@Override
	public void save() {
		if (component == null) {
			return;
		}
		// The old value is read before the new one is written, so the event carries the previously
		// stored mode; swapping these steps would make old and new equal.
		final RenderingMode oldMode = getRenderingMode();
		final RenderingMode newMode = (RenderingMode) renderingModeComboBox.getSelectedItem();
		getConfiguration().setProperty(KEY_PREFIX + RENDERING_MODE_PROPERTY, newMode.toString());
		firePropertyChange(RENDERING_MODE_PROPERTY, oldMode, newMode);

		final SavetextType oldType = getSavetextType();
		final SavetextType newType = (SavetextType) savetextTypeComboBox.getSelectedItem();
		getConfiguration().setProperty(KEY_PREFIX + SAVETEXT_TYPE_PROPERTY, newType.toString());
		firePropertyChange(SAVETEXT_TYPE_PROPERTY, oldType, newType);

		// Each old colour is read here, before saveColor writes the new one, for the same reason.
		saveColor(LOWER_COLOR_PROPERTY, getLowerColor(), lowerColorButton.getColor());
		saveColor(MIDDLE_COLOR_PROPERTY, getMiddleColor(), middleColorButton.getColor());
		saveColor(UPPER_COLOR_PROPERTY, getUpperColor(), upperColorButton.getColor());
	}

	private void saveColor(final String property, final Color oldColor, final Color newColor) {
		// getRGB() packs alpha and RGB into one int; for example, opaque red is stored as -65536
		// (0xFFFF0000).
		getConfiguration().setProperty(KEY_PREFIX + property, newColor.getRGB());
		firePropertyChange(property, oldColor, newColor);
	}

	private Color getColor(final String property, final String defaultKey) {
		final Configuration config = getConfiguration();
		if (config.containsKey(KEY_PREFIX + property)) {
			// The true flag keeps the stored alpha byte, so the stored int reads back as the same
			// colour.
			return new Color(config.getInt(KEY_PREFIX + property), true);
		}
		// Without a stored colour, the look and feel's colour bar colour is used, or gray if that
		// key is unset.
		final Color color = UIManager.getColor(defaultKey);
		return color != null ? color : Color.GRAY;
	}

	private static Configuration getConfiguration() {
		return Subio.getConfiguration();
	}

	private void addRow(final int row, final String label, final Component field) {
		// One constraints object serves both cells because the layout copies it on add. gridx
		// stays RELATIVE, so the field lands right of its label in the same row, with labels
		// right-aligned and fields left-aligned.
		final GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.LINE_END;
		component.add(new JLabel(label), c);
		c.anchor = GridBagConstraints.LINE_START;
		component.add(field, c);
	}

	/**
	 * A button that shows a colour and lets the user choose another.
	 */
	private static class ColorButton extends JButton {
		private Color color;

		ColorButton(final String title) {
			// The blank text gives the button a visible width, since it shows only its background
			// colour.
			super("    ");
			addActionListener(e -> {
				// The chooser opens on the current colour; cancelling returns null, which leaves
				// the colour unchanged.
				final Color chosen = JColorChooser.showDialog(this, title, color);
				if (chosen != null) {
					setColor(chosen);
				}
			});
		}

		Color getColor() {
			return color;
		}

		void setColor(final Color color) {
			this.color = color;
			setBackground(color);
		}
	}
}
