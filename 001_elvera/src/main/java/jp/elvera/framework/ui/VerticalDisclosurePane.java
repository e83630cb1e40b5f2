/*
 * Builds a collapsible section: a header panel with a disclosure toggle button and a caption label
 * sits above a main panel holding the supplied view. collapse and expand animate the main panel's
 * height with ZoomEffect, collapse storing the main panel's size so expand can zoom back to it,
 * and toggle picks one from the expanded flag and then syncs the button's selected state. One
 * lazily created handler serves as the button's ActionListener and the header's mouse listener
 * unless a subclass overrides the create methods. Construction order matters: icons are read after
 * framework defaults are installed, and the label exists only once initialize has run.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;

import jp.elvera.framework.ui.effect.ZoomEffect;
import jp.elvera.framework.ui.event.DisclosureListener;

/**
 * ペイン内に任意のコンポーネントを表示、非表示することが可能なペイン上下に展開<br>
 * アコーディオン形式の分割領域を提供します。<br>
 *
 * <table border="1" cellspacing="0">
 * <tr>
 *   <th align="left">項目</th><th align="left">内容</th>
 * </tr>
 * <tr>
 *   <th align="left">ソースパス</th><td>jp.elvera.framework.ui</td>
 * </tr>
 * </table>
 */
public class VerticalDisclosurePane extends JComponent implements DisclosurePane {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = -74582951761593305L;

    /**
     * ヘッダ部に使用するパネル
     */
    protected JPanel                headerPanel;
    /**
     * 表示/非表示を行うボタン
     */
    protected JToggleButton         disclosureButton;
    /**
     * Disclosureのラベル
     */
    protected JLabel                label;
    /**
     * DisclosurePaneのメイン部分となるパネル(見出し以外の領域を格納するパネル)
     */
    protected JPanel                mainPanel;
    /**
     * Disclosureのメイン画面
     */
    protected JComponent            view;

    /**
     * 現在展開されているかどうかのフラグ
     */
    protected boolean               expanded = true;

    /**
     * Package-visible flag set by the constructor and setTitleClickable; in this class it is only
     * stored and read back through isTitleClickable.
     */
    boolean titleIsClickable = true;
    /**
     * 最後に取得されたmainPanel(折りたたむ前の状態)のサイズ
     */
    private Dimension                       mainPanelLastSize;
    /**
     * 折りたたみこみアニメーションを担当するエフェクト
     */
    private ZoomEffect                      collapseEffect;
    /**
     * 展開アニメーションを担当するエフェクト
     */
    private ZoomEffect                      expandEffect;

    /**
     * ラベルに表示させる名前
     */
    protected String                text;

    /**
     * 展開を表すアイコン
     */
    protected Icon                  expandedIcon;
    /**
     * 折りたたみを表すアイコン
     */
    protected Icon                  collapsedIcon;

    /**
     * Created on first request by getHandler and then reused.
     */
    private VerticalDisclosureToggleHandler handler;
    /**
     * ボタンにアタッチするリスナー
     */
    protected ActionListener      actionListener;
    /**
     * ヘッダにアタッチするリスナー
     */
    protected MouseInputListener mouseInputListener;


    /**
     * デフォルトのコンストラクタ。キャプションは空文字、メイン画面は未設定になります。
     */
    public VerticalDisclosurePane(){
        this("", null);
    }

    /**
     * VerticalDisclossurePaneのオブジェクトを生成します。
     * キャプションは空文字になります。
     *
     * @param component DisclosurePaneのメイン画面となるコンポーネント
     */
    public VerticalDisclosurePane(JComponent component){
        this("", component);
    }

    /**
     * VerticalDisclossurePaneのオブジェクトを生成します。
     * ラベルにキャプションを設定します。
     *
     * @param caption キャプション
     * @param component DisclosurePaneのメイン画面となるコンポーネント
     */
    public VerticalDisclosurePane(String caption,JComponent component) {
        this(caption,component,true);
    }

