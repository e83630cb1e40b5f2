/*
 * Builds and runs the Summarize dialog, where the user picks a filter kind, drops reference and
 * query tracks, and sets search mode, distance, fringe, strand, score method and bin size. The
 * constructor lays out every widget, then wires the Run and Cancel listeners. Package-private
 * update methods such as updateCoverageIcon, updateRunButton and updateParameterFields refresh the
 * icon, the Run button and the usable fields after a choice changes. Two shared sets drive window
 * state: enabledComponents are disabled while a search runs, and optionComponents are hidden for
 * the BIN filter. buildParameters snapshots the widgets into a RegionSummarizer, and resetWindow
 * drops tracks that no longer match the platform's current selections.
 */
package jp.elvera.plugins.analysis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.MeasurementGenomeTable;
import jp.elvera.framework.ui.DefaultSetTextFieldFocusListener;
import jp.elvera.framework.ui.IntegerDocument;
import jp.elvera.plugins.common.GenomicAnalysisUIUtils;
import jp.elvera.plugins.common.SearchModeKind;
import jp.elvera.plugins.common.TrackLabel;
import jp.elvera.plugins.common.TrackLabelTransferHandler;

public class SummarizeWindow extends JFrame {
	
	private JLabel          filterIconLabel;
	JComboBox               filterCombo;
	private JRadioButton[]  searchModeButtons;
	private JCheckBox weightByLength;
	private TrackLabel      referenceTrack;
	JToggleButton           setTableButton;
	private TrackLabel      queryTrack;
	private JTextField      distanceField;
	JTextField              fringeField;
	private JButton         runButton;
	private JButton         cancelButton;
	/**
	 * Currently chosen filter, initialised to UPSTREAM in initLayout; it decides which fields
	 * updateParameterFields enables and whether updateRunButton requires a reference track.
	 */
	FilterKind              filterKind;
	/**
	 * Current search mode, set to WHOLE when that radio button is preselected; it is passed to the
	 * filter icon and to buildParameters.
	 */
	SearchModeKind          searchMode;
	/**
	 * Components switched on or off together by setRunningState: the filter combo, the biological
	 * table toggle and Run. Cancel is left out so it stays usable during a run.
	 */
	private Set             enabledComponents;
	/**
	 * Components shown or hidden together by setOptionsVisible: the reference-track widgets,
	 * search mode buttons and the distance and fringe rows. The query, strand, score and bin size
	 * widgets are not in it, so they stay visible for every filter.
	 */
	private Set             optionComponents;
	
	static final Logger     logger = Logger.getLogger(SummarizeWindow.class.getName());
    /**
     * Fixed width given to both Run and Cancel so the two buttons line up.
     */
    private final int       buttonWidth = 100;
	private JTextField binSizeField;
	private JRadioButton[] scoreButtons;
	private JRadioButton[] strandButtons;
	/**
	 * True when the platform had a selected biological table at the last resetWindow;
	 * setOptionsVisible uses it to show or hide biologicalTablePanel.
	 */
	private boolean hasBiologicalTable;
	private JPanel biologicalTablePanel;
	
	/**
	 * Background task for a running search; dispose cancels it with interruption when it is
	 * non-null.
	 */
	SwingWorker             worker;
	
	/**
	 * Layout must be built first, because addButtonListeners attaches to the Run and Cancel
	 * buttons that initLayout creates.
	 */
	public SummarizeWindow( ImageIcon iconImage ){
		initLayout( iconImage );
		addButtonListeners();
	}
		
