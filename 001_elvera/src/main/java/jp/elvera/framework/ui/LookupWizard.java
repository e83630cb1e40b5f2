/*
 * Runs a modal three-step dialog that reads a tab-delimited or .soft sample file, lets the user
 * pick a key column on the second page and import options on the third, then hands the work to a
 * LookupWorker. The Next button drives everything: each press reads the current page's input,
 * pushes the loaded rows and headers to the following page, and advances the CardLayout while
 * cardNo tracks the visible card. The fields data and headers are shared state filled by the
 * loaders and read later by collectValuesFromFile and collectValuesFromData, so those need a file
 * to have been loaded first.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.io.IOUtils;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class LookupWizard extends JDialog implements ActionListener {

	static final Logger LOGGER = Logger.getLogger(LookupWizard.class.getName());
	
	private static final String TITLE = "Lookup";
	
    private final Dimension BUTTON_SIZE = new Dimension(100, 25);

	private JButton backButton;
	private JButton nextButton;
	private JButton cancelButton;

    private CardLayout cardLayout;
    private JPanel cardPanel;
    
    /**
     * Index of the visible card, kept in step with the CardLayout by hand: every next/previous
     * call on the layout is paired with an increment or decrement here, and the value is compared
     * against the page constants below.
     */
    private int cardNo = 0;

    private static final String BACK_BUTTON_TEXT = "< Back";
    private static final String NEXT_BUTTON_TEXT = "Next >";
    private static final String FINISH_BUTTON_TEXT = "Finish";

    /**
     * Card indices in the order the pages are added to cardPanel in initialize; changing that
     * order means changing these.
     */
    private static final int IMPORT_PAGE = 0;
    private static final int COLUMN_PAGE = 1;
    private static final int OPTIONS_PAGE = 2;
    
    /**
     * Upper bound on lines read by loadTabDelimitedFile: a 5000-line file yields 1000 rows in
     * data, while collectValuesFromFile still reads every line.
     */
    private final int DISPLAY_THRESHOLD = 1000;
    
    /**
     * headers only supplies a column count, since its entries are never filled; data holds the
     * loaded rows, and for .soft files row 0 is the generated header row.
     */
    private String[] headers;
    private String[][] data;
    
   	LookupPage0 lookupPage0;
    LookupPage1 lookupPage1;
    LookupPage2 lookupPage2;
	
    /**
     * Supplies the table model whose column names are compared with the import file's columns
     * before the options page.
     */
    final Lookupable lookupable;
    
	public LookupWizard(Window parent, Lookupable lookupable) {
		super(parent);
		this.lookupable = lookupable;
		initialize();
	}
	
	/**
	 * Builds the three cards and a button bar; Back and Next start disabled, so a page must call
	 * setNextButtonEnabled before the user can advance.
	 */
	private void initialize() {
		setTitle(TITLE);
		setModal(true);
		
		setLayout(new BorderLayout());
		
        cardPanel = new JPanel();
        add(cardPanel, BorderLayout.CENTER);

        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        lookupPage0 = new LookupPage0(this);
        lookupPage1 = new LookupPage1(this);
        lookupPage2 = new LookupPage2(this);

        // The strings are CardLayout names, but navigation only uses next and previous, so the
        // order of these adds alone defines the page order.
        cardPanel.add(lookupPage0, "Import a tab-delimited text file.");
        cardPanel.add(lookupPage1, "Select Key Columns");
        cardPanel.add(lookupPage2, "Import Options");

        // Wizard Button panel
        JPanel panel = new JPanel();
        add(panel, BorderLayout.SOUTH);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBackground(Color.lightGray);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Glue before the buttons pushes them to the right edge of the bar.
        panel.add(Box.createGlue());
        backButton = new JButton(BACK_BUTTON_TEXT);
        panel.add(backButton);
        backButton.addActionListener(this);
        backButton.setActionCommand("Prev");
        backButton.setPreferredSize(BUTTON_SIZE);
        backButton.setEnabled(false);

        panel.add(Box.createRigidArea(new Dimension(5, 1)));
        nextButton = new JButton(NEXT_BUTTON_TEXT);
        panel.add(nextButton);
        nextButton.addActionListener(this);
        nextButton.setActionCommand("Next");
        nextButton.setPreferredSize(BUTTON_SIZE);
        // Stays disabled until a page enables it through setNextButtonEnabled.
        nextButton.setEnabled(false);

        panel.add(Box.createRigidArea(new Dimension(5, 1)));
        cancelButton = new JButton("Cancel");
        panel.add(cancelButton);
        cancelButton.setActionCommand("Cancel");
        cancelButton.setPreferredSize(BUTTON_SIZE);
        cancelButton.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
        // Back steps the layout and cardNo together; Next is re-enabled and relabelled because
        // leaving the last card must undo the Finish label.
        if (e.getSource() == backButton) {
            cardLayout.previous(cardPanel);
            cardNo--;

            if (cardNo == 0) {
                setBackButtonEnabled(false);
            }
            nextButton.setText(NEXT_BUTTON_TEXT);
            setNextButtonEnabled(true);
        } else if (e.getSource() == nextButton) {
			// Import page: load the file into data and headers, then feed both following pages
			// before advancing.
			if (cardNo == IMPORT_PAGE) {
				final File importFile = lookupPage0.getImportFile();
				
				if (importFile == null) {
					lookupPage0.setErrorMessage("File is empty.");
					return;
				}
				
				if (!importFile.exists()) {
					lookupPage0.setErrorMessage("The input file does not exist. Please confirm the file.");
					return;
				}
				// loadSoftFile shows its own errors and leaves data as it was on failure, so
				// clearing data first lets a failed load be told apart from an earlier success.
				if (isSoftFile(importFile)) {
					data = null;
					loadSoftFile(importFile);
					if (data == null) {
						return;
					}
				} else {
					try {
						loadTabDelimitedFile(importFile);
					} catch (IOException e2) {		
						LOGGER.log(Level.WARNING, "The application cannot read this file.", e2);
						lookupPage0.setErrorMessage("The application cannot read " + importFile.getName());
						return;
					}
				}
				lookupPage1.setImportFileData(data, headers);
				
				final DefaultTableModel model = lookupable.getExcerptedTableModel();
				// Column names of the target table; the options page uses them to detect headers
				// present in both tables.
				final Set columnsSet = new HashSet();
				for (int i = 0, n = model.getColumnCount(); i < n; i++) {
					columnsSet.add(model.getColumnName(i));
				}
				lookupPage1.setLookupableData(model);
				lookupPage2.setLookupbleHeadersSet(columnsSet);
				
			} else if (cardNo == COLUMN_PAGE) {
				// Column page: the chosen key column and header row tell the options page which
				// rows of data hold values.
				final int selectedColumn = lookupPage1.getSelectedColumnIndexOfImportFile();
				final int headerRowIndex = lookupPage1.getHeaderRowIndex();
				lookupPage2.setImportFileData(data, headerRowIndex, selectedColumn);
			} else if (cardNo == OPTIONS_PAGE) {
				// Replacing is the default when no column names clash; only a clash asks the user.
				Lookupable.OverwriteOption option = Lookupable.OverwriteOption.REPLACE_ENTIRELY;
				if (lookupPage2.isContainsColumns()) {
					final Lookupable.OverwriteOption choosedOption = showOverwriteOptionDialog();
                    if (choosedOption == null) {
						return;    //Cancelled. 
                    }
					option = choosedOption;
				}
				//Do work
				FrameworkComponentUtilities.showMouseInterceptor(this);
				new LookupWorker(this, option).execute();
				return;
            }
            cardLayout.next(cardPanel);
            cardNo++;
            setBackButtonEnabled(true);
            // With three cards, reaching cardNo 2 makes the count equal cardNo + 1, so Next reads
            // Finish on the options page.
            if (cardPanel.getComponentCount() == (cardNo + 1)) {
                nextButton.setText(FINISH_BUTTON_TEXT);
			}
		} else if (e.getSource() == cancelButton) {
			setVisible(false);
			this.dispose();
        }
		
	}

	/**
	 * Shows an OK/Cancel warning with a choice of overwrite options whose OK button reads
	 * Continue, returning the choice or null on cancel. The old OK text is restored in finally
	 * because UIManager defaults are global and would otherwise relabel every later option pane.
	 */
	private Lookupable.OverwriteOption showOverwriteOptionDialog() {
		final Object obj = UIManager.get("OptionPane.okButtonText");
		UIManager.put("OptionPane.okButtonText", "Continue");
		try {
			final JOptionPane pane = new JOptionPane("There are same column headers in both tables.", JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			pane.setWantsInput(true);
			final Lookupable.OverwriteOption[] values = Lookupable.OverwriteOption.values();
			pane.setSelectionValues(values);
			pane.setInitialSelectionValue(values[0]);
			pane.setComponentOrientation(lookupPage2.getComponentOrientation());
			final JDialog dialog = pane.createDialog(lookupPage2, "Overwrite?");
			pane.selectInitialValue();
			dialog.setVisible(true);
			dialog.dispose();
			
			final Object result = pane.getInputValue();
			// The input value stays UNINITIALIZED_VALUE unless OK was pressed, so this covers both
			// Cancel and closing the window.
			if (result == JOptionPane.UNINITIALIZED_VALUE) {
				return null;
			}
			return (Lookupable.OverwriteOption)result;
		} finally {
			UIManager.put("OptionPane.okButtonText", obj);
		}
	}

	void setBackButtonEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
    }
	

	void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

	/**
	 * Reads at most DISPLAY_THRESHOLD lines, split and trimmed, into data; rows keep their own
	 * lengths and headers is sized to the widest, so rows of 3, 5 and 4 fields give headers.length
	 * 5.
	 */
	private void loadTabDelimitedFile(File file) throws IOException {
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			
			final List temp = new ArrayList();
			String buf;
			int count;
			int maxColumns = 0;
			// readLine runs before the count check, so one line past the limit is read and then
			// discarded.
			for (count = 0; ((buf = br.readLine()) != null && count < DISPLAY_THRESHOLD); count++) {
				final String[] tokens = splitLine(buf);
				if (maxColumns < tokens.length) {
					maxColumns = tokens.length;
				}
				temp.add(tokens);
			}
			//データ
			data = (String[][])temp.toArray(new String[0][0]);
			//HeaderはMaxの列数
			headers = new String[maxColumns];
		}
	}

	/**
	 * Re-reads the whole file and groups values by the key column: one HashMap per entry of
	 * collectingColumnIndices, mapping each key to its values in file order, skipping lines up to
	 * and including headerRow. With headerRow 0, key column 0 and collecting [1], lines A\t1 and
	 * A\t2 give {A=[1, 2]}.
	 */
	final List collectValuesFromFile(File file, int lookupColumnIndex, int[] collectingColumnIndices, int headerRow) throws IOException {
		
		final List keyValueMaps = new ArrayList();
		for (int i = 0, n = collectingColumnIndices.length; i < n; i++) {
			keyValueMaps.add(new HashMap());
		}
		
		try (final BufferedReader br = new BufferedReader(new FileReader(file))) {
			int count = 0;
			String buf;
			while ((buf = br.readLine()) != null) {
				if (count > headerRow) {
					String[] values = splitLine(buf);
					//Maxの場合は必要なし。
					if (values.length < headers.length) {
						final String[] temp = new String[headers.length];
						for (int i = 0, n = headers.length; i < n; i++) {
							if (i < values.length) {
								temp[i] = new String(values[i]);
							} else {
								temp[i] = "";
							}
						}
						values = temp;
					}
					
					final String lookupKey = values[lookupColumnIndex];
					for (int i = 0, n = collectingColumnIndices.length; i < n; i++) {
						final Map keyValueMap = (Map)keyValueMaps.get(i);
						// A key seen before appends to its list, so duplicate keys keep every
						// value rather than only the last.
						if (keyValueMap.containsKey(lookupKey)) {
							((List)keyValueMap.get(lookupKey)).add(values[collectingColumnIndices[i]]);
						} else {
							final List values_list = new ArrayList();
							values_list.add(values[collectingColumnIndices[i]]);
							keyValueMap.put(lookupKey, values_list);
						}
					}
					
				}
				count++;
			}
		}
		
		return keyValueMaps;
		
	}
	
	/**
	 * String.split drops trailing empty fields, so a\tb\t\t gives [a, b]; leading and inner empty
	 * fields stay as empty strings, and every field is trimmed.
	 */
	private String[] splitLine(String line) {
		
        final String[] tokens = line.split("\t");
        final String[] temp = new String[tokens.length];
        for (int i = 0, n = temp.length; i < n; i++) {
            temp[i] = tokens[i].trim();
		}
		
		return temp;
		
	}

	/**
	 * Matches .soft anywhere in the name, so both x.soft and x.soft.gz go to loadSoftFile.
	 */
	final boolean isSoftFile(File file) {
		return file.getName().indexOf(".soft") >= 0;
	}
	
	/**
	 * Each ^SAMPLE line starts a new ordered map under the trimmed text after '=', and later
	 * !Sample_ lines add pairs to it. On success data gets a header row of ID plus the last
	 * sample's keys and one row per sample in file order; a key a sample lacks stays null. Samples
	 * S1 with Sample_title a and S2 with Sample_title b and Sample_x c give [ID, Sample_title,
	 * Sample_x], [S1, a, null], [S2, b, c].
	 */
	private void loadSoftFile(File file) {
		
		Map datas = new LinkedHashMap();
		
		Map metalinks = null;
		BufferedReader reader = null;
		
		try {
			// Paths ending in .gz are decompressed through the Commons Compress gzip stream;
			// others are read directly.
			if (file.getPath().endsWith(".gz")) {
				reader = new BufferedReader(new InputStreamReader(new GzipCompressorInputStream(Files.newInputStream(file.toPath()))));
			} else {
				reader = Files.newBufferedReader(file.toPath());
			}
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("^SAMPLE")) {
					String sampleId = line.split("=")[1];
					metalinks = new LinkedHashMap();
					datas.put(sampleId.trim(), metalinks);
				} else if (line.startsWith("!Sample_")) {
					// Every '!' is removed and only the text between the first and second '=' is
					// kept, so !Sample_title = a=b stores Sample_title with value a; a line
					// without '=' stores an empty value.
					String[] values = line.replaceAll("!", "").split("=");
					if (values.length > 1) {
						metalinks.put(values[0].trim(), values[1].trim());
					} else {
						metalinks.put(values[0].trim(), "");
					}
				}
			}
		} catch (IOException ioe) {
			LOGGER.log(Level.WARNING, "The application cannot read this file.", ioe);
			lookupPage0.setErrorMessage("The application cannot read " + file.getName());
			return;
		} finally {
			IOUtils.close(reader);
		}

		// metalinks is still null only when no ^SAMPLE line was seen.
		if (metalinks == null) {
			lookupPage0.setErrorMessage("No sample was found in " + file.getName());
			return;
		}

		// Column names come from the last sample's map, which metalinks still points to after the
		// parse loop.
		List headersList = new ArrayList(metalinks.keySet());
		headersList.add(0, "ID");
		headers = new String[headersList.size()];//必要ないかも
		
		data = new String[datas.size() + 1][headersList.size()];//見出しとして１つの要素を足す。

		data[0] = (String[])headersList.toArray(new String[headersList.size()]);//見出しがdata[0]に入る。

		int count = 1;
		for (Iterator it = datas.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			data[count][0] = (String)entry.getKey();
			metalinks = (Map)entry.getValue();
			for (int i = 1, n = headersList.size(); i < n; i++) {
				data[count][i] = (String)metalinks.get(headersList.get(i));
			}
			
			count++;
		}

		
	}

	/**
	 * Same grouping as collectValuesFromFile but over the rows already in data, so for
	 * tab-delimited files only the first DISPLAY_THRESHOLD lines count and rows are not padded;
	 * for .soft data a headerRow of 0 skips the generated header row.
	 */
	final List collectValuesFromData(int lookupColumnIndex, int[] collectingColumnIndices, int headerRow) {
		
		final List keyValueMaps = new ArrayList();
		Arrays.stream(collectingColumnIndices).forEach(i -> {
			keyValueMaps.add(new HashMap());
		});

		//ヘッダー行を飛ばす。

		for (int row = headerRow + 1, n = data.length; row < n; row++) {
			final String[] values = data[row];
					
			final String lookupKey = values[lookupColumnIndex];
			for (int i = 0, n1 = collectingColumnIndices.length; i < n1; i++) {
				final Map keyValueMap = (Map)keyValueMaps.get(i);
				if (keyValueMap.containsKey(lookupKey)) {
					((List)keyValueMap.get(lookupKey)).add(values[collectingColumnIndices[i]]);
				} else {
					final List values_list = new ArrayList();
					values_list.add(values[collectingColumnIndices[i]]);
					keyValueMap.put(lookupKey, values_list);
				}
			}

		}
		
		return keyValueMaps;
		
	}

	/**
	 * Standalone demo: applies the system look and feel, swaps every font default to the menu
	 * font's family while keeping style and size, and opens the wizard with no Lookupable.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			// Set System L&F
			try {
				UIManager.getInstalledLookAndFeels();
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			//Changing Font
			final Font menuFont = UIManager.getFont("Menu.font");
			for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {
				final Object key = keys.nextElement();
			    final Object value = UIManager.get(key);
				if (value instanceof Font) {
					final Font f = (Font)value;
				    UIManager.put(key, new Font(menuFont.getName(), f.getStyle(), f.getSize()));
				}
			}
			JDialog dialog = new LookupWizard(new JFrame(), null);
			dialog.setLocationRelativeTo(null);
			dialog.setSize(600, 500);
			dialog.setVisible(true);
			
		});
	}
	
}
