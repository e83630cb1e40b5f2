/*
 * Builds the signal-cutoff step of the import wizard: two optional cutoffs (greater-than and
 * less-than) with numeric fields, plus an on-demand histogram preview with a Log/Linear choice.
 * Every checkbox, key and radio change is forwarded to a HistogramController, which drives the
 * embedded HistogramPanel. Ticking Show Histogram asks for confirmation and then loads the first
 * file's channel-1 raw signals from the shared ImportSampleExecutor in a SwingWorker. While it
 * runs, a mouse interceptor blocks the window. The histogram panel's enabled state marks whether
 * signal data has been loaded for display. The wizard descriptor reads the cutoff getters when the
 * page is left.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import jp.elvera.framework.ui.DefaultSetTextFieldFocusListener;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * フィルタリングオプションのパネルを提供する。
 * 
 */
public class ImportOption1Panel extends JPanel
{
    private static final Logger LOGGER = Logger.getLogger(ImportOption1Panel.class.getName());
    
    private JTextField greaterField, lessField;
    private JCheckBox greaterCheckBox, lessCheckBox;
    private JRadioButton logButton, linearButton;
    private JCheckBox showHistogram;
    private HistogramPanel histogramPanel;
    private HistogramController histogramController;
    
    /**
     * Shared with the wizard descriptor; it supplies the raw signals for the histogram and later
     * receives the chosen cutoffs.
     */
    private ImportSampleExecutor executor;
    
    ImportOption1Panel(ImportSampleExecutor executor)
    {
        this.executor = executor;
        initialize();
    }
    