	private void initLayout( ImageIcon iconImage ){
		int i;
		
		// Lets every message level through this class's logger, including the fine message in
		// updateCoverageIcon.
		logger.setLevel(Level.ALL);
		
		enabledComponents = new HashSet();
		optionComponents = new HashSet();
		
		// タイトル設定
		setIconImage( iconImage.getImage() );
        setTitle( "Summarize" );
        
        setAlwaysOnTop( true );
		
		// 全体設定
		Container containerPane = getContentPane();
		((JComponent)containerPane).setBorder( BorderFactory.createEmptyBorder( 10, 15, 10 , 10 )); //上下左右の余白を設定
		containerPane.setLayout( new BorderLayout() );

		//フィルタ
		JPanel northPanel = new JPanel();
		GridBagLayout northGridbag = new GridBagLayout();
		northPanel.setLayout( northGridbag );
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.0;
		// The combo lists Summarize.filterKinds in order. filterKind is set to UPSTREAM directly
		// rather than read from the combo, and the listener is added only after the items, so
		// adding them never reaches it.
		filterCombo = new JComboBox();
		enabledComponents.add( filterCombo );
		// フィルタのリストを設定
		for( FilterKind filterKind : Summarize.filterKinds )
			filterCombo.addItem( filterKind );
		// 初期状態で選択されているものを記録しておく
		this.filterKind = FilterKind.UPSTREAM;
		// フィルタ選択に変化があったときのリスナを追加
		filterCombo.addItemListener( new FilterKindItemListener( this ) );
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;// コンポーネントの表示方向
		c.fill = GridBagConstraints.HORIZONTAL;
		northGridbag.setConstraints( filterCombo, c );
		northPanel.add( filterCombo );
		
		// フィルタの画像
		ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("icons/Filter_upstream_partially_no-fringe.png"));
		// Starts with an icon loaded from a fixed classpath resource; updateCoverageIcon later
		// replaces it with a generated one.
		filterIconLabel = new JLabel( icon );
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;// コンポーネントの表示方向
		c.fill = GridBagConstraints.HORIZONTAL;
		northGridbag.setConstraints( filterIconLabel, c );
		northPanel.add( filterIconLabel );		

		// A blank label with weight 1.0 takes up the spare width so the combo and icon stay at the
		// left; its height is matched to the icon's.
		final Component glue = new JLabel( "  " );
		c.gridx = 2;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;// コンポーネントの表示方向
		c.fill = GridBagConstraints.HORIZONTAL;
		glue.setPreferredSize( new Dimension( glue.getPreferredSize().width, filterIconLabel.getPreferredSize().height) );
		northGridbag.setConstraints( glue, c );
		northPanel.add( glue );

