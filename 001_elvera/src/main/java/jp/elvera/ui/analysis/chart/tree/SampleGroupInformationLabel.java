/*
 * Paints a grid of coloured tiles with one column per sample group ID and one row per visible
 * parameter of the dataset. Each tile is filled with the value's colour and shows the value's
 * text, which is resized and, if still too wide, shortened. setSampleGroupInformation supplies the
 * data and triggers a repaint. Each paint rebuilds toolTipAreaMap from the tiles it draws, and the
 * mouse motion adapter reads that map to show the value under the cursor. A listener on the shared
 * SampleGroupSelectionModel swaps in the selected IDs and repaints, and selected columns get an
 * outline.
 */
package jp.elvera.ui.analysis.chart.tree;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.ui.ColorUtils;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.ParameterImpl;

class SampleGroupInformationLabel extends JLabel {
    /** ロガー */
    private static final Logger LOGGER = Logger.getLogger(SampleGroupInformationLabel.class.getName());
    /** 対象データセット */
    private IDataset dataset;
    /** 対象サンプルグループID配列 */
    private String[] sampleGroupIDs;
    /** ツールチップエリアマップ */
    private final Map<Rectangle2D, String> toolTipAreaMap;
    /** 選択サンプルグループIDリスト */
    private List<String> selectedList;