    private void initialize()
    {
        SpringLayout layout = new SpringLayout();
        setLayout(layout);
        
        JLabel cutoffLabel = new JLabel("Signal Cutoff:");
        greaterCheckBox = new JCheckBox("Import values greater than");
        greaterField = new NumericTextField();
        greaterField.setPreferredSize(
                new Dimension(70, greaterField.getPreferredSize().height));
        greaterField.setMaximumSize(
                new Dimension(70, greaterField.getPreferredSize().height));
        lessCheckBox = new JCheckBox("Import values less than");
        lessField = new NumericTextField();
        lessField.setPreferredSize(
                new Dimension(70, lessField.getPreferredSize().height));
        lessField.setMaximumSize(
                new Dimension(70, lessField.getPreferredSize().height));
        JSeparator separator = new JSeparator();
        showHistogram = new JCheckBox("Show Histogram");
        ButtonGroup histogramGroup = new ButtonGroup();
        linearButton = new JRadioButton("Linear");
        logButton = new JRadioButton("Log");
        histogramGroup.add(linearButton);
        histogramGroup.add(logButton);
        histogramPanel = new HistogramPanel();
        
        // These defaults (both cutoffs off, 10.0 and -1.0, Log scale) must match the arguments
        // given to the HistogramController below, so the preview and the form start in the same
        // state.
        greaterCheckBox.setSelected(false);
        greaterField.setText(String.valueOf(10.0f));
        lessCheckBox.setSelected(false);
        lessField.setText(String.valueOf(-1.0f));
        showHistogram.setSelected(false);
        logButton.setSelected(true);
        // The scale buttons and the histogram stay disabled until signal data has been loaded
        // successfully.
        logButton.setEnabled(false);
        linearButton.setEnabled(false);
        histogramPanel.setEnabled(false);
        histogramController = new HistogramController(false, 10.0f, false, -1.0f, 
                HistogramController.SCALE_TYPE.LOG, histogramPanel, new float[]{});
        CutoffItemListener clistener = new CutoffItemListener();
        greaterCheckBox.addItemListener(clistener);
        lessCheckBox.addItemListener(clistener);
        CutOffKeyListener cKeyListener = new CutOffKeyListener();
        greaterField.addKeyListener(cKeyListener);
        lessField.addKeyListener(cKeyListener);
        // Same default strings as the initial field text, so the value the focus listener falls
        // back to matches the starting value.
        greaterField.addFocusListener(new DefaultSetTextFieldFocusListener(
                String.valueOf(10.0f)));
        lessField.addFocusListener(new DefaultSetTextFieldFocusListener(
                String.valueOf(-1.0f)));
        showHistogram.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Selecting fetches data only when the panel is still disabled, i.e. no data is
                // loaded. The worker's own setSelected(true) on success re-enters here with the
                // panel already enabled, so no second dialog is shown.
                if(showHistogram.isSelected())
                {
                    if(!histogramPanel.isEnabled())
                    {
                        int option = JOptionPane.showConfirmDialog(
                                ImportOption1Panel.this, 
                                "It may take a lot of time to show histogram.\n"
                                        + "Continue?",
                                "Show Histogram", 
                                JOptionPane.YES_NO_OPTION, 
                                JOptionPane.QUESTION_MESSAGE, null);
                        // 0 is YES_OPTION; the interceptor is shown before execute so the window
                        // is blocked for the whole background load, and done() hides it again.
                        if (option == 0)
                        {
                            HistogramDataGetter worker = new HistogramDataGetter();
                            FrameworkComponentUtilities.showMouseInterceptor(
                                    SwingUtilities.getWindowAncestor(ImportOption1Panel.this));
                            worker.execute();
                        }
                        else
                        {
                            // Declining reverts the tick; that fires this listener again and runs
                            // the disable branch.
                            showHistogram.setSelected(false);
                        }
                    }
                }
                else
                {
                    // Unticking, including via hideHistogram or a failed load, disables the panel,
                    // so the next tick fetches the data again instead of reusing it.
                    logButton.setEnabled(false);
                    linearButton.setEnabled(false);
                    histogramPanel.setEnabled(false);
                }
            }
        });
        HistogramItemListener hListener = new HistogramItemListener();
        logButton.addItemListener(hListener);
        linearButton.addItemListener(hListener);
        
        // レイアウトの設定
        layout.putConstraint(SpringLayout.NORTH, cutoffLabel, 10, 
                SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.WEST, cutoffLabel, 20, 
                SpringLayout.WEST, this);
        add(cutoffLabel);
        
        layout.putConstraint(SpringLayout.NORTH, greaterCheckBox, 5, 
                SpringLayout.SOUTH, cutoffLabel);
        layout.putConstraint(SpringLayout.WEST, greaterCheckBox, 0, 
                SpringLayout.WEST, cutoffLabel);
        add(greaterCheckBox);
        
        layout.putConstraint(SpringLayout.VERTICAL_CENTER, greaterField, 0, 
                SpringLayout.VERTICAL_CENTER, greaterCheckBox);
        layout.putConstraint(SpringLayout.WEST, greaterField, 5, 
                SpringLayout.EAST, greaterCheckBox);
        add(greaterField);
        
        layout.putConstraint(SpringLayout.NORTH, lessCheckBox, 5, 
                SpringLayout.SOUTH, greaterCheckBox);
        layout.putConstraint(SpringLayout.WEST, lessCheckBox, 0, 
                SpringLayout.WEST, greaterCheckBox);
        add(lessCheckBox);
        
        layout.putConstraint(SpringLayout.VERTICAL_CENTER, lessField, 0, 
                SpringLayout.VERTICAL_CENTER, lessCheckBox);
        layout.putConstraint(SpringLayout.WEST, lessField, 5, 
                SpringLayout.EAST, lessCheckBox);
        add(lessField);
        
        layout.putConstraint(SpringLayout.NORTH, separator, 10, 
                SpringLayout.SOUTH, lessCheckBox);
        layout.putConstraint(SpringLayout.WEST, separator, 0, 
                SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.EAST, separator, 0, 
                SpringLayout.EAST, this);
        add(separator);
        
        layout.putConstraint(SpringLayout.NORTH, showHistogram, 5, 
                SpringLayout.SOUTH, separator);
        layout.putConstraint(SpringLayout.WEST, showHistogram, 0, 
                SpringLayout.WEST, lessCheckBox);
        add(showHistogram);
        
        layout.putConstraint(SpringLayout.WEST, logButton, 5, 
                SpringLayout.EAST, showHistogram);
        layout.putConstraint(SpringLayout.VERTICAL_CENTER, logButton, 0, 
                SpringLayout.VERTICAL_CENTER, showHistogram);
        add(logButton);
        
        layout.putConstraint(SpringLayout.VERTICAL_CENTER, linearButton, 0, 
                SpringLayout.VERTICAL_CENTER, logButton);
        layout.putConstraint(SpringLayout.WEST, linearButton, 5, 
                SpringLayout.EAST, logButton);
        add(linearButton);
        
        // The histogram is pinned below Show Histogram and to the panel's right and bottom edges
        // with 10-pixel gaps, so it takes up all the remaining space.
        layout.putConstraint(SpringLayout.NORTH, histogramPanel, 5, 
                SpringLayout.SOUTH, showHistogram);
        layout.putConstraint(SpringLayout.WEST, histogramPanel, 0, 
                SpringLayout.WEST, showHistogram);
        layout.putConstraint(SpringLayout.EAST, histogramPanel, -10, 
                SpringLayout.EAST, this);
        layout.putConstraint(SpringLayout.SOUTH, histogramPanel, -10, 
                SpringLayout.SOUTH, this);
        add(histogramPanel);
    }
    
    /**
     * 上限フィルタリングのオプションが選択されているかを確認する。
     * @return 上限フィルタリングのオプションが選択されている場合は true、
     *         選択されていない場合は false を返す。
     */
    boolean isUseGreaterCutoff()
    {
        return greaterCheckBox.isSelected();
    }
    
    /**
     * 上限フィルタリングの設定値を取得する。
     * @return 上限フィルタリングの設定値
     */
    float getGreaterCutoff()
    {
        // Parses the current field text on each call; the descriptor calls it when the page is
        // hidden.
        return ImportSampleUtilities.parseFloat(greaterField.getText());
    }
    
    /**
     * 下限フィルタリングのオプションが選択されているかを確認する。
     * @return 下限フィルタリングのオプションが選択されている場合は true、
     *         選択されていない場合は false を返す。
     */
    boolean isUseLessCutoff()
    {
        return lessCheckBox.isSelected();
    }
    
    /**
     * 下限フィルタリングの設定値を取得する。
     * @return 下限フィルタリングの設定値
     */
    float getLessCutoff()
    {
        return ImportSampleUtilities.parseFloat(lessField.getText());
    }
    
    /**
     * ヒストグラムを非表示にする。
     */
    public void hideHistogram()
    {
        // Only clears the checkbox; the resulting item event disables the scale buttons and the
        // panel.
        showHistogram.setSelected(false);
    }
    
    /**
     * ヒストグラム表示のための処理用データをセットする。
     * @param signalData ヒストグラムのデータ
     */
    private void setSignalData(float[] signalData)
    {
        histogramController.setSignalData(signalData);
    }
    
    /**
     * カットオフのチェックボックスのアイテムリスナ。
     * カットオフのチェックボックスの選択状態変更時に動作する。
     *
     */
    private class CutoffItemListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Both flags are re-sent on any change, so one listener can serve both checkboxes.
            histogramController.setUseGreaterCutoff(greaterCheckBox.isSelected());
            histogramController.setUseLessCutoff(lessCheckBox.isSelected());
        }
    }
    
    /**
     * カットオフのテキストフィールドのキーリスナ。
     * テキストフィールドの入力値をヒストグラムのカットオフに反映する。
     *
     */
    private class CutOffKeyListener extends KeyAdapter
    {
        @Override
        public void keyReleased(KeyEvent e)
        {
            LOGGER.finest("keyReleased in");
            // Fires on every key release, so the histogram follows the text as it is typed.
            if(e.getSource() == greaterField)
            {
                histogramController.setGreaterCutoff(
                        ImportSampleUtilities.parseFloat(greaterField.getText()));
            }
            else if(e.getSource() == lessField)
            {
                histogramController.setLesscutoff(
                        ImportSampleUtilities.parseFloat(
                                lessField.getText()));
            }
        }
    }
    
    /**
     * ヒストグラム軸のアイテムリスナ。
     * 線形と対数の選択状態変更時に動作する。
     *
     */
    private class HistogramItemListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            LOGGER.finest("itemStateChanged in");
            // Fires for both the deselected and the selected button in the group; the controller
            // gets whichever mode is now selected.
            if(linearButton.isSelected())
            {
                // 線形が選択された場合
                histogramController.setScaleType(HistogramController.SCALE_TYPE.LINEAR);
            }
            else
            {
                // 対数が選択された場合
                histogramController.setScaleType(HistogramController.SCALE_TYPE.LOG);
            }
        }
    }
    
    /**
     * ヒストグラム描画用のシグナルデータの取得を行うワーカー。
     * インポート処理の中でヒストグラム描画用のデータを取得する。
     *
     */
    private class HistogramDataGetter extends SwingWorker<float[], String>
    {
        @Override
        protected float[] doInBackground() throws Exception
        {
            // Runs off the event thread because loading the raw signals may be slow; the result is
            // read in done().
            return executor.getFirstFileCh1RawSignals();
        }
        
        @Override
        protected void done()
        {
            float[] signalData = null;
            boolean error = false;
            try
            {
                // get() wraps any failure from the background load in ExecutionException; both
                // exception types are handled the same way.
                signalData = get();
            }
            catch (InterruptedException e)
            {
                LOGGER.log(Level.WARNING, "A fatal error occurred during execution.", e);
                LOGGER.log(Level.WARNING, "A fatal error occurred during execution.", e.getCause());
                error = true;
            }
            catch (ExecutionException e)
            {
                LOGGER.log(Level.WARNING, "A fatal error occurred during execution.", e);
                LOGGER.log(Level.WARNING, "A fatal error occurred during execution.", e.getCause());
                error = true;
            }
            
            // Hidden before any dialog appears, so the window accepts input again whether the load
            // succeeded or failed.
            FrameworkComponentUtilities.hideMouseInterceptor();
            
            if(error)
            {
                JOptionPane.showMessageDialog(ImportOption1Panel.this, 
                        "An error occurred while getting data for histogram.", 
                        "Error.", JOptionPane.WARNING_MESSAGE);
                // Unticking after a failure keeps the panel disabled, so the user can try again by
                // ticking once more.
                showHistogram.setSelected(false);
            }
            else
            {
                // Signal data is set before the panel is enabled, so the first paint of the
                // enabled panel already has data.
                setSignalData(signalData);
                logButton.setEnabled(true);
                linearButton.setEnabled(true);
                histogramPanel.setEnabled(true);
                showHistogram.setSelected(true);
                // Pushes the current cutoff checkboxes and field values to the controller, so the
                // freshly loaded histogram reflects the form as it stands now.
                histogramController.setUseGreaterCutoff(
                        greaterCheckBox.isSelected());
                histogramController.setGreaterCutoff(
                        ImportSampleUtilities.parseFloat(greaterField.getText()));
                histogramController.setUseLessCutoff(lessCheckBox.isSelected());
                histogramController.setLesscutoff(
                        ImportSampleUtilities.parseFloat(lessField.getText()));
            }
        }
    }
    
    /**
     * Stand-alone preview of the panel in a 500x200 frame with a new executor, using the same font
     * override as the histogram preview.
     */
    public static void main( final String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                UIManager.getInstalledLookAndFeels();
                
                try
                {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    System.out.println(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception e) {e.printStackTrace();}
                
                Font menuFont = UIManager.getFont("Menu.font");
                Enumeration<Object> enumeration = UIManager.getDefaults().keys();
                while(enumeration.hasMoreElements())
                {
                    Object key = enumeration.nextElement();
                    Object value = UIManager.get(key);
                    if ( value instanceof Font)
                    {
                        Font base = ((Font)value);
                        UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
                    }
                }
                
                JFrame frame = new JFrame();
                frame.add(new ImportOption1Panel(new ImportSampleExecutor()));
                frame.setSize(500, 200);
                frame.setVisible(true);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            }
        });
    }
}
