/*
 * Builds the wizard page where the user decides whether imported samples are filtered by genomic
 * location, and sets the filter kind, search mode, distance, fringe and reference track for that
 * filter. The reference track comes from one of two places: a region list dropped on a label
 * through the inner transfer handler, or the platform's currently selected biological table
 * through a toggle button. Whichever source was used last is held in genomeTable. Each change that
 * can affect whether a reference is required runs validateStatus, which notifies the registered
 * ValidationListener objects only when the valid flag flips. setFilterImage rebuilds a preview
 * icon from the search mode, the filter kind and the sign of the fringe, and the package-private
 * getters are read by the wizard descriptor when the page is left.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import static jp.elvera.ui.datamanager.windows.importsample.ImportSampleExecutor.DEFAULT_FILTER_KIND;
import static jp.elvera.ui.datamanager.windows.importsample.ImportSampleExecutor.DEFAULT_SEARCH_MODE_KIND;
import static jp.elvera.ui.datamanager.windows.importsample.ImportSampleUtilities.parseInt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpringLayout;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.ui.DefaultSetTextFieldFocusListener;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.IntegerDocument;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleExecutor.FilterKind;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleExecutor.SearchModeKind;

public class ImportOption2Panel extends JPanel {
    private static final Logger LOGGER = Logger.getLogger(ImportOption2Panel.class.getName());

    /**
     * Placeholder text and colour are restored whenever the current-genome button takes over from
     * a dropped region.
     */
    private static final String PLACEHOLDER_STRING = "Drop a Region List.";
    private static Color PLACEHOLDER_COLOR = new Color(0x92, 0x92, 0x92);

    private JCheckBox filterCheckBox;
    private JRadioButton wholeRadioButton;
    private JRadioButton blocksRadioButton;
    private JLabel referenceDnDLabel;
    private JComboBox filterKindComboBox;
    private JTextField distanceField;
    private JTextField fringeField;
    /**
     * Mirrors the combo box selection and is updated only by its SELECTED item events;
     * setFilterImage and the distance-field enabling read this field rather than the combo box.
     */
    private FilterKind selectedFilterKind;
    private JLabel filterImageLabel;
    /**
     * Reference track chosen last, either the dropped region or the current biological table cast
     * to IGenomeTable; while it is null and filtering is on, the panel is invalid.
     */
    private IGenomeTable genomeTable;
    private JToggleButton setBiologicalTableButton;

    /**
     * Held in a set, so registering the same listener twice still gives one notification per
     * change.
     */
    private Set<ValidationListener> listeners = new HashSet<ValidationListener>();
    /**
     * Starts true to match the unchecked filter box; validateStatus compares against it so
     * listeners hear only actual changes.
     */
    private boolean valid = true;

    ImportOption2Panel() {
        initialize();
    }

    private void initialize() {
        SpringLayout layout = new SpringLayout();
        setLayout(layout);

        // 参照トラックの指定の有無
        filterCheckBox = new JCheckBox("Filter by Genomic Locations");

        // Filter Kindの選択
        filterKindComboBox = new JComboBox<FilterKind>();
        for (FilterKind item : FilterKind.values()) {
            filterKindComboBox.addItem(item);
        }

        filterImageLabel = new JLabel();

        // 参照トラックのラベル
        JLabel referenceLabel = new JLabel("Reference Track:");

        // 参照トラックのDrag&Dropのラベル
        referenceDnDLabel = new JLabel(PLACEHOLDER_STRING);
        referenceDnDLabel.setForeground(PLACEHOLDER_COLOR);
        referenceDnDLabel.setBorder(BorderFactory.createEtchedBorder());
        referenceDnDLabel.setTransferHandler(new MyTransferHandler());
        referenceDnDLabel.setPreferredSize(new Dimension(200, referenceDnDLabel
                .getPreferredSize().height));

        //「/」のラベル
        JLabel slashLabel = new JLabel("/");

        setBiologicalTableButton = new JToggleButton("Set current Genome");
        setBiologicalTableButton.setMargin(new Insets(0, 0, 0, 0));
        setBiologicalTableButton.setFocusable(false);
        setBiologicalTableButton.setIcon(UIManager.getIcon("subio.biologicalTableIcon"));
        setBiologicalTableButton.setDisabledIcon(UIManager.getIcon("subio.biologicalTableIcon"));
        setBiologicalTableButton.putClientProperty("JButton.buttonType", "textured");

        // Search Modeのラベル
        JLabel searchModeLabel = new JLabel("Search Mode:");

        ButtonGroup bg = new ButtonGroup();
        wholeRadioButton =
                new JRadioButton(SearchModeKind.WHOLE.toString());
        bg.add(wholeRadioButton);
        blocksRadioButton =
                new JRadioButton(SearchModeKind.BLOCKS.toString());
        bg.add(blocksRadioButton);

        // Distanceのラベルとテキストディフォルト(1000)
        JLabel distanceLabel = new JLabel("Distance:");
        // Both numeric fields start empty here and receive their default text further down, before
        // any listener is attached.
        distanceField = new NumericTextField(new IntegerDocument(), "", 0);
        distanceField.setPreferredSize(new Dimension(100, distanceField.getPreferredSize().height));
        distanceField.setMaximumSize(new Dimension(100, distanceField.getPreferredSize().height));

        // Fringeのラベルとテキストフィールド(デフォルト(0))
        JLabel fringeLabel = new JLabel("Fringe:");
        fringeField = new NumericTextField(new IntegerDocument(), "", 0);
        fringeField.setPreferredSize(new Dimension(100, fringeField.getPreferredSize().height));
        fringeField.setMaximumSize(new Dimension(100, fringeField.getPreferredSize().height));

        // 初期状態
        filterCheckBox.setSelected(false);
        // The initial selection is made before installListeners runs, so no item listener fires
        // for it; the distance enabling and the image refresh are therefore done by hand here and
        // at the end of this method.
        selectedFilterKind = DEFAULT_FILTER_KIND;
        filterKindComboBox.setSelectedItem(selectedFilterKind);
        if (DEFAULT_SEARCH_MODE_KIND == SearchModeKind.WHOLE) {
            wholeRadioButton.setSelected(true);
        } else {
            blocksRadioButton.setSelected(true);
        }
        distanceField.setText(String.valueOf(1000));
        // Distance is disabled whenever the kind is OVERLAPPING, here and in every other place
        // that enables the field.
        distanceField.setEnabled(!selectedFilterKind.equals(FilterKind.OVERLAPPING));
        fringeField.setText(String.valueOf(0));

        // Listenerの設定
        installListeners();

        // 各コンポーネントの配置
        layout.putConstraint(SpringLayout.NORTH, filterCheckBox, 5,
                SpringLayout.NORTH, this);
        // Each component is pinned relative to a neighbour: the combo box is indented 20 px under
        // the checkbox, and the left-hand labels share an east edge so that their controls line up
        // in one column.
        layout.putConstraint(SpringLayout.WEST, filterCheckBox, 15,
                SpringLayout.WEST, this);
        add(filterCheckBox);

        layout.putConstraint(SpringLayout.NORTH, filterKindComboBox, 10,
                SpringLayout.SOUTH, filterCheckBox);
        layout.putConstraint(SpringLayout.WEST, filterKindComboBox, 20,
                SpringLayout.WEST, filterCheckBox);
        add(filterKindComboBox);

        layout.putConstraint(SpringLayout.VERTICAL_CENTER, filterImageLabel, 0,
                SpringLayout.VERTICAL_CENTER, filterKindComboBox);
        layout.putConstraint(SpringLayout.WEST, filterImageLabel, 10,
                SpringLayout.EAST, filterKindComboBox);
        // The image label is stretched from 10 px right of the combo box to 10 px inside the
        // panel's east edge.
        layout.putConstraint(SpringLayout.EAST, filterImageLabel, -10,
                SpringLayout.EAST, this);
        add(filterImageLabel);

        layout.putConstraint(SpringLayout.NORTH, referenceLabel, 10, SpringLayout.SOUTH,
                filterKindComboBox);
        layout.putConstraint(SpringLayout.WEST, referenceLabel, 0, SpringLayout.WEST,
                filterKindComboBox);
        add(referenceLabel);

        layout.putConstraint(SpringLayout.NORTH, referenceDnDLabel, 10, SpringLayout.SOUTH,
                filterKindComboBox);
        layout.putConstraint(SpringLayout.WEST, referenceDnDLabel, 5, SpringLayout.EAST,
                referenceLabel);
        add(referenceDnDLabel);

        layout.putConstraint(SpringLayout.VERTICAL_CENTER, slashLabel, 0,
                SpringLayout.VERTICAL_CENTER, referenceDnDLabel);
        layout.putConstraint(SpringLayout.WEST, slashLabel, 0,
                SpringLayout.EAST, referenceDnDLabel);
        add(slashLabel);

        layout.putConstraint(SpringLayout.VERTICAL_CENTER, setBiologicalTableButton, 0,
                SpringLayout.VERTICAL_CENTER, slashLabel);
        layout.putConstraint(SpringLayout.WEST, setBiologicalTableButton, 0,
                SpringLayout.EAST, slashLabel);
        add(setBiologicalTableButton);

        layout.putConstraint(SpringLayout.NORTH, searchModeLabel, 10, SpringLayout.SOUTH,
                setBiologicalTableButton);
        layout.putConstraint(SpringLayout.EAST, searchModeLabel, 0, SpringLayout.EAST,
                referenceLabel);
        add(searchModeLabel);

        layout.putConstraint(SpringLayout.VERTICAL_CENTER, wholeRadioButton, 0,
                SpringLayout.VERTICAL_CENTER,
                searchModeLabel);
        layout.putConstraint(SpringLayout.WEST, wholeRadioButton, 5, SpringLayout.EAST,
                searchModeLabel);
        add(wholeRadioButton);

        layout.putConstraint(SpringLayout.VERTICAL_CENTER, blocksRadioButton, 0,
                SpringLayout.VERTICAL_CENTER, wholeRadioButton);
        layout.putConstraint(SpringLayout.WEST, blocksRadioButton, 5, SpringLayout.EAST,
                wholeRadioButton);
        add(blocksRadioButton);

        layout.putConstraint(SpringLayout.NORTH, distanceLabel, 10, SpringLayout.SOUTH,
                searchModeLabel);
        layout.putConstraint(SpringLayout.EAST, distanceLabel, 0, SpringLayout.EAST,
                searchModeLabel);
        add(distanceLabel);

        layout.putConstraint(SpringLayout.VERTICAL_CENTER, distanceField, 0,
                SpringLayout.VERTICAL_CENTER, distanceLabel);
        layout.putConstraint(SpringLayout.WEST, distanceField, 5, SpringLayout.EAST,
                distanceLabel);
        add(distanceField);

        layout.putConstraint(SpringLayout.NORTH, fringeLabel, 5, SpringLayout.SOUTH,
                distanceField);
        layout.putConstraint(SpringLayout.EAST, fringeLabel, 0, SpringLayout.EAST,
                distanceLabel);
        add(fringeLabel);

        layout.putConstraint(SpringLayout.VERTICAL_CENTER, fringeField, 0,
                SpringLayout.VERTICAL_CENTER, fringeLabel);
        layout.putConstraint(SpringLayout.WEST, fringeField, 5, SpringLayout.EAST,
                fringeLabel);
        add(fringeField);

        // This runs after fringeField already holds "0", so the first image uses the default
        // search mode, the default kind and nofringe.
        setFilterImage();
        IBiologicalTable bt = getBiologicalTable();
        // Without a selected biological table, the slash and the button are hidden, and dropping a
        // region list is the only way to set a reference.
        if (bt == null) {
            // current trackが無いなら、current trackは「/」の部分は非表示
            slashLabel.setVisible(false);
            setBiologicalTableButton.setVisible(false);
        } else {
            // current trackがある場合はcurrent trackボタンをすぐにセットする
            setBiologicalTableButton.setText(bt.getName());
            // doClick selects the toggle and fires its action listener, which loads the current
            // table into genomeTable. It must run before setComponentsEnabled below disables the
            // button, because a disabled button ignores doClick. The validateStatus call it
            // triggers keeps valid true, since the filter box is still unchecked.
            setBiologicalTableButton.doClick();
        }

        // The filter box starts unchecked, so every dependent control starts disabled.
        setComponentsEnabled(filterCheckBox.isSelected());
    }

    /**
     * Returns the manager's selected element, or null when the platform singleton, its manager or
     * a selection is missing.
     */
    private IBiologicalTable getBiologicalTable() {
        SubioPlatform platform = SubioPlatform.getInstance();
        if (platform == null) {
            return null;
        }
        IBiologicalTableManager manager = platform.getBiologicalTableManager();
        if (manager != null && manager.getSelectedElement() != null) {
            return manager.getSelectedElement();
        }
        return null;
    }

    private void installListeners() {
        // 選択チェック
        filterCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Toggling the filter changes whether a reference is required, so validity is
                // rechecked here.
                setComponentsEnabled(filterCheckBox.isSelected());
                validateStatus();
            }
        });

        // combo box
        filterKindComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Combo boxes also fire DESELECTED for the old item; handling only SELECTED
                // rebuilds the image once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    LOGGER.fine("in");
                    selectedFilterKind = (FilterKind) (filterKindComboBox.getSelectedItem());
                    setFilterImage();
                    distanceField.setEnabled(
                            !selectedFilterKind.equals(FilterKind.OVERLAPPING));
                }
            }
        });

        setBiologicalTableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                LOGGER.fine("in");
                // Clicking the unselected button selects it, resets the drop label to its
                // placeholder, and makes the current table replace any dropped region. Clicking it
                // while selected would deselect it, so the else branch forces it back on; the
                // button is turned off only by a successful drop.
                if (setBiologicalTableButton.isSelected()) {
                    referenceDnDLabel.setText(PLACEHOLDER_STRING);
                    referenceDnDLabel.setForeground(PLACEHOLDER_COLOR);
                    referenceDnDLabel.setIcon(null);
                    // If no table is selected any more, genomeTable becomes null and
                    // validateStatus marks the panel invalid while filtering is on.
                    genomeTable = (IGenomeTable) getBiologicalTable();
                    validateStatus();
                } else {
                    setBiologicalTableButton.setSelected(true);
                }
            }
        });

        // Registered on both buttons of the group, so any change of search mode rebuilds the
        // preview image.
        ItemListener searchModeListner = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setFilterImage();
            }
        };
        wholeRadioButton.addItemListener(searchModeListner);
        blocksRadioButton.addItemListener(searchModeListner);

        // The focus listeners receive the same defaults that initialize writes, 1000 for distance
        // and 0 for fringe.
        distanceField.addFocusListener(new DefaultSetTextFieldFocusListener(
                String.valueOf(1000)));
        fringeField.addFocusListener(new DefaultSetTextFieldFocusListener(
                String.valueOf(0)));
        // The image is refreshed only when the text parses, because setFilterImage would reset an
        // unparsable field such as "-" to "0" while the user is still typing. For example, typing
        // "-5" refreshes only after the 5 is entered and then shows the negativefringe image.
        fringeField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                try {
                    Integer.parseInt(fringeField.getText());
                    setFilterImage();
                } catch (NumberFormatException ex1) {
                    // nothing to do
                }
            }
        });
    }

    /**
     * Enables or disables every option control together. When enabling, distance is then turned
     * back off for OVERLAPPING, which the blanket enable would otherwise undo.
     */
    private void setComponentsEnabled(boolean enabled) {
        JComponent[] components = new JComponent[] {referenceDnDLabel,
                wholeRadioButton, blocksRadioButton, filterKindComboBox,
                distanceField, fringeField, setBiologicalTableButton };
        for (JComponent comp : components) {
            comp.setEnabled(enabled);
        }
        if (enabled) {
            distanceField.setEnabled(!selectedFilterKind.equals(FilterKind.OVERLAPPING));
        }
    }

    boolean isUseReferenceTrack() {
        return filterCheckBox.isSelected();
    }

    FilterKind getFilterKind() {
        return (FilterKind) filterKindComboBox.getSelectedItem();
    }

    IGenomeTable getReferenceTrack() {
        return genomeTable;
    }

    /**
     * Anything other than whole counts as BLOCKS; initialize selects one button of the group, and
     * a ButtonGroup cannot return to having none selected through clicks.
     */
    SearchModeKind getSearchModeKind() {
        if (wholeRadioButton.isSelected()) {
            return SearchModeKind.WHOLE;
        } else {
            return SearchModeKind.BLOCKS;
        }
    }

    /**
     * Read by the descriptor when the page is left; the field text goes through
     * ImportSampleUtilities.parseInt.
     */
    int getDistance() {
        return parseInt(distanceField.getText());
    }

    int getFringe() {
        return parseInt(fringeField.getText());
    }

    /**
     * Loads icons/SeqFilter_<mode>_<kind>_<fringe>.png from the class loader and shows it beside
     * the combo box. For example, blocks selected with UPSTREAM and a fringe of 5 gives
     * icons/SeqFilter_blocks_upstream_positivefringe.png, while whole with OVERLAPPING and a
     * fringe of 0 gives icons/SeqFilter_whole_overlapping_nofringe.png.
     */
    private void setFilterImage() {
        ClassLoader classLoader = getClass().getClassLoader();
        // fringe
        String fringeSuffix;
        try {
            int fringe = Integer.valueOf(fringeField.getText());
            if (fringe < 0) {
                fringeSuffix = "negativefringe";
            } else if (0 < fringe) {
                fringeSuffix = "positivefringe";
            } else {
                fringeSuffix = "nofringe";
            }
        } catch (NumberFormatException ex) {
            LOGGER.fine("ex");
            fringeField.setText("0");
            fringeSuffix = "nofringe";
        }
        // whole or blocks
        String searchModeStr = "whole";
        if (blocksRadioButton.isSelected()) {
            searchModeStr = "blocks";
        }
        // filter kind
        String fileterKindStr = "";
        switch (selectedFilterKind) {
        case UPSTREAM:
            fileterKindStr = "upstream";
            break;
        case DOWNSTREAM:
            fileterKindStr = "downstream";
            break;
        case OVERLAPPING:
            fileterKindStr = "overlapping";
            break;
        // A kind without its own branch leaves the current image unchanged.
        default:
            LOGGER.finer("default");
            return;
        }
        String imagePath = String.format("icons/SeqFilter_%s_%s_%s.png",
                searchModeStr, fileterKindStr, fringeSuffix);
        LOGGER.finer("imagePath=" + imagePath);
        filterImageLabel.setIcon(new ImageIcon(classLoader.getResource(imagePath)));
        filterImageLabel.revalidate();
    }

    void addValidationListener(ValidationListener l) {
        listeners.add(l);
    }

    void removeValidationListener(ValidationListener l) {
        listeners.remove(l);
    }

    /**
     * The panel is valid unless filtering is on and no reference track has been set. For example,
     * checking the filter box while genomeTable is null sets valid to false, and every listener
     * receives a ValidationResult carrying false.
     */
    private void validateStatus() {
        boolean oldVal = valid;
        if (isUseReferenceTrack()) {
            // チェックを入れたか入れていないか
            if (genomeTable == null) {
                valid = false;
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }
        if (oldVal != valid) {
            for (ValidationListener l : listeners) {
                l.validationChanged(new ValidationResult(ImportOption2Panel.this, valid));
            }
        }
    }


    /**
     * Accepts a single dragged tree path whose last node is a region or valued-region list, and
     * stores that region as the reference track.
     */
    private class MyTransferHandler extends TransferHandler {
        @Override
        public boolean canImport(TransferSupport support) {
            // Only real drops are accepted, not paste operations.
            if (!support.isDrop()) {
                return false;
            }
            try {
                TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(
                        DnDUtils.TREE_PATH_ARRAY_FLAVOR);
                // Multi-selection drags are refused. A last node that is not a RegionItemTreeNode
                // passes this check, and importData then returns false for it.
                if (paths.length == 1) {
                    TreePath path = paths[0];
                    Object pathComponent = path.getLastPathComponent();
                    if (pathComponent instanceof RegionItemTreeNode) {
                        RegionItemTreeNode node = (RegionItemTreeNode) pathComponent;
                        if (support.getComponent() == referenceDnDLabel) {
                            if (node.getKind() != RegionItemTreeNode.Kind.REGION
                                    && node.getKind() != RegionItemTreeNode.Kind.VALUED_REGION) {
                                return false;
                            }
                        }
                    }
                } else {
                    return false;
                }
            } catch (UnsupportedFlavorException e) {
                LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
                return false;
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "IOException", e);
                return false;
            }
            // Shows the drag ghost and forces the COPY action before accepting.
            DnDUtils.showGhost(support);
            support.setDropAction(TransferHandler.COPY);
            return true;
        }

        @Override
        public boolean importData(TransferSupport support) {
            // Checked again because importData can be reached without a preceding canImport call.
            if (!canImport(support)) {
                return false;
            }
            Transferable transferable = support.getTransferable();
            try {
                TreePath[] paths = (TreePath[]) transferable.getTransferData(
                        DnDUtils.TREE_PATH_ARRAY_FLAVOR);
                if (paths.length == 1) {
                    TreePath path = paths[0];
                    Object pathComponent = path.getLastPathComponent();
                    if (pathComponent instanceof RegionItemTreeNode) {
                        RegionItemTreeNode node =
                                (RegionItemTreeNode) path.getLastPathComponent();
                        Icon icon;
                        if (node.getKind() == RegionItemTreeNode.Kind.REGION) {
                            icon = UIManager.getIcon("subio.regionIcon");
                        } else if (node.getKind() == RegionItemTreeNode.Kind.VALUED_REGION) {
                            icon = UIManager.getIcon("subio.valuedRegionIcon");
                        } else {
                            return false;
                        }
                        // The tree node carries only an ID; the region itself is looked up in the
                        // platform's region tree.
                        IRegion region = SubioPlatform.getInstance().getRegionManager()
                                .getRegionTree().getRegion(node.getID());
                        referenceDnDLabel.setIcon(icon);
                        referenceDnDLabel.setText(region.getName());
                        referenceDnDLabel.setForeground(Color.BLACK);
                        // Deselecting the toggle lets a later click on it reload the current
                        // table, while the dropped region becomes the reference for now.
                        setBiologicalTableButton.setSelected(false);
                        genomeTable = region;
                        validateStatus();
                        return true;
                    }
                }
            } catch (UnsupportedFlavorException e) {
                LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "IOException", e);
            }
            return false;
        }
    }

    /**
     * 自身をテストするためにmainメソッドを用意しておく。
     */
    public static void main(final String[] args) {
        // Standalone preview. It switches to the system look and feel and replaces every font
        // default with the Menu.font family at that entry's own style and size. It then installs
        // the application defaults and shows the panel in a 400 by 300 frame.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                UIManager.getInstalledLookAndFeels();
                try {
                    UIManager.setLookAndFeel(UIManager
                            .getSystemLookAndFeelClassName());
                    System.out.println(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Font font = UIManager.getFont("Menu.font");
                Enumeration<Object> e = UIManager.getDefaults().keys();
                while (e.hasMoreElements()) {
                    Object el = e.nextElement();
                    Object el2 = UIManager.get(el);
                    if (el2 instanceof Font) {
                        Font f = (Font) el2;
                        UIManager.put(el, new Font(font.getName(), f.getStyle(),
                                f.getSize()));
                    }

                }

                ComponentUtilities.initLookAndFeels();
                ComponentUtilities.installDefaults();
                FrameworkComponentUtilities.installDefaults();
                JFrame frame = new JFrame();
                frame.getContentPane().add(new ImportOption2Panel());
                frame.setSize(400, 300);
                frame.setVisible(true);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            }
        });
    }
}