    /**
     * コンストラクタ
     */
    SampleGroupInformationLabel() {
        super();
        setOpaque(false);
        // ツールチップエリアマップ
        toolTipAreaMap = new HashMap<>();
        // The tooltip lookup only finds rectangles recorded by a previous paint, so nothing shows
        // before data has been painted.
        addMouseMotionListener(new ToolTipMouseMotionAdapter());
        // サンプルグループ選択モデルリスナーを登録
        selectedList = new ArrayList<>();
        // The event's list replaces selectedList, and the repaint redraws the selection outlines
        // for the new IDs.
        SampleGroupSelectionModel.INSTANCE.addListener(e -> {
            selectedList = e.getSelectList();
            repaint();
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        float width = (float) this.getSize().getWidth();
        float height = (float) this.getSize().getHeight();
        // Both values must be set, through setSampleGroupInformation, before any tiles are drawn.
        if (dataset == null || sampleGroupIDs == null) {
            LOGGER.finest("dataset is " + dataset + " sampleGroupIDs = " + Arrays.toString(sampleGroupIDs));
            return;
        }

        // アンチエイリアシング有効化
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // All columns share the width equally; for example, 300 pixels and 3 IDs give 100-pixel
        // columns.
        float tileWidth = width / sampleGroupIDs.length;

        float defaultFontSize = 10;

        Font font = g2.getFont();
        // The font is reset to 10pt once per paint, and adjustFontSize then works on it tile by
        // tile, using the tile height.
        g2.setFont(font.deriveFont(defaultFontSize));

        // Old rectangles are dropped so that a resize or new data leaves no stale tooltips.
        toolTipAreaMap.clear();

        // The dataset must be a DatasetImpl. Only visible parameters become rows, so count is the
        // row divisor.
        List<ParameterImpl> parameterList = ((DatasetImpl) dataset).getParameterList();
        int count = 0;
        for (ParameterImpl parameter : parameterList) {
            if (parameter.isVisible()) {
                count++;
            }
        }

        // The stroke must be a BasicStroke. Its width is cut from the last column's width and the
        // last row's height; with width 300, 3 IDs and stroke 1, the last column starts at 200 and
        // is 99 wide.
        float lineWidth = ((BasicStroke) g2.getStroke()).getLineWidth();
        float xMargin = 0;
        int n = sampleGroupIDs.length;
        for (int i = 0; i < n; i++) {
            LOGGER.finest(" sampleGroupIDs[" + i + "] = " + sampleGroupIDs[i]);
            float tileHeight = height / count;
            int parameterIndex = -1;
            float yMargin = 0;
            // xMargin stays zero until the last column. yMargin is reset for each column and set
            // only on its last visible row.
            if (i == (n - 1)) {
                xMargin = lineWidth;
            }
            for (ParameterImpl parameter : parameterList) {

                if (!parameter.isVisible()) {
                    continue;
                }
                // Hidden parameters don't advance the index, so they leave no empty row.
                parameterIndex++;

                if (parameterIndex == (count - 1)) {
                    yMargin = lineWidth;
                }

                IParameterValue value = dataset.getSampleGroup(sampleGroupIDs[i]).getParameterValue(parameter);
                // A missing value draws nothing and adds no tooltip, but its row index is already
                // used, so a blank gap remains.
                if (value == null) {
                    continue;
                }

                g2.setPaint(value.getColor());

                Rectangle2D area = new Rectangle2D.Float(i * tileWidth, parameterIndex * tileHeight, tileWidth - xMargin, tileHeight - yMargin);
                g2.fill(area);

                String valueStr = value.getValue().toString();
                toolTipAreaMap.put(area, valueStr);

                // フォントサイズを調整
                FrameworkComponentUtilities.adjustFontSize(g2, valueStr, tileHeight);
                Rectangle2D bounds = getStringBounds(valueStr, g2);
                if (bounds.getWidth() > tileWidth) {
                    valueStr = FrameworkComponentUtilities.getOmittedString(valueStr, g2, tileWidth);
                }

                // フォントサイズを取得
                int fontSize = g2.getFont().getSize();
                // When the font size drops below 1, the text is skipped, but the filled tile and
                // its tooltip stay.
                if (fontSize < 1) {
                    // 小さすぎる場合は文字列は表示しない
                } else {
                    g2.setPaint(ColorUtils.createReadableForegroundFor(value.getColor()));
                    // The text is centred using the width of the possibly shortened string. The
                    // baseline sits half a font size below the row's middle; for row 1, tileHeight
                    // 20 and size 10, that is 30 + 5 = 35.
                    g2.drawString(valueStr, (float) (i * tileWidth + (tileWidth - getStringBounds(valueStr, g2).getWidth()) / 2),
                            (float) ((parameterIndex + 0.5) * tileHeight + (fontSize / 2f)));
                }

            }

            // 指定されたサンプルグループの場合
            if (selectedList.contains(sampleGroupIDs[i])) {
                // The outline is drawn after the column's tiles so that it sits on top.
                // Subtracting 1 keeps its right and bottom edges inside the column.
                g2.setPaint((Color) UIManager.get("Table.selectionBackground"));
                Rectangle2D area = new Rectangle2D.Float(i * tileWidth, 0, tileWidth - 1, height - 1);
                g2.draw(area);
            }
        }
    }

    /**
     * 表示文字列のrectangle2Dを取得します。<br>
     * 
     * @param valueStr
     *            表示文字列
     * @param g2
     *            Graphics
     * @return Rectangle2D
     */
    private Rectangle2D getStringBounds(String valueStr, Graphics2D g2) {
        Font font = g2.getFont();
        FontRenderContext context = g2.getFontRenderContext();
        return font.getStringBounds(valueStr, context);
    }

    /**
     * サンプルグループ情報をセットします。<br>
     * 
     * @param dataset
     *            Dataset
     * @param sampleGroupIDs
     *            サンプルグループIDs
     */
    public void setSampleGroupInformation(IDataset dataset, String[] sampleGroupIDs) {
        this.dataset = dataset;
        this.sampleGroupIDs = sampleGroupIDs;
        repaint();
    }

    /**
     * ツールチップ表示用MouseMotionListenerです。<br>
     */
    private class ToolTipMouseMotionAdapter implements MouseMotionListener {

        @Override
        public void mouseDragged(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();

            // All tiles under the point are checked, and the last match wins. If none matches, the
            // previous tooltip text stays.
            Stream<Rectangle2D> area = toolTipAreaMap.keySet().stream().filter((l) -> l.contains(x, y));
            area.forEach(r -> {
                setToolTipText(toolTipAreaMap.get(r));
            });
        }
    }

    /**
     * Opens a 200×200 frame holding one label. No dataset is set, so the label paints nothing.
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame();
        frame.setPreferredSize(new Dimension(200, 200));
        final Container container = frame.getContentPane();
        container.setLayout(new BorderLayout());
        container.add(new SampleGroupInformationLabel());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
