/*
 * Lets the user edit the list of web search entries, each a name and a URL template, that the
 * given manager loads from and saves to its search file. The list model holds the entry objects
 * themselves. The Name and URL fields write into the selected entry as the user types, and each
 * change of selection refills the fields through updateView. OK checks that every entry has a name
 * and a URL, saves the whole list to the manager's search file and hides the window, while Cancel
 * only hides it. Import appends entries read from a CSV file, and Export writes the current list
 * to another file after the same checks.
 */
package jp.elvera.ui.analysis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.ui.analysis.annotations.AnnotationsWebSearchManager;
import jp.elvera.ui.component.IconFrame;

public class WebSearchEditWindow extends IconFrame {
    private static final Logger LOGGER = Logger.getLogger(WebSearchEditWindow.class.getName());

    private final String FRAME_TITLE = "Edit web search";

    /**
     * Reads and writes the entry lists, names the default search file and supplies the column
     * names offered in the Insert combo.
     */
    private final IWebSearchManager manager;

    /**
     * Public so that code opening this window, such as the web search menu, can set its preferred
     * size before pack.
     */
    public final int DEFAULT_WIDTH = 500;
    public final int DEFAULT_HEIGHT = 400;

    /**
     * One size shared by the Name, URL and Column labels, so the three fields below them start at
     * the same x position.
     */
    private final Dimension LABEL_SIZE = new Dimension(60, 25);

    private JButton addButton;
    private JButton deleteButton;
    private JButton importButton;
    private JButton exportButton;
    private JTextField nameField;
    private JTextField urlField;
    private JComboBox<String> insertCombo;
    private JButton insertButton;
    private JButton okButton;
    private JButton cancelButton;
    private JList<WebSearchProperty> searchList;
    /**
     * Holds the entry objects, which are edited in place. Its order is the order that OK and
     * Export write.
     */
    private DefaultListModel<WebSearchProperty> listModel;

    /**
     * Constructor.
     */
    public WebSearchEditWindow(IWebSearchManager manager) {
        this.manager = manager;
        // initialize must run first, because updateView reads the fields and the Insert button
        // that it creates.
        initialize();
        // Needed when the list is empty: then no row is selected in initialize, so this call
        // clears both fields and leaves them and the Insert button disabled.
        updateView();
    }