    /**
     * VerticalDisclossurePaneのオブジェクトを生成します。
     * ラベルにキャプションを設定します。
     *
     * @param caption キャプション
     * @param component DisclosurePaneのメイン画面となるコンポーネント
     * @param clickableTitle タイトル部分がクリック可能かどうか
     */
    public VerticalDisclosurePane(String caption,JComponent component,boolean clickableTitle){

        // 重要：Framework内のコンポーネントを使用する場合、先にキーを追加しておく。
        FrameworkComponentUtilities.installDefaults();

        // 展開アイコンの設定
        this.expandedIcon = UIManager.getIcon("subio.disclosureExpandedIcon");
        // 折りたたみアイコンの設定
        this.collapsedIcon = UIManager.getIcon("subio.disclosureCollapsedIcon");

        // UIコンポーネントの初期化
        this.setLayout(new BorderLayout());
        // BorderLayout gives the header its natural height at NORTH, and the main panel in CENTER,
        // the panel handed to the zoom effects, takes the rest.
        this.headerPanel = new JPanel(new BorderLayout());
        this.add(this.headerPanel, BorderLayout.NORTH);
        this.mainPanel = new JPanel(new BorderLayout());
        this.add(this.mainPanel, BorderLayout.CENTER);

        this.disclosureButton = new JToggleButton();
        this.headerPanel.add(this.disclosureButton, BorderLayout.WEST);

        // ボタンの設定
        this.disclosureButton.setDisabledIcon(this.collapsedIcon);
        this.disclosureButton.setDisabledSelectedIcon(this.collapsedIcon);
        // Selected states show the collapsed icon and unselected ones the expanded icon, matching
        // toggle's setSelected(!expanded); both disabled states show the collapsed icon.
        this.disclosureButton.setIcon(this.expandedIcon);
        this.disclosureButton.setPressedIcon(this.expandedIcon);
        this.disclosureButton.setRolloverIcon(this.expandedIcon);
        this.disclosureButton.setRolloverSelectedIcon(this.collapsedIcon);
        this.disclosureButton.setSelectedIcon(this.collapsedIcon);
        this.disclosureButton.setFocusable(false);
        this.disclosureButton.setBorderPainted(false);
        this.disclosureButton.setContentAreaFilled(false);
        this.disclosureButton.setHorizontalAlignment(SwingConstants.LEFT);
        this.disclosureButton.setMargin(new Insets(0, 0, 0, 0));
        this.disclosureButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));

        // ラベルに表示する文字列の設定
        this.text = caption;

        // メイン画面の設定
        this.setView(component);
        // setView runs before initialize, but the caption is only kept in text, because the label
        // that setText writes to is created later by initializeHeader.
        this.setTitleClickable(clickableTitle);

        // 初期化処理
        this.initialize();
    }

    /**
     * DisclosurePaneを折りたたみます。
     *
     */
    @Override
    public void collapse() {
        // アニメーション実行中の場合は処理を無視する
        if(this.isAnimating()) {
            return;
        }
        // アニメーションにより非表示にする
        this.expanded = false;
        this.mainPanelLastSize = this.mainPanel.getSize();
        // expand() zooms back to this stored size. It is set only here and in resetSize while
        // collapsed, so before any collapse it is null and expand() returns. The pane starts
        // expanded, so toggle always collapses first.
        this.mainPanelLastSize.height++;
        // The flag is already false before the animation starts, so isExpanded reports the target
        // state during it; the zoom keeps the width and shrinks the main panel to zero height.
        this.collapseEffect = new ZoomEffect(this.mainPanel, new Dimension(this.mainPanelLastSize.width, 0));
        this.collapseEffect.addEffectListener(new VerticalCollapseEffectListener(this));
        this.collapseEffect.start();

    }

    @Override
    public void expand() {
        // アニメーション実行中の場合は処理を無視する
        if(this.isAnimating()) {
            return;
        }
        // 一度も折りたたまれていない場合は既に展開済みのため処理しない
        if(this.mainPanelLastSize == null) {
            return;
        }
        // アニメーションにより表示する
        this.expanded = true;
        // Starts at zero height with the stored width and zooms up to the stored size, the reverse
        // of collapse's target.
        this.expandEffect = new ZoomEffect(this.mainPanel, new Dimension(this.mainPanelLastSize.width, 0), this.mainPanelLastSize);
        this.expandEffect.addEffectListener(new VerticalExpandEffectListener(this));
        this.expandEffect.start();
    }

    @Override
    public void toggle() {
        // アニメーション実行中の場合は処理を無視する
        if(this.isAnimating()) {
            return;
        }
        // アニメーションにより表示/非表示を切り替える
        if (this.expanded) {
            this.collapse();
        } else {
            this.expand();
        }
        // Selection follows the flag after collapse or expand has changed it, so a selected button
        // means collapsed.
        this.disclosureButton.setSelected(!this.expanded);
    }

    /**
     * 展開/折りたたみのアニメーションが実行中かを返します
     *
     * @return trueの場合アニメーション実行中、falseの場合実行中でない
     */
    private boolean isAnimating() {
        // Each effect is null until first used, and a running one makes collapse, expand and
        // toggle return at once, so calls during an animation are ignored.
        return (this.expandEffect != null && this.expandEffect.isRunning())
            || (this.collapseEffect != null && this.collapseEffect.isRunning());
    }

    @Override
    public boolean isExpanded() {
        return this.expanded;
    }

    @Override
    public void addDisclosureListener(DisclosureListener listener) {
        this.listenerList.add(DisclosureListener.class, listener);

    }

    @Override
    public void removeDisclosureListener(DisclosureListener listener) {
        this.listenerList.remove(DisclosureListener.class, listener);

    }

    @Override
    public JComponent getView() {
        return this.view;
    }

    @Override
    public void setView(JComponent component) {
        // A null component is ignored, so the constructors without a view leave view null and the
        // main panel empty; a view is placed at CENTER of the main panel.
        if(component==null) return;
        this.view=component;
        this.mainPanel.add(component, BorderLayout.CENTER);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text=text;
        // label must already exist, so this works only after initializeHeader; that is why the
        // constructor keeps the caption in text and applies it later.
        this.label.setText(text);
    }

    public boolean isTitleClickable() {
        return titleIsClickable;
    }

    public void setTitleClickable(boolean titleClickable) {
        this.titleIsClickable = titleClickable;
    }
    /**
     * 初期化処理です。ヘッダ、メイン部分の初期化とリスナーの登録を行います
     */
    private void initialize() {

        this.initializeHeader();
        this.initializeMain();
        this.installListeners();

    }

    /**
     * ヘッダ部分の初期化を行います。
     */
    protected void initializeHeader() {
        this.label=new JLabel();
        this.headerPanel.add(this.label,BorderLayout.CENTER);
        this.label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Applies the caption stored by the constructor now that label exists.
        this.setText(this.text);
    }

    /**
     * ヘッダ以外の場所の初期化を行います。
     */
    protected void initializeMain() {
    }

    /**
     * リスナーをアタッチします。
     */
    protected void installListeners() {

        // Subclasses may return different listeners from either create method; by default both
        // return the same handler.
        this.actionListener = this.createActionListener();
        this.disclosureButton.addActionListener(this.actionListener);

        this.mouseInputListener = this.createMouseInputListener();
        // Added with addMouseListener only, so the header receives click and press events but no
        // motion events even though the type is a MouseInputListener.
        this.headerPanel.addMouseListener(this.mouseInputListener);

    }

    /**
     * ActionListenerとMouseInputListenerを兼ねるハンドラを返します。<br>
     * 未生成の場合は生成します。
     *
     * @return ハンドラ
     */
    private VerticalDisclosureToggleHandler getHandler(){
        // Lazy creation lets both create methods share one instance.
        if(this.handler==null){
            this.handler = new VerticalDisclosureToggleHandler(this);
        }
        return this.handler;
    }

    /**
     * ボタンにアタッチする{@link ActionListener}を生成します。
     * デフォルトではgetHandler()で取得したハンドラを返します。
     *
     * @return ボタンにアタッチする{@link ActionListener}です
     */
    protected ActionListener createActionListener(){
        return this.getHandler();
    }

    /**
     * ヘッダにアタッチする{@link MouseInputListener}を生成します。
     * デフォルトではgetHandler()で取得したハンドラを返します。
     *
     * @return ヘッダにアタッチするMouseInputListener
     */
    protected MouseInputListener createMouseInputListener(){
        return this.getHandler();
    }

    /**
     * 再度高さを再計算します。
     *
     */
    public void resetSize() {
        if(this.expanded) {
            Insets insets = this.getInsets();
            // Example: header 30, main panel preferred height 120 and insets of 2 top and 2 bottom
            // give 154; minimum, maximum and preferred heights are all pinned to it with widths
            // kept, so the pane cannot stretch vertically.
            int height=this.headerPanel.getHeight()+this.mainPanel.getPreferredSize().height+insets.top+insets.bottom;
            this.setMaximumSize(new Dimension(this.getMaximumSize().width, height));
            this.setMinimumSize(new Dimension(this.getMinimumSize().width, height));
            this.setPreferredSize(new Dimension(this.getPreferredSize().width, height));
        } else {
            // While collapsed, the stored size becomes the main panel's preferred size, so the
            // next expand zooms to the current content size rather than the one recorded at
            // collapse.
            mainPanelLastSize = mainPanel.getPreferredSize();
        }
        // Makes the layout pick up the new size constraints.
        this.revalidate();
    }

    /**
     * デバッグ用のmainメソッド
     *
     * @param args スタートアップ時の引数
     */
    public static void main(String[] args){
        // Runs the demo on the event dispatch thread.
        SwingUtilities.invokeLater(new VerticalDisclosurePaneDemo());
    }

}
