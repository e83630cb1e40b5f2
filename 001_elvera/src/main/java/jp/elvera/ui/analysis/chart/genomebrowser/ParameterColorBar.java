/*
 * Paints a vertical legend of the colors that a dataset's sample groups carry for one parameter.
 * setDataset picks the first visible, colored parameter, and setSelectedParameter can replace it;
 * both repaint and fire property changes. paintComponent draws into an off-screen image and copies
 * it inside the insets. A numerical parameter becomes a gradient from the first sample group's
 * color to the last's. Any other parameter becomes a stack of equal bands, one per distinct value,
 * each labeled when the text fits.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.model.SampleGroupImpl;

/**
 * 選択されたパラメーターの色を表示するコンポーネントです。
 *
 */
@SuppressWarnings("serial")
class ParameterColorBar extends JPanel {

    /**
     * {@code dataset} プロパティのプロパティキー。
     */
    public static final String DATASET_PROPERTY = "dataset";

    /**
     * {@code selectedParameter} プロパティのプロパティキー。
     */
    public static final String SELECTED_PARAMETER_PROPERTY = "selectedParameter";

    /**
     * データセット。
     */
    private IDataset dataset;

    /**
     * 選択されているパラメーター。
     */
    private IParameter selectedParameter;

    /**
     * マージン。
     */
    private static final int MARGIN = 3;

    /**
     * インスタンスを構築します。
     */
    public ParameterColorBar() {
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (dataset == null) {
            return;
        }
        // Nothing is drawn unless the selected parameter is both visible and colored, the same
        // rule setDataset uses to choose one.
        if (selectedParameter == null || !selectedParameter.isVisible() || !selectedParameter.isColored()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        // Fills the background only if opacity has been turned back on, since the constructor
        // makes the bar transparent.
        if (isOpaque()) {
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        {
            Insets insets = getInsets();
            int width = getWidth() - insets.left - insets.right;
            int height = getHeight() - insets.top - insets.bottom;
            GraphicsConfiguration config = getGraphicsConfiguration();
            // Without a GraphicsConfiguration no compatible image can be created, so painting is
            // skipped.
            if (config == null) {
                return;
            }
            BufferedImage image = config.createCompatibleImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D gfx = image.createGraphics();
            gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ISampleGroup[] sampleGroups = dataset.getSampleGroups();
            // The gradient runs top to bottom from the first group's color to the last group's. A
            // group with no value for the parameter contributes white, and groups in between are
            // not used.
            if (selectedParameter.isNumerical() && sampleGroups.length > 0) {
                SampleGroupImpl sampleGroupImpl = (SampleGroupImpl) sampleGroups[0];
                IParameterValue startParameterValue = sampleGroupImpl.getParameterValue(selectedParameter);
                sampleGroupImpl = (SampleGroupImpl) sampleGroups[sampleGroups.length - 1];
                IParameterValue endParameterValue = sampleGroupImpl.getParameterValue(selectedParameter);
                Color startColor = startParameterValue == null ? Color.WHITE : startParameterValue.getColor();
                Color endColor = endParameterValue == null ? Color.WHITE : endParameterValue.getColor();
                gfx.setPaint(new GradientPaint(0, 0, startColor, 0, height, endColor));
                gfx.fillRect(0, 0, width, height);
            } else {
                // Keeps the distinct non-null values in sample group order. contains relies on
                // IParameterValue equality, so repeated values yield a single band.
                List<IParameterValue> parameterValueList = new ArrayList<IParameterValue>();
                for (ISampleGroup sampleGroup : dataset.getSampleGroups()) {
                    SampleGroupImpl sampleGroupImpl = (SampleGroupImpl) sampleGroup;
                    IParameterValue parameterValue = sampleGroupImpl.getParameterValue(selectedParameter);
                    if (parameterValue != null && !parameterValueList.contains(parameterValue)) {
                        parameterValueList.add(parameterValue);
                    }
                }
                // Bands share the height minus a 3 px gap between neighbors. Height 100 with three
                // values gives (100 - 6) / 3 = 31.33 px bands starting at y 0, 34.33 and 68.67.
                int size = parameterValueList.size();
                // 縦方向に等分割される。
                float unitHeight = (float) (height - MARGIN * (size - 1)) / size;
                for (int i = 0; i < size; i++) {
                    IParameterValue parameterValue = parameterValueList.get(i);
                    gfx.setPaint(parameterValue.getColor());
                    float yPosition = i * (unitHeight + MARGIN);
                    gfx.fill(new Rectangle2D.Float(0, i * (unitHeight + MARGIN), width, unitHeight));
                    gfx.setPaint(getForeground());
                    // The label is shortened to the band width less a margin on each side, then
                    // centered. A band shorter than the text height gets no label.
                    String name = FrameworkComponentUtilities
                        .getOmittedString(parameterValue.getValue().toString(), gfx, width - MARGIN * 2);
                    Rectangle2D rect = FrameworkComponentUtilities.getStringBounds(name, gfx);
                    if (unitHeight < rect.getHeight()) {
                        // 余裕が無ければ表示しない
                        continue;
                    }
                    float xCenter = width / 2F;
                    float yCenter = yPosition + unitHeight / 2F;
                    // The baseline sits half the text height below the band center, which roughly
                    // centers the text vertically.
                    gfx.drawString(name, (float) (xCenter - rect.getWidth() / 2.0),
                        (float) (yCenter + rect.getHeight() / 2.0));
                }
            }
            gfx.dispose();
            // The image is drawn at the inset origin, so borders stay uncovered.
            g.drawImage(image, insets.left, insets.top, null);
        }
    }

    /**
     * データセットを設定します。
     */
    public void setDataset(IDataset dataset) {
        // Replacing the dataset also resets the selection to its first visible, colored parameter,
        // or to null when there is none or no dataset. Both property changes are then fired, and
        // each reaches listeners only when its old and new values differ.
        IDataset oldDataset = this.dataset;
        this.dataset = dataset;
        {
            IParameter oldParameter = this.selectedParameter;
            selectedParameter = null;
            if (dataset != null) {
                for (final IParameter parameter : dataset.getParameters()) {
                    if (parameter.isVisible() && parameter.isColored()) {
                        selectedParameter = parameter;
                        break;
                    }
                }
            }
            repaint();
            firePropertyChange(DATASET_PROPERTY, oldDataset, dataset);
            firePropertyChange(SELECTED_PARAMETER_PROPERTY, oldParameter, selectedParameter);
        }
    }

    /**
     * {@code dataset} を返します。
     */
    public IDataset getDataset() {
        return dataset;
    }

    /**
     * 選択されたパラメーターを設定します。
     */
    public void setSelectedParameter(IParameter selectedParameter) {
        // There is no visibility or coloring check here; paintComponent simply draws nothing for
        // an unsuitable parameter.
        IParameter oldValue = this.selectedParameter;
        this.selectedParameter = selectedParameter;
        repaint();
        firePropertyChange(SELECTED_PARAMETER_PROPERTY, oldValue, selectedParameter);
    }

    /**
     * 選択されているパラメーターを返します。
     */
    public IParameter getSelectedParameter() {
        return selectedParameter;
    }
}