    /**
     * Initialize.
     */
    private void initialize() {
        setTitle(FRAME_TITLE);
        // The frame stays above other windows. Each dialog opened from here first turns this off
        // and turns it back on afterwards, so the frame does not cover the dialog.
        setAlwaysOnTop(true);

        // Layout
        Container container = this.getContentPane();
        ((JComponent) container).setBorder(new EmptyBorder(2, 2, 2, 2));
        container.setLayout(new BorderLayout());

        // Main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        container.add(mainPanel);

        // List panel
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
        listPanel.setBorder(new EmptyBorder(4, 5, 5, 5));
        listPanel.setPreferredSize(new Dimension(150, 300));
        mainPanel.add(listPanel);

        // Scroll pane
        JScrollPane scrollPane = new JScrollPane();
        listModel = new DefaultListModel<>();
        // Loads the entries from the manager's own search file. Import later appends to this same
        // model.
        List<WebSearchProperty> propertyList = manager.getSearchList(manager.getSearchFile());
        propertyList.forEach(listModel::addElement);
        searchList = DnDUtils.draggableList(new JList<>(listModel));
        searchList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change refills the fields. This listener is registered before the fields
        // exist, which works only because the first selection change comes at the end of
        // initialize.
        searchList.addListSelectionListener(e -> updateView());
        searchList.setCellRenderer((list, value, index, isSelected, cellHasFocus) -> {
            String searchName = value.getName();
            // An entry whose name has been cleared is listed as "(no name)". OK and Export still
            // refuse it.
            if (searchName.equals("")) {
                searchName = "(no name)";
            }
            JLabel label = new JLabel(searchName);
            // Opaque, so the background set below is painted; a JLabel is transparent by default.
            label.setOpaque(true);
            if (isSelected) {
                label.setForeground(list.getSelectionForeground());
                label.setBackground(list.getSelectionBackground());
            } else {
                label.setForeground(list.getForeground());
                label.setBackground(list.getBackground());
            }
            return label;
        });
        scrollPane.setViewportView(searchList);
        listPanel.add(scrollPane);

        // Side panel
        JPanel sideButtonPanel = new JPanel();
        sideButtonPanel.setLayout(new BoxLayout(sideButtonPanel, BoxLayout.Y_AXIS));

        // 　追加ボタン
        addButton = new JButton("Add");
        addButton.addActionListener(evt -> addElement());
        // Unbounded width combined with the Add button's height makes BoxLayout stretch every side
        // button to the column width at one common height.
        addButton.setMaximumSize(new Dimension(Short.MAX_VALUE, addButton.getPreferredSize().height));
        sideButtonPanel.add(addButton);

        // 削除ボタン
        deleteButton = new JButton("Delete");
        deleteButton.addActionListener(evt -> removeElement());
        deleteButton.setMaximumSize(new Dimension(Short.MAX_VALUE, addButton.getPreferredSize().height));
        sideButtonPanel.add(deleteButton);

        sideButtonPanel.add(Box.createRigidArea(new Dimension(10, 20)));

        // インポートボタン
        importButton = new JButton("Import");
        importButton.addActionListener(evt -> {
            // chooseOpenFile returns null on cancel. Imported entries are only added to the model,
            // so they reach the search file only when OK is pressed.
            File selectedFile = chooseOpenFile(WebSearchEditWindow.this, null);
            // キャンセルされなかったとき
            if (selectedFile != null) {
                int imported = importList(selectedFile);
                // Turned off again for the message, because chooseOpenFile restored it to true in
                // its finally block.
                setAlwaysOnTop(false);
                JOptionPane.showMessageDialog(WebSearchEditWindow.this, imported + " items imported.");
                setAlwaysOnTop(true);
            }
        });
        importButton.setMaximumSize(new Dimension(Short.MAX_VALUE, addButton.getPreferredSize().height));
        sideButtonPanel.add(importButton);

        // エクスポートボタン
        exportButton = new JButton("Export");
        exportButton.addActionListener(evt -> {
            // Export writes the current list only to the chosen file; the manager's own search
            // file is left unchanged.
            File selectedFile = chooseSaveFile(WebSearchEditWindow.this, null);
            // キャンセルされなかったとき
            if (selectedFile != null) {
                try {
                    int exported = exportList(selectedFile);
                    setAlwaysOnTop(false);
                    JOptionPane.showMessageDialog(WebSearchEditWindow.this, exported + " items exported.");
                } catch (IOException e) {
                    updateView();
                    setAlwaysOnTop(false);
                    LOGGER.log(Level.WARNING, "Failed to save file: " + selectedFile.getPath(), e);
                    JOptionPane.showMessageDialog(WebSearchEditWindow.this,
                            "The list could not be saved as \"" + selectedFile.getName() + "\".", "Error", JOptionPane.WARNING_MESSAGE);
                } catch (DataFormatException e) {
                    // exportList has already selected the first incomplete row and moved focus to
                    // its missing field. This refreshes the fields so they show that row.
                    updateView();
                    setAlwaysOnTop(false);
                    JOptionPane.showMessageDialog(null, "Please fill out [Name] and [URL] field");
                } finally {
                    // Runs on success and on both errors, restoring the always-on-top state that
                    // was dropped before each message.
                    setAlwaysOnTop(true);
                }
            }
        });
        exportButton.setMaximumSize(new Dimension(Short.MAX_VALUE, addButton.getPreferredSize().height));
        sideButtonPanel.add(exportButton);

        // Caps the button column at its preferred width, so the list panel gives all extra width
        // to the scroll pane.
        sideButtonPanel.setMaximumSize(new Dimension(sideButtonPanel.getPreferredSize().width, Short.MAX_VALUE));
        listPanel.add(sideButtonPanel);

        // Name panel
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
        namePanel.setBorder(new EmptyBorder(4, 0, 0, 0));
        mainPanel.add(namePanel);

        // Name label
        JLabel nameLabel = new JLabel("Name ", SwingConstants.RIGHT);
        nameLabel.setPreferredSize(LABEL_SIZE);
        namePanel.add(nameLabel);

        // Name field
        nameField = new JTextField();
        nameField.setHorizontalAlignment(JTextField.LEFT);
        namePanel.add(nameField);
        // Each insert or remove copies the whole field text into the selected entry. changedUpdate
        // stays empty because it reports attribute changes, not text edits.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateName();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateName();
            }
        });

        // URL panel
        JPanel urlPanel = new JPanel();
        urlPanel.setLayout(new BoxLayout(urlPanel, BoxLayout.X_AXIS));
        urlPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
        mainPanel.add(urlPanel);

        // URL label
        JLabel urlLabel = new JLabel("URL ", SwingConstants.RIGHT);
        urlLabel.setMinimumSize(LABEL_SIZE);
        urlLabel.setPreferredSize(LABEL_SIZE);
        urlPanel.add(urlLabel);

        // URL field
        urlField = new JTextField();
        urlField.setHorizontalAlignment(JTextField.LEFT);
        urlPanel.add(urlField);
        // Works like the name listener but goes through updateURL, which does not repaint the list
        // because the list does not show URLs.
        urlField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateURL();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateURL();
            }
        });

        // Insert panel
        JPanel insertPanel = new JPanel();
        insertPanel.setLayout(new BoxLayout(insertPanel, BoxLayout.X_AXIS));
        insertPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
        mainPanel.add(insertPanel);

        // Insert label
        JLabel columnLabel = new JLabel("Column ", SwingConstants.RIGHT);
        columnLabel.setPreferredSize(LABEL_SIZE);
        insertPanel.add(columnLabel);

        // Insert combo
        List<String> columnNameList = manager.getColumnNameList();
        // Choices are the manager's column names, read once when the window is built.
        insertCombo = new JComboBox<>(columnNameList.toArray(new String[columnNameList.size()]));
        insertPanel.add(insertCombo);
        // Neither the combo nor the Insert button takes keyboard focus when clicked, so focus
        // stays in the URL field while a column is inserted.
        insertCombo.setFocusable(false);

        // Insert button
        insertButton = new JButton("Insert");
        insertButton.setFocusable(false);
        insertButton.addActionListener(evt -> insertField());
        insertPanel.add(insertButton);

        // Button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        // The leading glue pushes OK and Cancel to the right edge.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
        mainPanel.add(buttonPanel);

        // OK button
        okButton = new JButton("OK");
        okButton.addActionListener(evt -> {
            try {
                // saveList checks every entry before writing anything, so the window is hidden
                // only after a successful save. On either error it stays open.
                saveList();
                setVisible(false);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to save file list", e);
                updateView();
                setAlwaysOnTop(false);
                JOptionPane.showMessageDialog(WebSearchEditWindow.this, "The settings could not be saved.", "Error", JOptionPane.WARNING_MESSAGE);
            } catch (DataFormatException e) {
                updateView();
                setAlwaysOnTop(false);
                JOptionPane.showMessageDialog(null, "Please fill out [Name] and [URL] field");
            } finally {
                setAlwaysOnTop(true);
            }
        });
        buttonPanel.add(okButton);

        // Cancel button
        cancelButton = new JButton("Cancel");
        // Hides the window without saving anything to the search file.
        cancelButton.addActionListener(evt -> setVisible(false));
        buttonPanel.add(cancelButton);

        // Select first row
        if (listModel.getSize() > 0) {
            // Selecting the first row fires the selection listener, which fills the fields through
            // updateView. This line must stay after every field and button above is created.
            searchList.setSelectedIndex(0);
        }
    }

    /**
     * エクスポート
     *
     * @param file エクスポートファイル
     * @throws IOException          エクスポート中に例外が発生したとき
     * @throws DataFormatException テーブル情報にデータの抜けがあったとき
     * @return エクスポートした件数
     */
    private int exportList(File file) throws DataFormatException, IOException {
        List<WebSearchProperty> list = new ArrayList<>();
        // Walks the rows in order and stops at the first one with an empty name, or else an empty
        // URL: it selects that row, focuses the missing field and throws, so nothing is written.
        // Example: rows A (URL set) and B (URL empty) end with row 1 selected, focus in URL and no
        // file written.
        for (int index = 0; index < listModel.size(); index++) {
            WebSearchProperty property = listModel.get(index);
            if (property.getName().isEmpty()) {
                searchList.setSelectedIndex(index);
                nameField.requestFocusInWindow();
                throw new DataFormatException();
            } else if (property.getURL().isEmpty()) {
                searchList.setSelectedIndex(index);
                urlField.requestFocusInWindow();
                throw new DataFormatException();
            }
            list.add(property);
        }
        manager.saveSearchList(file, list);
        // The returned row count is the number the Export button reports.
        return list.size();
    }

    /**
     * インポート
     *
     * @param file インポートファイル
     * @return インポートした数
     */
    private int importList(File file) {
        // Returns the number of entries read. All of them are appended after the existing rows
        // without checking for duplicates; for example, three imported into a list of two give
        // five rows.
        List<WebSearchProperty> list = manager.getSearchList(file);
        list.forEach(listModel::addElement);
        return list.size();
    }

    private File chooseSaveFile(Component target, File directory) {
        try {
            // Offers only .csv files and suggests web_search.csv as the name. Returns null unless
            // the user approves, and the finally block restores always-on-top even if the chooser
            // throws.
            setAlwaysOnTop(false);

            AdvancedFileChooser fileChooser = new AdvancedFileChooser();
            if (directory != null) {
                fileChooser.setCurrentDirectory(directory);
            }
            fileChooser.setAcceptAllFileFilterUsed(false);
            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "CSV File(*.csv)", "csv");
            fileChooser.addChoosableFileFilter(filter);
            fileChooser.setExtensionFilterRequiredOnSaving(filter);
            fileChooser.setSelectedFile(new File("web_search.csv"));

            File selectedFile = null;
            if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                selectedFile = fileChooser.getSelectedFile();
            }
            return selectedFile;
        } finally {
            setAlwaysOnTop(true);
        }
    }

    private File chooseOpenFile(Component target, File directory) {
        try {
            // Same as chooseSaveFile but for opening: only .csv files are offered, and the frame
            // is not kept on top while the chooser is shown.
            setAlwaysOnTop(false);

            AdvancedFileChooser fileChooser = new AdvancedFileChooser();
            if (directory != null) {
                fileChooser.setCurrentDirectory(directory);
            }
            fileChooser.setAcceptAllFileFilterUsed(false);
            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "CSV File(*.csv)", "csv");
            fileChooser.addChoosableFileFilter(filter);

            // Null when the dialog is not approved; otherwise the file the chooser returned.
            File selectedFile = null;
            if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return selectedFile;
            }

            selectedFile = fileChooser.getSelectedFile();
            if (!selectedFile.exists()) {

                return selectedFile;
            }

            return selectedFile;
        } finally {
            setAlwaysOnTop(true);
        }
    }

    /**
     * Insert field selected in combo box in URL field.
     * Insert position is caret position in URL field.
     * If field has text selection, selected text is remove.
     */
    private void insertField() {
        // Replaces the selected text with "[column]", or inserts it at the caret when nothing is
        // selected, and leaves the caret before the token. Example: URL "q=xyz" with "xyz"
        // selected (2 to 5) and column ID gives "q=[ID]" with the caret at 2.
        int start = urlField.getSelectionStart();
        int end = urlField.getSelectionEnd();
        String text = urlField.getText();
        if (start < end) {
            text = text.substring(0, start) + text.substring(end);
        }
        StringBuilder buffer = new StringBuilder(text);

        buffer.insert(start, "[" + insertCombo.getSelectedItem() + "]");
        urlField.setText(buffer.toString());
        urlField.setCaretPosition(start);

        updateURL();
    }

    /**
     * Update name to entity.
     */
    private void updateName() {
        // Writes to whichever row is selected. With no selection the text is dropped, but
        // updateView makes the field read-only in that case.
        int index = searchList.getSelectedIndex();
        if (index >= 0) {
            WebSearchProperty property = listModel.get(index);
            property.setName(nameField.getText());

            // The entry changed in place without a model event, so the list is repainted to show
            // the new name at once.
            searchList.repaint();
        }
    }

    /**
     * Update url to entity.
     */
    private void updateURL() {
        // Same as updateName, without a repaint.
        int index = searchList.getSelectedIndex();
        if (index >= 0) {
            WebSearchProperty property = listModel.get(index);
            property.setURL(urlField.getText());
        }
    }

    /**
     * 一つ下に移動
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private void moveDown() {
        int index = searchList.getSelectedIndex();
        if (index >= 0 && index + 1 < listModel.size()) {
            WebSearchProperty selected = listModel.get(index);

            // 一つ下に移動
            listModel.remove(index);
            listModel.add(index + 1, selected);
            searchList.setSelectedIndex(index + 1);
        }
    }

    /**
     * 一つ上に移動
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private void moveUp() {
        int index = searchList.getSelectedIndex();
        if (index - 1 >= 0) {
            WebSearchProperty selected = listModel.get(index);

            // 一つ上に移動
            listModel.remove(index);
            listModel.add(index - 1, selected);
            searchList.setSelectedIndex(index - 1);
        }
    }

    /**
     * 要素を削除
     */
    private void removeElement() {
        // Removes the selected row and then selects the last remaining row, not the neighbour of
        // the removed one. Example: removing A from [A, B, C] selects C.
        int index = searchList.getSelectedIndex();
        if (index >= 0) {
            listModel.remove(index);

            searchList.setSelectedIndex(listModel.size() - 1);
            updateView();
        }
    }

    /**
     * 要素を追加
     */
    private void addElement() {
        // The default name uses the row count plus one, so three rows give Search(4). The new
        // entry has an empty URL, goes right after the selected row (or at the top when nothing is
        // selected) and becomes the selection.
        int newIndex = listModel.size() + 1;
        String newName = String.format("Search(%d)", newIndex);
        int insertPos = searchList.getSelectedIndex() + 1;
        listModel.add(insertPos, new WebSearchProperty(newName, ""));
        searchList.setSelectedIndex(insertPos);
        nameField.requestFocusInWindow();

        updateView();
    }

    /**
     * 選択中の要素に従ってViewを更新
     */
    private void updateView() {
        // Copies the selected entry into the fields and enables editing, or clears and disables
        // them when nothing is selected. Setting the text fires the document listeners, which
        // write the same text back into the selected entry. Caret 0 shows the start of long
        // values.
        String name = "";
        String url = "";
        boolean editable = false;
        int index = searchList.getSelectedIndex();
        if (index >= 0) {
            WebSearchProperty selected = listModel.get(index);
            name = selected.getName();
            url = selected.getURL();
            editable = true;
        }

        // 名称
        nameField.setText(name);
        nameField.setCaretPosition(0);
        nameField.setEditable(editable);
        // リンク
        urlField.setText(url);
        urlField.setCaretPosition(0);
        urlField.setEditable(editable);

        insertButton.setEnabled(editable);
    }

    /**
     * リストをファイルに保存
     *
     */
    private void saveList() throws DataFormatException, IOException {
        // Applies the same row-by-row checks as exportList before anything is written, then saves
        // to the manager's own search file, which the web search menu reads when it is built.
        List<WebSearchProperty> list = new ArrayList<>();
        for (int i = 0; i < listModel.size(); i++) {
            WebSearchProperty property = listModel.get(i);
            if (property.getName().isEmpty()) {
                searchList.setSelectedIndex(i);
                nameField.requestFocusInWindow();
                throw new DataFormatException();
            } else if (property.getURL().isEmpty()) {
                searchList.setSelectedIndex(i);
                urlField.requestFocusInWindow();
                throw new DataFormatException();
            }
            list.add(property);
        }
        manager.saveSearchList(manager.getSearchFile(), list);
    }

    public void main() {
        IWebSearchManager manager = new AnnotationsWebSearchManager("PL4");
        WebSearchEditWindow frame = new WebSearchEditWindow(manager);
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.setPreferredSize(new Dimension(frame.DEFAULT_WIDTH, frame.DEFAULT_HEIGHT));
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