		northPanel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 20 , 0 ));
		add( northPanel, BorderLayout.NORTH );
		
		//オプション
		JPanel centerPanel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        centerPanel.setLayout( gridbag );
        c = new GridBagConstraints();
        c.insets = new Insets( 2, 2, 2, 2 );
		
        //reference
        JLabel l = new JLabel( "Reference Track:" );
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 4;
        c.weightx = 0;
        c.insets = new Insets( 2, 4, 0, 2 );
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE ;
        gridbag.setConstraints(l, c );
        centerPanel.add(l,c);
        optionComponents.add(l);
        
        // Reference drop target; property changes on it go to TrackChangeListener.
        referenceTrack = new TrackLabel();
        referenceTrack.setPlaceholder( "Drop a Region List or Measurement List." );
        referenceTrack.setTransferHandler( new TrackLabelTransferHandler( referenceTrack ));
        referenceTrack.addPropertyChangeListener(new TrackChangeListener( this ) );
        c.gridwidth = 4;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets( 0, 2, 2, 2 );
        c.fill = GridBagConstraints.HORIZONTAL ;
        gridbag.setConstraints( referenceTrack, c );
        centerPanel.add( referenceTrack,c );
        // Pinning the maximum and preferred size to the current preferred size fixes the label's
        // width, so dropping a track with a long name does not widen the dialog.
        referenceTrack.setMaximumSize( referenceTrack.getPreferredSize() );
        referenceTrack.setPreferredSize( referenceTrack.getPreferredSize() );
        optionComponents.add(referenceTrack);
        
		// Holds a slash and a toggle naming the selected biological table; RefreshListener
		// receives the toggle's actions.
		biologicalTablePanel = new JPanel();
		biologicalTablePanel.setLayout(new BoxLayout( biologicalTablePanel, BoxLayout.X_AXIS ));
		JLabel slash = new JLabel("/");
		biologicalTablePanel.add( slash );
		optionComponents.add( slash );
		this.setTableButton = GenomicAnalysisUIUtils.createSetBiologicalTableToggleButton();
		enabledComponents.add( this.setTableButton );
		optionComponents.add( this.setTableButton );
        this.setTableButton.addActionListener( new RefreshListener( this ) );
        biologicalTablePanel.add( this.setTableButton );
		biologicalTablePanel.add(Box.createHorizontalGlue());

        // gridy is still 1 here, so the panel sits in column 4 on the reference track's row, just
        // past the track's four-column span.
        c.gridx = 4;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE ;
        gridbag.setConstraints(biologicalTablePanel,c );
        centerPanel.add( biologicalTablePanel,c );
        
        c.gridwidth = 1;
        // 検出モード
        l = new JLabel( "Search mode:" );
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets( 2, 2, 2, 2 );
        c.fill = GridBagConstraints.NONE ;
        gridbag.setConstraints(l, c );
        centerPanel.add(l,c);
        optionComponents.add(l);
        c.anchor = GridBagConstraints.WEST;

        ButtonGroup searchModeGroup = new ButtonGroup();
		// One radio button per SearchModeKind, labelled by getValue() and placed from column 1
		// onward because gridx is incremented before each. WHOLE is selected before its listener
		// is attached, so it is also copied into searchMode by hand to keep the field in step with
		// the UI.
		SearchModeKind[] valuesSearchMode = SearchModeKind.values();
        searchModeButtons = new JRadioButton[valuesSearchMode.length];
        for( i = 0; i < valuesSearchMode.length; i++ ){
			searchModeButtons[i] = new JRadioButton( valuesSearchMode[i].getValue() );
			if(valuesSearchMode[i].equals(SearchModeKind.WHOLE)){
				searchModeButtons[i].setSelected( true );
				searchMode = SearchModeKind.WHOLE;
			}
			searchModeButtons[i].addItemListener( new SearchModeItemListener( this ) );
			c.gridx++;
			gridbag.setConstraints( searchModeButtons[i], c );
			centerPanel.add( searchModeButtons[i], c );
			searchModeGroup.add( searchModeButtons[i] );
			optionComponents.add(searchModeButtons[i]);
		}
        
        // Distance
        l = new JLabel( "Distance:" );
 		c.gridx = 0;
 		c.gridy = 3;
		c.gridwidth = 1;
		c.weightx = 0;
 		c.anchor = GridBagConstraints.EAST;// コンポーネントの表示方向
		c.fill = GridBagConstraints.NONE ;
		gridbag.setConstraints(l,c);
		centerPanel.add(l, c );
        optionComponents.add(l);

		// Integer-only field defaulting to 2000; the focus listener is given the same 2000 as its
		// default text.
		distanceField = new JTextField( 8 );
		distanceField.setMinimumSize( distanceField.getPreferredSize() );
		distanceField.setHorizontalAlignment( JTextField.RIGHT );
		distanceField.addFocusListener( new DefaultSetTextFieldFocusListener( "2000" ) );
		IntegerDocument document = new IntegerDocument();
		// Replacing the document discards any text already in the field, so the default is set
		// only after setDocument.
		distanceField.setDocument( document );
		distanceField.setText( "2000" );
 		c.gridx = 1;
		c.gridwidth = 2;
		c.weightx = 0;
 		c.anchor = GridBagConstraints.WEST;// コンポーネントの表示方向
		c.fill = GridBagConstraints.NONE ;
		gridbag.setConstraints(distanceField,c);
		centerPanel.add(distanceField, c );
        optionComponents.add(distanceField);
		
		// Fringe
 		l = new JLabel( "Fringe:" );
 		c.gridx = 0;
 		c.gridy = 4;
		c.gridwidth = 1;
		c.weightx = 0;
 		c.anchor = GridBagConstraints.EAST;// コンポーネントの表示方向
		c.fill = GridBagConstraints.NONE ;
		gridbag.setConstraints(l,c);
		centerPanel.add(l, c );
        optionComponents.add(l);

		this.fringeField = new JTextField( "0", 8 );
		fringeField.setMinimumSize(fringeField.getPreferredSize());
		fringeField.setHorizontalAlignment(JTextField.RIGHT);
		fringeField.addKeyListener( new IntegerFieldKeyListener( this ) );
		fringeField.addFocusListener( new DefaultSetTextFieldFocusListener( "0" ) );
		document = new IntegerDocument();
		// The "0" passed to the constructor is lost when the document is replaced, hence the
		// setText that follows.
		fringeField.setDocument(document);
		fringeField.setText("0");
 		c.gridx = 1;
		c.gridwidth = 2;
		c.weightx = 0;
 		c.anchor = GridBagConstraints.WEST;// コンポーネントの表示方向
		c.fill = GridBagConstraints.NONE ;
		gridbag.setConstraints(fringeField,c);
		centerPanel.add(fringeField, c );
        optionComponents.add( fringeField);
      
		// Row 5 is left empty; this glue with weighty 1.0 in row 6 absorbs spare height between
		// the fringe row and the separator.
		final Component verticalSpacer1 = Box.createGlue(); // Glue
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 5;
		c.weightx = 0.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints( verticalSpacer1, c );
		centerPanel.add( verticalSpacer1, c );
		
		final JSeparator separator1 = new JSeparator();
		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = 8;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL ;
		gridbag.setConstraints( separator1, c );
		centerPanel.add( separator1, c );
		
		//Track
		c.gridwidth = 4;
        // The Query Track label and track are not added to optionComponents, so they stay visible
        // for the BIN filter, which needs only a query.
        l = new JLabel( "Query Track:" );
		c.gridx = 0;
		c.gridy = 8;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets( 2, 4, 2, 2 );
		c.fill = GridBagConstraints.HORIZONTAL ;
		gridbag.setConstraints( l, c );
		centerPanel.add( l, c );

		queryTrack = new TrackLabel();
        queryTrack.setPlaceholder( "Drop a Region List or Region List folder." );
        queryTrack.setTransferHandler( new TrackLabelTransferHandler( queryTrack, false, true ));
		queryTrack.addPropertyChangeListener(new SummarizeTrackListener( this ) );
		c.gridx = 0;
		c.gridy = 9;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets( 2, 2, 2, 2 );
		c.fill = GridBagConstraints.HORIZONTAL ;
		gridbag.setConstraints( queryTrack, c );
		centerPanel.add( queryTrack, c );
		queryTrack.setMaximumSize( queryTrack.getPreferredSize() );
		queryTrack.setPreferredSize( queryTrack.getPreferredSize() );
		
		// ストランド
		JLabel strandLabel = new JLabel( "Strand:", SwingConstants.RIGHT );
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 10;
		c.weightx = 0;
		c.anchor = GridBagConstraints.EAST;// コンポーネントの表示方向
		c.fill = GridBagConstraints.NONE ;
		gridbag.setConstraints(strandLabel,c);
		centerPanel.add(strandLabel, c);

		ButtonGroup strandButtonGroup = new ButtonGroup();
		// Strand buttons show each StrandTreat's toString, with CONSIDER preselected. No field
		// tracks the choice, so getStrandTreat reads it back from the selected button's text.
		StrandTreat[] valuesStrand = StrandTreat.values();
        strandButtons = new JRadioButton[valuesStrand.length];
        for( i = 0; i < valuesStrand.length; i++ ){
			strandButtons[i] = new JRadioButton( valuesStrand[i].toString() );
			if(valuesStrand[i].equals(StrandTreat.CONSIDER)){
				strandButtons[i].setSelected( true );
			}
			
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;// コンポーネントの表示方向
			c.fill = GridBagConstraints.HORIZONTAL ;
			c.gridwidth = 1;
			gridbag.setConstraints( strandButtons[i], c );
			centerPanel.add( strandButtons[i], c );
			strandButtonGroup.add( strandButtons[i] );
		}
		
        // スコア
        JLabel l2 = new JLabel( "Score:", SwingConstants.RIGHT );
        c.gridx = 0;
        c.gridy = 11;
        c.gridwidth = 1;
        c.weightx = 0;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets( 4, 2, 2, 2 );
        c.fill = GridBagConstraints.NONE ;
        gridbag.setConstraints( l2, c );
        centerPanel.add( l2, c );

        ButtonGroup scoreGroup = new ButtonGroup();
        c.anchor = GridBagConstraints.WEST;
		// Score buttons come from SummaryMethod.copyValues, with MEAN preselected; getScoreKind
		// later passes the selected button's text to SummaryMethod.fromLabel.
		SummaryMethod[] valuesScore = SummaryMethod.copyValues();
        scoreButtons = new JRadioButton[valuesScore.length];
        for( i = 0; i < valuesScore.length; i++ ){
			scoreButtons[i] = new JRadioButton( valuesScore[i].toString() );
			if(valuesScore[i].equals(SummaryMethod.MEAN)){
				scoreButtons[i].setSelected(true);
			}
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;// コンポーネントの表示方向
			c.fill = GridBagConstraints.HORIZONTAL ;
			c.gridwidth = 1;
			scoreGroup.add(scoreButtons[i]);
            gridbag.setConstraints(scoreButtons[i],c);
			centerPanel.add(scoreButtons[i],c);
		}
 		
		// 長さで重み付け
		weightByLength = new JCheckBox("Weighting by length");
		c.gridx = 1;
		// gridy++ moves from the score row (11) to row 12, and the bin size row below increments
		// it again to 13.
		c.gridy++;
		c.gridwidth = 3;
 		gridbag.setConstraints(weightByLength, c );
		centerPanel.add(weightByLength,c);
		
        // Bin size
        JLabel l3 = new JLabel( "Bin Size:", SwingConstants.RIGHT );
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.weightx = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE ;
        gridbag.setConstraints( l3, c );
        centerPanel.add( l3, c );

		// Bin size defaults to 100000; updateParameterFields enables it only for the BIN filter.
		binSizeField = new JTextField( 8 );
		binSizeField.setMinimumSize( binSizeField.getPreferredSize() );
		binSizeField.setHorizontalAlignment( JTextField.RIGHT );
		document = new IntegerDocument();
		binSizeField.setDocument( document );
		binSizeField.setText( "100000" );
		c.gridx++;
		c.gridwidth = 2;
 		c.anchor = GridBagConstraints.WEST;// コンポーネントの表示方向
		c.fill = GridBagConstraints.NONE ;
		gridbag.setConstraints( binSizeField, c );
		centerPanel.add(binSizeField, c );
				
		this.add( centerPanel, BorderLayout.CENTER );
		
		//ボタン
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());
		
		// buttons
		final JPanel buttonPanel = new JPanel();
		
		// GridBagLayout上にボタンを配置する
		buttonPanel.setLayout( new GridBagLayout() );
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets( 2, 2, 2, 2 );
		
		//実行ボタン
		runButton = new JButton( "Run" );
		enabledComponents.add( runButton );
		// Run starts disabled; updateRunButton enables it once the required tracks are set.
		runButton.setEnabled( false );
		runButton.setPreferredSize( new Dimension( buttonWidth, runButton.getPreferredSize().height ) );
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0.0;
		// Vertical weight and a SOUTHWEST anchor push Run to the bottom of its cell, so Run and
		// Cancel sit together at the bottom of the east-side panel.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
		gridBagConstraints.gridwidth = 3;
		buttonPanel.add( runButton, gridBagConstraints );
		
		//取消
		cancelButton = new JButton( "Cancel" );
		cancelButton.setPreferredSize( new Dimension( buttonWidth, cancelButton.getPreferredSize().height ) );
		// Cancel reuses the same constraints one row lower with no vertical weight.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weighty = 0.0;
		buttonPanel.add( cancelButton, gridBagConstraints );
		
		southPanel.add( buttonPanel, BorderLayout.EAST );
		add( southPanel, BorderLayout.SOUTH );
	}
	
	private void addButtonListeners(){
		runButton.addActionListener( new SearchActionListener( this ));
		cancelButton.addActionListener( new CancelActionListener( this ));
	}
	
	/**
	 * referenceTrackにselectedAnnotationを設定
	 */
	final void setReferenceFromSelection(){
		// Does nothing when no biological table is selected. Otherwise it clears the text, sets
		// the track, and re-evaluates Run, because a reference may now be present.
		IBiologicalTableManager manager = SubioPlatform.getInstance().getBiologicalTableManager();
		if( manager.getSelectedElement() == null )
			return;

		IBiologicalTable selectedBiologicalTable = manager.getSelectedElement();
		
		this.referenceTrack.setText( "" );
		this.referenceTrack.setTrack( selectedBiologicalTable );
		
		updateRunButton();
	}

	/** フィルタの模式図を更新する。 */
	final void updateCoverageIcon(){
        // ne
        int ne = 0;
        // A blank or unparsable fringe, such as an empty field, leaves ne at 0 and rewrites the
        // field to "0".
        try{
            Integer fringe = Integer.valueOf( this.fringeField.getText() );
            ne = fringe.intValue();
        }catch( NumberFormatException ex ){
        	logger.fine("ex");
			this.fringeField.setText( "0" );
        }
        // icon
        final GenomicAnalysisImageCreator iconCreator = new GenomicAnalysisImageCreator();
        // Coverage is always PARTIALLY here, so only the filter kind, fringe and search mode
        // change the picture.
        final CoverageKind coverageKind = CoverageKind.PARTIALLY;
        ImageIcon icon = iconCreator.createFilterIcon( filterKind, coverageKind.toString(), ne, searchMode );
        filterIconLabel.setIcon( icon );
    	filterIconLabel.revalidate();
	}
	
	/**
	 * 検索実行中は無効化する対象のコンポーネント
	 * @param isIdle 
	 */
	private void setRunningState(boolean isIdle ){
		// Enables every tracked component when idle and disables them while running.
		for( Iterator iter = enabledComponents.iterator(); iter.hasNext(); ){
			Component comp = (Component)iter.next();
			comp.setEnabled( isIdle );
		}
		
		// While running, the frame shows a wait cursor, Cancel keeps the default cursor and takes
		// focus, and the title gains "Running..."; going idle restores the cursor and title.
		if( isIdle )
		{
			setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
			cancelButton.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
			
			setTitle( "Summarize" );
		}
		else
		{
			cancelButton.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
			setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

			setTitle( "Summarize - Running..." );
		}
		
		if( ! isIdle )
		{
			cancelButton.requestFocus();
		}
	}
	
	
	private void showOptions() {
		setOptionsVisible(true);
	}

	private void hideOptions() {
		setOptionsVisible(false);
	}

	private void setOptionsVisible(boolean flag) {
		Component comp;
		for( Iterator iter = optionComponents.iterator(); iter.hasNext(); ){
			comp = (Component)iter.next();
			comp.setVisible( flag );
			// After each change, the parent's minimum size is set to its current size, so the
			// layout cannot squeeze that container below its size at that moment.
			comp.getParent().setMinimumSize( comp.getParent().getSize()  );
		}
		// Runs after the loop, so the panel's own visibility follows hasBiologicalTable rather
		// than flag; its slash and toggle still follow flag because they are option components.
		this.biologicalTablePanel.setVisible( this.hasBiologicalTable );
	}
	
	void markIdle(){
 		setRunningState( true );
 	}
	
	void markRunning(){
 		setRunningState( false );
 	}

	// -------------
	// アクセサ
	public FilterKind getFilterKind() {
		return this.filterKind;
	}

	final IGenomeTable getReferenceTrack(){
		return this.referenceTrack.getTrack();
	}
	
	private IGenomeTable getQueryTrack(){
		return this.queryTrack.getTrack();
	}
	
	private SearchModeKind getSearchMode(){
		return this.searchMode;
	}

	private int getDistance(){
		// Distance, fringe and bin size all go through parseIntOrZero, so an empty field reads as
		// 0.
		return parseIntOrZero( this.distanceField.getText() );
	}
	
	private int getFringe(){
		return parseIntOrZero( this.fringeField.getText() );
	}

	private SummaryMethod getScoreKind(){
		String score = null;
		// Finds the selected score button and maps its label through SummaryMethod.fromLabel; if
		// no button is selected, null is passed on.
		for( int i = 0; i < scoreButtons.length; i++ ){
			if( this.scoreButtons[i].isSelected() ){
				score = this.scoreButtons[i].getText();
				break;
			}
		}
		return SummaryMethod.fromLabel( score );
	}
	
	private boolean isWeightingByLength(){
		return this.weightByLength.isSelected();
	}
	
	private StrandTreat getStrandTreat(){
		String strand = null;
		// Same lookup as getScoreKind, mapping the selected strand label through
		// StrandTreat.getByName.
		for( int i = 0; i < strandButtons.length; i++ ){
			if( this.strandButtons[i].isSelected() ){
				strand = this.strandButtons[i].getText(); 
				break;
			}
		}
		return StrandTreat.getByName( strand );
	}
	
	private IRegion[] getQueryRegions(){
		return this.queryTrack.getRegions();
	}
	
	private String getQueryText(){
		return this.queryTrack.getText();
	}
	
	private boolean isQueryRegionFolder(){
		return this.queryTrack.isRegionFolder();
	}
	
	RegionSummarizer buildParameters(){
		// Snapshots the current widget state into a RegionSummarizer, with arguments in that
		// constructor's order. The reference track is passed even for BIN, where updateRunButton
		// does not require one, so it may be null there.
		return new RegionSummarizer(
				this.getFilterKind(),
				this.getReferenceTrack(),
				this.getQueryTrack(),
				this.isQueryRegionFolder(),
				this.getQueryRegions(),
				this.getQueryText(),
				this.getSearchMode(),
				this.getDistance(),
				this.getFringe(),
				this.getScoreKind(),
				this.isWeightingByLength(),
				this.getStrandTreat(),
				this.getBinSize()
		);
	}
	
	public int getBinSize() {
		return parseIntOrZero( this.binSizeField.getText() );
	}

	private int parseIntOrZero( String integer ){
		int num;
		// Returns 0 for any text Integer.parseInt rejects, such as "" or "3000000000", which
		// exceeds the int range.
		try{
			num = Integer.parseInt( integer );
		}catch( NumberFormatException ex ){
			num = 0;
		}
		return num;
	}
	
	/** ウィンドウの初期化を行う。 */
	public void resetWindow(){
		final IBiologicalTable currentTable = SubioPlatform.getInstance().getBiologicalTableManager().getSelectedElement(); 
		final IGenomeTable reference = this.referenceTrack.getTrack();
		
		// A dropped reference is kept only while it still matches the platform. A
		// measurement-based track must share the series of the selected measurement list, a
		// biological table must be the selected one, and a region must still exist in the region
		// tree under its ID.
		if( reference instanceof MeasurementGenomeTable ){
			final IMeasurementList measurementList = SubioPlatform.getInstance().getSeriesManager().getSelectedMeasurementList();

			if( ! ( ( MeasurementGenomeTable )reference ).getMeasurementList().getSeries().equals( measurementList.getSeries() ) ){
				clearTrack( referenceTrack );
			}
		}else if( reference instanceof IBiologicalTable ){
			if( ! reference.equals( currentTable ) )
				clearTrack( referenceTrack );
		}else if( reference instanceof IRegion ){
			//既存の領域から選択されたか。
			if( SubioPlatform.getInstance().getRegionManager().getRegionTree().getRegion( ( ( IRegion )reference ).getID() ) == null )
				clearTrack( referenceTrack );
		}
		
		// Queryが、選択されたregionのrootにあるものでない場合、消す
		final IGenomeTable currentQuery = this.queryTrack.getTrack();
		// A region query is cleared if its ID is no longer in the region tree; other query kinds
		// are kept.
		if( currentQuery instanceof IRegion ){
			if( SubioPlatform.getInstance().getRegionManager().getRegionTree().getRegion( ( ( IRegion )currentQuery ).getID() ) == null )
				clearTrack( queryTrack );
		}
		
		// This must be set before updateParameterFields, whose setOptionsVisible reads it. The
		// toggle takes the table's name, and keeps its old text when nothing is selected.
		this.hasBiologicalTable = currentTable != null;
		if( this.hasBiologicalTable )
			this.setTableButton.setText( currentTable.getName() );
			
		// Refreshes field availability for the current filter first, then Run readiness, since
		// tracks may just have been cleared.
		updateParameterFields();
		updateRunButton();
	}
	
	private void clearTrack( TrackLabel label ){
		// Clears the track, text and icon together so the label shows no stale name or picture.
		label.setTrack( null );
		label.setText( null );
		label.setIcon( null );
	}
	
	/** reference(no use in *BIN)とQueryがともにsetされたときにtrue */
	final void updateRunButton(){
		final boolean isReady;
		// BIN needs only a query track or region folder; every other filter also needs a
		// reference. For example, with a query and no reference, Run is enabled for BIN but
		// disabled for UPSTREAM.
		if( filterKind == FilterKind.BIN ){
			isReady = this.getQueryTrack() != null || this.isQueryRegionFolder();
		}else{
			isReady =
				this.getReferenceTrack() != null &&
				( this.getQueryTrack() != null || this.isQueryRegionFolder() );
		}
		
		this.runButton.setEnabled( isReady );
		// Focus moves to Run whenever it becomes usable.
		if( isReady )
			this.runButton.requestFocus();
	}

	/** フィルタの種類に合ったパラメータを入力できるようにする */
	final void updateParameterFields(){
		// OVERLAPPING shows the options but disables distance. BIN hides the option rows and
		// enables bin size. Every other filter enables distance. Bin size is disabled outside BIN,
		// and fringe is never toggled here.
		switch( this.filterKind ){
			case OVERLAPPING:
				showOptions();
				distanceField.setEnabled( false );
				binSizeField.setEnabled( false );
				break;
			case BIN:
				hideOptions();
				binSizeField.setEnabled( true );
				break;
			default:
				showOptions();
				distanceField.setEnabled( true );
				binSizeField.setEnabled( false );
				break;
		}
	}
	
	@Override public void dispose(){
		// Cancels any running worker with interruption, then empties both track labels before the
		// frame is released.
		if( worker != null ) worker.cancel( true );
		
		referenceTrack.setText( null );
		referenceTrack.setIcon( null );
		referenceTrack.setTrack( null );
		queryTrack.setText( null );
		queryTrack.setIcon( null );
		queryTrack.setTrack( null );
		
		super.dispose();
	}
	
	public static void main( String[] args ){
		// Creates the window on the Swing event thread through SummarizeLauncher.
		SwingUtilities.invokeLater( new SummarizeLauncher() );
	}
}
