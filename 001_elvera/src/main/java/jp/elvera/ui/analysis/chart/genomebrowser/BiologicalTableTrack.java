/*
 * Draws a genome-browser track for a biological table: each entry overlapping the selected
 * chromosome range becomes a band placed by strand, or, for an entry with several blocks, a thin
 * line with one box per block. getBiologicalEntryRects is the shared geometry step; it maps the
 * selected range onto the component width and keys each rectangle by a BiologicalEntrySelection
 * for a whole entry or for an entry plus a block index. PrefetchWorker uses that map to paint the
 * base track image and, through the two paint tasks, the selected and active highlight images.
 * Selection and active events clear the matching cached image, cancel any running worker and start
 * a new SwingWorker whose done() stores the result in the cache and repaints.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.ui.chart.IChartPanel;

import org.apache.commons.lang.Validate;

/**
 * Starts hidden and becomes visible only once setBiologicalTable receives a non-null table; the
 * two listener callbacks rebuild the highlight images that are stored through
 * setCachedSelectedEntriesImage and setCachedActiveEntryImage.
 */
@SuppressWarnings("serial")
class BiologicalTableTrack
extends AbstractTrack
implements BiologicalEntrySelectionListener {
    
    /** ロガー */
    private static final Logger LOGGER = Logger.getLogger(
            BiologicalTableTrack.class.getName());
    /** 描画枠の最小幅 */
    private static final float MIN_ENTRY_WIDTH = 1;
    /** トラックの既定の高さ */
    private static final int DEFAULT_HEIGHT = 25;
    /** 帯の高さ */
    private static final float TRACK_HEIGHT = 10;
    private static final float CORNER_WEIGHT = 2;
    /** 基準線の色 */
    private static final Color BASELINE_COLOR = IChartPanel.MINOR_LINE_COLOR;
    /** ブロックを結ぶラインの色 */
    private static final Color ENTRY_BASELINE_COLOR = IChartPanel.MAJOR_LINE_COLOR;
    /** 遺伝子領域の帯の色 */
    private static final Color ENTRY_COLOR = new Color(255, 96, 142);
    /** ブロック領域の色 */
    private static final Color BLOCK_COLOR = new Color(255, 96, 142);
    /** ライン描画用のストローク */
    private static final Stroke LINE_STROKE = new BasicStroke(
            1,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10);
    
    /** 表示する{@link IBiologicalTable} */
    private IBiologicalTable biologicalTable;
    
    /** 選択されたシーケンスハイライトを適応させるグラフィクス処理用のワーカクラス */
    private SelectedEntriesPaintWorker selectedEntriesPaintWorker;
    
    /** アクティブなシーケンスハイライトを適応させるグラフィクス処理用のワーカクラス */
    private ActiveEntryPaintWorker activeEntryPaintWorker;
    
    
    /**
     * 新規に生成します。
     *
     */
    public BiologicalTableTrack() {
        
        /* 優先サイズの設定 */
        setPreferredSize(new Dimension(10, DEFAULT_HEIGHT));
        
        /* 表示属性の設定 */
        setOpaque(true);
        // Opaque with a white background; the preferred width of 10 is nominal, while the
        // preferred height is DEFAULT_HEIGHT (25), which the strand band layout in
        // getBiologicalEntryRects is sized for.
        setBackground(Color.WHITE);
        
        /* 最初はトラックを表示しない */
        setVisible(false);
    }
    
    /**
     * 選択イベントをサポートします。
     *
     * @see jp.elvera.framework.event.BiologicalEntrySelectionListener#selectionChanged(jp.elvera.framework.event.BiologicalEntrySelectionEvent)
     */
    @Override
    public void selectionChanged(final BiologicalEntrySelectionEvent e) {
        
        /* キャッシュをクリア */
        setCachedSelectedEntriesImage(null);
        
        /* 実行中のワーカにキャンセルを実行 */
        if (selectedEntriesPaintWorker != null && !selectedEntriesPaintWorker.isDone()) {
            // cancel(true) interrupts the old worker; its done() then returns early, so a
            // superseded result never reaches the cache that was just cleared.
            selectedEntriesPaintWorker.cancel(true);
        }
        
        /* 新規ワーカの起動 */
        selectedEntriesPaintWorker = new SelectedEntriesPaintWorker(this);
        // The field is replaced before execute, so the next event cancels this worker, not an
        // older one; the cache stays null until this worker commits.
        selectedEntriesPaintWorker.execute();
    }
    
    /**
     * アクティブイベントをサポートします。
     *
     * @see jp.elvera.framework.event.BiologicalEntrySelectionListener#activeChanged(jp.elvera.framework.event.BiologicalEntrySelectionEvent)
     */
    @Override
    public void activeChanged(final BiologicalEntrySelectionEvent e) {
        
        /* キャッシュをクリア */
        setCachedActiveEntryImage(null);
        
        /* 実行中のワーカにキャンセルを実行 */
        if (activeEntryPaintWorker != null && !activeEntryPaintWorker.isDone()) {
            // Same cancel-then-replace order as selectionChanged, applied to the active-entry
            // cache and worker.
            activeEntryPaintWorker.cancel(true);
        }
        
        /* 新規ワーカの起動 */
        activeEntryPaintWorker = new ActiveEntryPaintWorker(this);
        activeEntryPaintWorker.execute();
    }
    
    /**
     * {@inheritDoc}
     *
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent(final Graphics g) {
        
        /* 選択された遺伝子座を取得 */
        ChromPosition chromPosition = ChromSelectionModel.INSTANCE.getSelected();
        // With no chromosome range selected, the method returns before the inherited painting, so
        // nothing is painted, not even the background.
        if (chromPosition == null) {
            LOGGER.finest("Cannot show view because no chromPosition is selected.");
            return;
        }
        
        /* 親結果を返す */
        super.paintComponent(g);
    }
    
    /**
     * 表示する{@link IBiologicalTable}を指定します。
     *
     * @param biologicalTable 表示する{@link IBiologicalTable}
     */
    void setBiologicalTable(final IBiologicalTable biologicalTable) {
        
        /* 未選択時は非表示 */
        if (biologicalTable == null) {
            // A null table only hides the track; the previous table stays in the field, so
            // getBiologicalTable still returns it, while getBiologicalEntryRects yields an empty
            // map because the hidden component is not showing.
            setVisible(false);
            return;
        }
        
        /* 現在選択されているラインを覚えておく */
        IBiologicalTable oldValue = this.biologicalTable;
        
        /* 選択中のラインを切替え */
        this.biologicalTable = biologicalTable;
        
        /* 非表示の場合は表示状態にする */
        if (!isVisible()) {
            // The first non-null table makes the track visible; repaint runs in both cases so a
            // switch between tables is redrawn.
            setVisible(true);
        }
        
        /* 画面を更新する */
        repaint();
    }
    
    /**
     * 現在選択されている{@link IBiologicalTable}を取得します。
     *
     * @return 現在選択されている{@link IBiologicalTable}
     */
    IBiologicalTable getBiologicalTable() {
        return this.biologicalTable;
    }
    
    /**
     * 遺伝子配列のリファレンスするライン上の遺伝子座を指定すると、その範囲に対応する
     * {@link IBiologicalEntry}の範囲を表す{@link Rectangle2D}を返します。
     * 戻り値の{@link Map}は{@link BiologicalEntrySelection}をキーとします。
     *
     * @param chromPosition 遺伝子座
     *
     * @return 遺伝子配列のリファレンスするライン上の遺伝子座に対応する
     *         {@link Rectangle2D}
     */
    Map<BiologicalEntrySelection, Rectangle2D> getBiologicalEntryRects(
            final ChromPosition chromPosition) {
        
        /* 遺伝子配列のライン上の遺伝子座とそれに対応する配列範囲の対応関係 */
        Map<BiologicalEntrySelection, Rectangle2D> map = new HashMap<BiologicalEntrySelection, Rectangle2D>();
        
        /* 即時終了判定 */
        if (!isShowing()) {
            // A hidden component has no usable size, so the geometry is skipped and callers
            // receive an empty map.
            return map;
        }
        // A null range, as when ChromSelectionModel has no selection, also yields an empty map;
        // both paint tasks then return null instead of an image.
        if (chromPosition == null) {
            return map;
        }
        if (this.biologicalTable == null) {
            return map;
        }
        
        /* コンポーネントの情報を取得 */
        int width = getWidth();
        int height = getHeight();
        // Integer division: a height of 25 gives halfHeight 12, so the strand bands start on whole
        // pixels.
        int halfHeight = height / 2;
        
        /* 開始位置と終端位置が逆転している場合は入れ替え */
        int start = chromPosition.getStart();
        int end = chromPosition.getEnd();
        // Normalising keeps the span end - start non-negative; a range given as 2000..1000 is
        // handled as 1000..2000.
        if (end < start) {
            int swap = start;
            start = end;
            end = swap;
        }
        
        /* 遺伝子配列の列挙 */
        for (IBiologicalEntry entry : this.biologicalTable.getEntries(chromPosition)) {
            
            /* 範囲が算出できなかった場合は無視 */
            int entryStart = entry.getStart();
            // -1 marks a position that could not be determined; such an entry gets no rectangle
            // and none of its blocks is drawn either.
            if (entryStart == -1) {
                continue;
            }
            
            /* 終端位置を取得 */
            int entryEnd = entry.getEnd();
            if (entryEnd == -1) {
                continue;
            }
            
            /* 開始位置と終端位置が同じ場合は区間を調整 */
            if (entryEnd == entryStart) {
                // A zero-length entry is widened by one base so it still has a span; a reversed
                // one is swapped, and the swapped entryStart is also the base for the block
                // offsets below.
                entryEnd++;
            } else if (entryEnd < entryStart) {
                int swap = entryStart;
                entryStart = entryEnd;
                entryEnd = swap;
            }
            
            /* 描画範囲を算出 */
            float left = (float) (entryStart - start) / (end - start) * width;
            float right = (float) (entryEnd - start) / (end - start) * width;
            
            /* ストランドに応じて縦位置を算出 */
            float y = 0;
            // With halfHeight 12 and TRACK_HEIGHT 10, PLUS bands cover rows 2 to 12 above the
            // centre, MINUS bands 12 to 22 below it, and any other strand value 7 to 17,
            // straddling the centre.
            switch (entry.getStrand()) {
                case PLUS:
                    y = halfHeight - TRACK_HEIGHT;
                    break;
                case MINUS:
                    y = halfHeight;
                    break;
                default:
                    y = halfHeight - TRACK_HEIGHT / 2;
                    break;
            }
            
            /* ２箇所以上スプライシングしている場合 */
            if (1 < entry.getBlockCount()) {
                
                /* ブロックを構成するEntryの描画枠を算出 */
                map.put(new BiologicalEntrySelection(entry), new Rectangle2D.Float(
                        left,
                        (float) Math.floor(y + TRACK_HEIGHT / 2),
                        Math.max(right - left, MIN_ENTRY_WIDTH),
                        1));
                
                /* １箇所のみの場合 */
            } else {
                
                /* 遺伝子配列の描画枠を算出 */
                map.put(new BiologicalEntrySelection(entry), new Rectangle2D.Float(
                        left,
                        y,
                        Math.max(right - left, MIN_ENTRY_WIDTH),
                        TRACK_HEIGHT));
            }
            
            /* ブロック位置を列挙 */
            IBiologicalEntry.IBlock[] blocks = entry.getBlocks();
            // An entry with more than one block got a 1-pixel-high rectangle at floor(y + 5), for
            // example row 7 on PLUS, so it reads as a connector; each block then gets a
            // full-height box keyed by the entry and its index, and a single-block entry gets both
            // a full band and its block box.
            for (int i = 0, l = blocks.length; i < l; i++) {
                
                /* ブロックの位置を取得 */
                IBiologicalEntry.IBlock block = blocks[i];
                
                /* 範囲が算出できなかった場合は無視 */
                int blockStart = block.getStart();
                // Only this block is skipped when its position is -1; the entry and its other
                // blocks are still mapped.
                if (blockStart == -1) {
                    continue;
                }
                
                /* 終端位置を取得 */
                int blockEnd = block.getEnd();
                if (blockEnd == -1) {
                    continue;
                }
                
                /* 開始位置と終端位置が同じ場合は区間を調整 */
                if (blockEnd == blockStart) {
                    // Zero-length blocks are widened by one base and reversed ones swapped, as for
                    // entries.
                    blockEnd++;
                } else if (blockEnd < blockStart) {
                    int swap = blockStart;
                    blockStart = blockEnd;
                    blockEnd = swap;
                }
                
                /* 描画範囲を算出 */
                left = (float) (entryStart + blockStart - start)
                        / (end - start)
                        * width;
                // Block positions are offsets from entryStart: with the example above, a block
                // 0..50 maps to (1200 - 1000)/1000*500 = 100 and (1250 - 1000)/1000*500 = 125.
                right = (float) (entryStart + blockEnd - start) / (end - start) * width;
                
                /* ブロックの描画枠を算出 */
                map.put(new BiologicalEntrySelection(entry, i), new Rectangle2D.Float(
                        left,
                        y,
                        Math.max(right - left, MIN_ENTRY_WIDTH),
                        TRACK_HEIGHT));
            }
        }
        
        /* 算出した描画枠を返す */
        return map;
    }
    
    /**
     * トラック画像を先読みして生成するワーカ
     */
    private static class PrefetchWorker
    extends AbstractPrefetchWorker {
        /**
         * 新規に生成します。
         *
         * @param track 描画対象のトラック
         */
        public PrefetchWorker(final BiologicalTableTrack track) {
            super(track);
        }
        
        /**
         * 遺伝子配列のトラックを表す{@link Image}を生成します。
         *
         * 遺伝子配列トラックは、{@link IBiologicalEntry}ごとに矩形の帯を表す
         * {@link Rectangle2D}として描画されます。一つの遺伝子から2つ以上のブロッ
         * ク（スプライシングの部位）がある場合は、遺伝子全体に対して２つ以上の矩形が
         * 要素ごとに描画されます。
         *
         * @param chromPosition 表示する遺伝子配列範囲
         *
         * @return 生成された{@link Image}
         *
         * @throws Exception 画像生成中の例外
         */
        @Override
        Image createTrackImage(final ChromPosition chromPosition)
        throws Exception {
            
            /* 引数チェック */
            Validate.notNull(chromPosition, "position is null");
            
            /* 停止判定 */
            InterruptedException e = new InterruptedException();
            // One exception object is created up front and thrown at every cancellation point,
            // ending image creation through the exception path instead of returning an image.
            if (isCancelled()) {
                throw e;
            }
            
            /* タスクの親Trackを取得 */
            BiologicalTableTrack track = (BiologicalTableTrack) getTrack();
            // Null is returned while the track is hidden or has no graphics configuration, which
            // is needed to create a compatible image.
            if (!track.isShowing()) {
                return null;
            }
            GraphicsConfiguration gconf = track.getGraphicsConfiguration();
            if (gconf == null) {
                return null;
            }
            
            /* コンポーネントの情報を取得 */
            int width = track.getWidth();
            int height = track.getHeight();
            // A float centre, 12.5 for a height of 25, places the horizontal lines on the middle
            // of the track.
            float halfHeight = height / 2f;
            
            /* 描画用のイメージを用意 */
            BufferedImage image = gconf.createCompatibleImage(
                    width,
                    height,
                    Transparency.TRANSLUCENT);
            // A translucent image keeps undrawn pixels transparent; the Graphics is disposed in
            // the finally block below.
            Graphics2D gfx = image.createGraphics();
            try {
            gfx.setRenderingHints(track.getRenderingHints());
            gfx.setFont(track.getFont().deriveFont(8f));
            
            /* グラフィクスの設定 */
            track.prepareGraphics(gfx);
            
            /* 基準線の描画 */
            gfx.setPaint(BASELINE_COLOR);
            gfx.setStroke(LINE_STROKE);
            // The baseline spans the full width even where no entry is present.
            gfx.draw(new Line2D.Float(0, halfHeight, width, halfHeight));
            
            /*
             * 遺伝子・ブロック矩形の描画
             *
             * 遺伝子は２箇所以上スプライシングしていない場合は一つの帯として、ブロックと合
             * わせて描画されます。二箇所以上スプライシングしている場合は遺伝子自体を表す矩
             * 形とスプライシングの部位を表すブロックが別に列挙されます。
             */
            Set<Rectangle2D> entryRectSet = new HashSet<Rectangle2D>();
            // Sets drop rectangles that are equal by geometry, so identical boxes from different
            // entries are filled once.
            Set<Rectangle2D> blockRectSet = new HashSet<Rectangle2D>();
            
            /* 100件ごとにキャンセルを確認する */
            int cancelCounter = 0;
            // cancelCounter is shared by this loop and the three drawing loops, so cancellation is
            // checked at counts 0, 100, 200 and so on across all of them, at most about 100 items
            // apart.
            for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : track.getBiologicalEntryRects(
                    chromPosition).entrySet()) {
                
                /* 途中停止 */
                if (cancelCounter++ % 100 == 0 && isCancelled()) {
                    throw e;
                }
                
                /* 描画枠の判定 */
                BiologicalEntrySelection selection = entry.getKey();
                Rectangle2D rect = entry.getValue();
                // Block boxes and single-block entry bands are full-height fills; only the thin
                // rectangles of multi-block entries go into entryRectSet, which also drives the
                // connector lines.
                if (selection.isBlockSelection()
                        || selection.getEntry().getBlockCount() <= 1) {
                    blockRectSet.add(rect);
                } else {
                    entryRectSet.add(rect);
                }
            }
            
            /* 遺伝子領域の帯を描画 */
            gfx.setPaint(ENTRY_COLOR);
            // Thin entry rectangles are filled first so the block boxes painted next lie on top of
            // them.
            for (Rectangle2D rect : entryRectSet) {
                
                /* 途中停止 */
                if (cancelCounter++ % 100 == 0 && isCancelled()) {
                    throw e;
                }
                
                /* 矩形を描画 */
                gfx.fill(rect);
            }
            
            /* ブロック領域を描画 */
            gfx.setPaint(BLOCK_COLOR);
            for (Rectangle2D rect : blockRectSet) {
                
                /* 途中停止 */
                if (cancelCounter++ % 100 == 0 && isCancelled()) {
                    throw e;
                }
                
                /* 描画 */
                gfx.fill(rect);
            }
            
            /*
             * ブロック矩形を結ぶラインの描画
             *
             * ブロック矩形がある場合、遺伝子ごとに全ブロックの開始位置と終端位置を
             * ライン接続します。
             */
            gfx.setPaint(ENTRY_BASELINE_COLOR);
            // Connector lines run along the image centre across each multi-block entry's
            // horizontal extent regardless of strand, drawn last so they stay visible over the
            // boxes.
            for (Rectangle2D rect : entryRectSet) {
                
                /* 途中停止 */
                if (cancelCounter++ % 100 == 0 && isCancelled()) {
                    throw e;
                }
                
                /* 描画 */
                gfx.draw(new Line2D.Float(
                        (float) rect.getMinX(),
                        halfHeight,
                        (float) rect.getMaxX(),
                        halfHeight));
            }
            } finally {
                // Disposing in finally releases the Graphics also when a cancellation exception
                // leaves the method early.
                gfx.dispose();
            }
            
            /* コミットへ */
            return image;
        }
        
        /**
         * 選択された遺伝子配列ハイライト表示用の{@link Image}を作成します。
         *
         * @param chromPosition 背景を描画する遺伝子断片
         *
         * @return 生成した{@link Image}
         *
         * @throws Exception 画像生成中の例外
         */
        @Override
        Image createSelectedTrackImage(final ChromPosition chromPosition)
        throws Exception {
            // Geometry is computed and the task is run on the calling thread, with no separate
            // worker; createActiveTrackImage does the same for the active highlight.
            BiologicalTableTrack track = (BiologicalTableTrack) getTrack();
            return new SelectedEntriesPaintTask(
                    track,
                    track.getBiologicalEntryRects(chromPosition)).call();
        }
        
        /**
         * アクティブな遺伝子配列ハイライト表示用の{@link Image}を作成します。
         *
         * @param position 背景を描画する遺伝子断片
         *
         * @return 生成した{@link Image}
         *
         * @throws Exception 画像生成中の例外
         */
        @Override
        Image createActiveTrackImage(final ChromPosition position)
        throws Exception {
            BiologicalTableTrack track = (BiologicalTableTrack) getTrack();
            return new ActiveEntryPaintTask(
                    track,
                    track.getBiologicalEntryRects(position)).call();
        }
    }
    
    /** 選択された遺伝子配列のハイライト画像を生成するタスク */
    private static class SelectedEntriesPaintTask
    implements Callable<Image> {
        /** 描画対象のトラック */
        private final BiologicalTableTrack track;
        /** 遺伝子配列ごとの描画枠 */
        private final Map<BiologicalEntrySelection, Rectangle2D> rects;
        
        /**
         * 新規に生成します。
         *
         * @param track 描画対象のトラック
         * @param rects 遺伝子配列ごとの描画枠
         */
        public SelectedEntriesPaintTask(
                final BiologicalTableTrack track,
                final Map<BiologicalEntrySelection, Rectangle2D> rects) {
            // The rectangle map is fixed when the task is built, while the table and selection are
            // read when call runs, so the highlight uses the geometry from construction time.
            this.track = track;
            this.rects = rects;
        }
        
        /** @see java.util.concurrent.Callable#call() */
        @Override
        public Image call()
        throws Exception {
            // gfx stays null until an image is created, so the finally block disposes only a
            // Graphics that exists.
            Graphics2D gfx = null;
            try {
                
                /* 即時終了判定 */
                if (rects.isEmpty()) {
                    // Each early exit returns null, meaning no highlight image: no rectangles, a
                    // hidden track, no table, an empty selection or no graphics configuration.
                    return null;
                }
                if (!this.track.isShowing()) {
                    return null;
                }
                IBiologicalTable track = this.track.getBiologicalTable();
                if (track == null) {
                    return null;
                }
                BiologicalEntrySelectionModel selectionModel = track.getSelectionModel();
                if (selectionModel.isSelectionEmpty()) {
                    return null;
                }
                GraphicsConfiguration gconf = this.track.getGraphicsConfiguration();
                if (gconf == null) {
                    return null;
                }
                
                /* 描画用のコンテキストを作成 */
                BufferedImage image = gconf.createCompatibleImage(
                        this.track.getWidth(),
                        this.track.getHeight(),
                        Transparency.TRANSLUCENT);
                gfx = image.createGraphics();
                gfx.setRenderingHints(this.track.getRenderingHints());
                
                /* 選択状態の遺伝子領域の背景を描画 */
                gfx.setPaint(IChartPanel.SELECTED_ITEM_COLOR);
                // Each selection is compared with every rectangle by entry equality, so selecting
                // a single block still highlights the entry's connector and all its blocks; the
                // cost is selections times rectangles.
                for (BiologicalEntrySelection selection : selectionModel.getSelection()) {
                    
                    /* 描画範囲を算出 */
                    IBiologicalEntry biologicalEntry = selection.getEntry();
                    for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : rects.entrySet()) {
                        if (biologicalEntry.equals(entry.getKey().getEntry())) {
                            gfx.fill(entry.getValue());
                        }
                    }
                }
                
                /* コミットへ */
                return image;
            } finally {
                if (gfx != null) {
                    gfx.dispose();
                }
            }
        }
    }
    
    /** 選択された遺伝子配列のハイライト画像をバックグラウンドで生成するワーカ */
    private static class SelectedEntriesPaintWorker
    extends SwingWorker<Image, Void> {
        
        /** 描画対象のトラック */
        private final BiologicalTableTrack track;
        /** 画像生成タスク */
        private final SelectedEntriesPaintTask task;
        
        /**
         * 新規に生成します。
         *
         * @param track 描画対象のトラック
         */
        public SelectedEntriesPaintWorker(final BiologicalTableTrack track) {
            // The geometry is computed here on the constructing thread from the currently selected
            // range; doInBackground only paints.
            this.track = track;
            this.task = new SelectedEntriesPaintTask(
                    track,
                    track.getBiologicalEntryRects(ChromSelectionModel.INSTANCE.getSelected()));
        }
        
        /** @see javax.swing.SwingWorker#doInBackground() */
        @Override
        protected Image doInBackground()
        throws Exception {
            // Runs on a SwingWorker background thread; a null result is committed as-is by done().
            return this.task.call();
        }
        
        /** @see javax.swing.SwingWorker#done() */
        @Override
        protected void done() {
            
            /* タスクがキャンセルされていたら終了 */
            if (isCancelled()) {
                // A cancelled worker returns without committing, leaving the cache to the newer
                // worker.
                return;
            }
            
            /* タスクの親Trackを取得 */
            BiologicalTableTrack track = (BiologicalTableTrack) getTrack();
            // If the track was hidden meanwhile, neither the cache nor the display is touched.
            if (!track.isShowing()) {
                return;
            }
            
            // image stays null when get() fails, and the finally block still commits that null and
            // repaints before the RuntimeException propagates, so no old highlight remains.
            Image image = null;
            try {
                image = get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } finally {
                
                /* コミット */
                track.setCachedSelectedEntriesImage(image);
                track.repaint();
            }
        }
        
        /**
         * {@link SwingWorker}のオーナーとなっている{@link BiologicalTableTrack}を
         * 取得します。
         *
         * @return {@link SwingWorker}のオーナーとなっている{@link BiologicalTableTrack}
         */
        AbstractTrack getTrack() {
            return this.track;
        }
    }
    
    /** アクティブな遺伝子配列のハイライト画像を生成するタスク */
    private static class ActiveEntryPaintTask
    implements Callable<Image> {
        /** 描画対象のトラック */
        private final BiologicalTableTrack track;
        /** 遺伝子配列ごとの描画枠 */
        private final Map<BiologicalEntrySelection, Rectangle2D> rects;
        
        /**
         * 新規に生成します。
         *
         * @param track 描画対象のトラック
         * @param rects 遺伝子配列ごとの描画枠
         */
        public ActiveEntryPaintTask(
                final BiologicalTableTrack track,
                final Map<BiologicalEntrySelection, Rectangle2D> rects) {
            this.track = track;
            this.rects = rects;
        }
        
        /** @see java.util.concurrent.Callable#call() */
        @Override
        public Image call()
        throws Exception {
            Graphics2D gfx = null;
            try {
                
                /* 即時終了判定 */
                if (rects.isEmpty()) {
                    return null;
                }
                if (!this.track.isShowing()) {
                    return null;
                }
                IBiologicalTable track = this.track.getBiologicalTable();
                if (track == null) {
                    return null;
                }
                BiologicalEntrySelectionModel selectionModel = track.getSelectionModel();
                // Only one entry can be active; with none, no image is built.
                BiologicalEntrySelection activeSelection = selectionModel.getActive();
                if (activeSelection == null) {
                    return null;
                }
                GraphicsConfiguration gconf = this.track.getGraphicsConfiguration();
                if (gconf == null) {
                    return null;
                }
                
                /* 描画用のコンテキストを作成 */
                BufferedImage image = gconf.createCompatibleImage(
                        this.track.getWidth(),
                        this.track.getHeight(),
                        Transparency.TRANSLUCENT);
                gfx = image.createGraphics();
                
                /* アクティブなラインの色を表示 */
                gfx.setRenderingHints(this.track.getRenderingHints());
                gfx.setPaint(IChartPanel.ACTIVE_ITEM_COLOR);
                IBiologicalEntry biologicalEntry = activeSelection.getEntry();
                for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : rects.entrySet()) {
                    // Matching by entry fills every rectangle of the active entry, the connector
                    // and all its blocks, in ACTIVE_ITEM_COLOR.
                    if (biologicalEntry.equals(entry.getKey().getEntry())) {
                        gfx.fill(entry.getValue());
                    }
                }
                
                /* コミットへ */
                return image;
            } finally {
                if (gfx != null) {
                    gfx.dispose();
                }
            }
        }
    }
    
    /** アクティブな遺伝子配列のハイライト画像をバックグラウンドで生成するワーカ */
    private static class ActiveEntryPaintWorker
    extends SwingWorker<Image, Void> {
        
        /** 描画対象のトラック */
        private final BiologicalTableTrack track;
        /** 画像生成タスク */
        private final ActiveEntryPaintTask task;
        
        /**
         * 新規に生成します。
         *
         * @param track 描画対象のトラック
         */
        public ActiveEntryPaintWorker(final BiologicalTableTrack track) {
            this.track = track;
            this.task = new ActiveEntryPaintTask(
                    track,
                    track.getBiologicalEntryRects(ChromSelectionModel.INSTANCE.getSelected()));
        }
        
        /** @see javax.swing.SwingWorker#doInBackground() */
        @Override
        protected Image doInBackground()
        throws Exception {
            // Runs off the event thread; the rectangles were computed in the constructor from the
            // range selected at that time.
            return this.task.call();
        }
        
        /** @see javax.swing.SwingWorker#done() */
        @Override
        protected void done() {
            
            /* タスクがキャンセルされていたら終了 */
            if (isCancelled()) {
                // Same early return as the selected-entries worker, so a superseded active worker
                // never overwrites the cache.
                return;
            }
            
            /* タスクの親Trackを取得 */
            BiologicalTableTrack track = (BiologicalTableTrack) getTrack();
            if (!track.isShowing()) {
                return;
            }
            
            // As in the selected-entries worker, a failed get() commits null and repaints before
            // the exception is rethrown.
            Image image = null;
            try {
                image = get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } finally {
                
                /* コミット */
                track.setCachedActiveEntryImage(image);
                track.repaint();
            }
        }
        
        /**
         * {@link SwingWorker}のオーナーとなっている{@link BiologicalTableTrack}を
         * 取得します。
         *
         * @return {@link SwingWorker}のオーナーとなっている{@link BiologicalTableTrack}
         */
        AbstractTrack getTrack() {
            return this.track;
        }
    }
    
    /** @see jp.elvera.ui.analysis.chart.genomebrowser.AbstractTrack#createWorker() */
    @Override
    AbstractPrefetchWorker createWorker() {
        // A new PrefetchWorker bound to this track is returned on each call.
        return new PrefetchWorker(this);
    }
    
    /** @see jp.elvera.ui.analysis.chart.genomebrowser.AbstractTrack#isOutlined() */
    @Override
    boolean isOutlined() {
        // No outline is drawn around this track.
        return false;
    }
    
    /** @see jp.elvera.ui.analysis.chart.genomebrowser.AbstractTrack#prepareGraphics(java.awt.Graphics2D) */
    @Override
    void prepareGraphics(final Graphics2D gfx) {
        
        /* 描画設定を読み込み、基準線を描画します。 */
        gfx.setRenderingHints(getRenderingHints());
        gfx.setPaint(BASELINE_COLOR);
        // The caller's stroke is saved and restored; the paint remains BASELINE_COLOR and the
        // rendering hints stay replaced by the track's own.
        Stroke backupStroke = gfx.getStroke();
        gfx.setStroke(LINE_STROKE);
        // The same 12.5-pixel centre for a height of 25 as in createTrackImage, so this baseline
        // coincides with the one drawn there.
        float halfHeight = getHeight() / 2f;
        gfx.draw(new Line2D.Float(0, halfHeight, getWidth(), halfHeight));
        gfx.setStroke(backupStroke);
    }
}
