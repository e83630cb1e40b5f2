/*
 * Lets the user drop measurement lists from a series tree and counts how many of those lists each
 * measurement ID appears in, keeping the IDs whose count lies between a lower and an upper limit
 * typed into two fields. The list model and IDSetList are kept index-aligned by a list data
 * listener, and every change to the model or to either field reruns updateView, which recomputes
 * satisfiedIDSet and the count label. Entries can be removed with the Delete key or by dragging
 * them out of the list onto the surrounding panel. A binding on the series manager's selected
 * element clears everything whenever the selection changes.
 */
package jp.elvera.ui.analysis.windows;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SpringLayout;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.model.SeriesImpl;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;

/**
 * Panel whose results are read through getSatisfiedList and getMeasurementIDList; a
 * VennDiagramSelectionListener is not wired here.
 */
public class OverlapsPanel extends JPanel {
	private static final Logger LOGGER = Logger.getLogger(OverlapsPanel.class.getName());
	private static final int DEFAULT_LOWER_VALUE = 1;
	private static final int DEFAULT_UPPER_VALUE = 3;
	private JList mlList;
	private JLabel displaySatisfies;
	private JTextField inputUpperValue;
	private JTextField inputLowerValue;
	/**
	 * IDs of the lists currently in the model, kept in step by drop, the Delete key, drag-out and
	 * clearList.
	 */
	private Set<String> mlSet;
	private static String SATISIFIES_FORMAT = "#satisfies: %6d";

	/**
	 * Replaced by a new set on each successful updateView, but cleared in place when a limit does
	 * not parse or the "All Measurements" list is missing.
	 */
	protected Set<String> satisfiedIDSet;
	/**
	 * Element i holds the measurement IDs of model element i, so its order must match the model.
	 */
	protected ArrayList<Set<String>> IDSetList;

	ISeriesManager seriesManager;

	public OverlapsPanel() {
		super();
		initGUI();
		// This handler accepts drops from the series tree and also exports the list's own
		// selection so it can be dragged out.
		mlList.setTransferHandler(new myTransferHandler());
		mlList.setDropMode(DropMode.ON);
		mlList.setDragEnabled(true);

		// Created before setupBinding because its listener calls clearList, which clears mlSet and
		// runs updateView over IDSetList.
		satisfiedIDSet = new TreeSet<String>();
		IDSetList = new ArrayList<Set<String>>();
		mlSet = new TreeSet<String>();
		setupBinding();

		// Panel-level handler: while a drag from the list is in progress (draggedObjects
		// non-null), a drop anywhere on the panel outside the list removes the dragged entries.
		this.setTransferHandler(new TransferHandler() {
			@Override
			public boolean canImport(TransferSupport support) {
				if (draggedObjects != null)
					return true;
				return false;
			}

			@Override
			public boolean importData(TransferSupport support) {
				if (draggedObjects != null) {
					DefaultListModel model;
					model = (DefaultListModel) mlList.getModel();
					for (int i = 0; i < draggedObjects.length; i++) {
						// Removing from the model fires intervalRemoved, which drops the matching
						// IDSetList entry and refreshes the count.
						model.removeElement(draggedObjects[i]);
						// Each stored ID is resolved against the selected series and removed when
						// the dragged entry's string contains that list's ID.
						Iterator it = mlSet.iterator();
						while (it.hasNext()) {
							IMeasurementList ml = getMeasurementList(it.next().toString());
							if (draggedObjects[i].toString().contains(ml.getID())) {
								it.remove();
							}
						}
					}
				}
				return false;
			}

		});
	}

	private void setupBinding() {

		SubioPlatform platform = SubioPlatform.getInstance();
		seriesManager = platform.getSeriesManager();

		Property<ISeriesManager, SeriesImpl> sourceProperty = BeanProperty.create("selectedElement");
		Property<OverlapsPanel, SeriesImpl> targetProperty = BeanProperty.create("series");
		// READ strategy: changes flow only from the series manager to this panel, never back.
		Binding<ISeriesManager, SeriesImpl, OverlapsPanel, SeriesImpl> bindings = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, sourceProperty, this, targetProperty);

		// Clear data when seriesManager.getSelectedElement() is changed.
		bindings.addBindingListener(new AbstractBindingListener() {
			public void sourceChanged(Binding binding, PropertyStateEvent event) {
				clearList();
			}
		});

		bindings.bind();
	}

	private void clearList() {
		DefaultListModel model;
		model = (DefaultListModel) mlList.getModel();
		// Removes from the end so indices stay valid; each removal fires intervalRemoved, keeping
		// IDSetList aligned.
		for (int i = model.size() - 1; i >= 0; i--) {
			model.removeElementAt(i);
		}
		mlSet.clear();
		updateView();
	}

	void initGUI() {
		SpringLayout layout = new SpringLayout();
		setLayout(layout);
		setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

		{
			JLabel label = new JLabel("Measurement Lists");
			JScrollPane measurementListScrollPanel = new JScrollPane();
			ListModel model = new DefaultListModel();
			mlList = new JList(model);
			measurementListScrollPanel.setViewportView(mlList);
			// Assumes every element is a DefaultMeasurementList, shows its name and copies the
			// list's selection colors.
			mlList.setCellRenderer(new ListCellRenderer() {

				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {

					DefaultMeasurementList ml = (DefaultMeasurementList) value;
					JLabel label = new JLabel(ml.getName());
					label.setOpaque(true);
					if (isSelected) {
						label.setForeground(list.getSelectionForeground());
						label.setBackground(list.getSelectionBackground());
					} else {
						label.setForeground(list.getForeground());
						label.setBackground(list.getBackground());
					}
					return label;
				}

			});
			mlList.addKeyListener(new KeyListener() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() != KeyEvent.VK_DELETE) {
						return;
					}
					// getSelectedIndex gives only the lowest selected index, so one entry is
					// removed per key press.
					int index = mlList.getSelectedIndex();
					if (index >= 0) {
						IMeasurementList removed = (IMeasurementList) ((DefaultListModel) mlList.getModel()).remove(index);
						mlSet.remove(removed.getID());
					}
				}

				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyTyped(KeyEvent e) {
				}
			});

			model.addListDataListener(new ListDataListener() {
				@Override
				public void contentsChanged(ListDataEvent e) {
				}

				@Override
				public void intervalAdded(ListDataEvent e) {
					// Builds each new element's ID set and inserts it at the same index as in the
					// model.
					for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {

						Set<String> IDSet = new TreeSet<String>();
						DefaultMeasurementList ml = (DefaultMeasurementList) model.getElementAt(i);
						Iterator<IMeasurement> iterator = ml.iterator();
						while (iterator.hasNext()) {
							IDSet.add(iterator.next().getID());
						}
						IDSetList.add(i, IDSet);
					}
					updateView();
				}

				@Override
				public void intervalRemoved(ListDataEvent e) {
					// Walks from the highest index down so earlier removals do not shift the
					// indices still to be removed.
					for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
						IDSetList.remove(i);
					}
					updateView();
				}
			});

			inputLowerValue = new JTextField(2);
			// Text is set before the listener is attached, so construction does not trigger
			// updateView.
			inputLowerValue.setText(String.valueOf(DEFAULT_LOWER_VALUE));
			inputLowerValue.setMaximumSize(inputLowerValue.getPreferredSize());
			inputLowerValue.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					// Any edit reruns updateView; a setText fires a remove then an insert, so an
					// empty intermediate text briefly clears the result before it is recomputed.
					updateView();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateView();
				}
			});

			JLabel displayOverlapLabel = new JLabel();
			displayOverlapLabel.setText(" <= Overlaps <= ");

			inputUpperValue = new JTextField(2);
			inputUpperValue.setMaximumSize(inputUpperValue.getPreferredSize());
			inputUpperValue.setText(String.valueOf(DEFAULT_UPPER_VALUE));
			inputUpperValue.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					updateView();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateView();
				}
			});

			displaySatisfies = new JLabel();
			displaySatisfies.setText(String.format(SATISIFIES_FORMAT, 0));

			this.add(label);
			this.add(measurementListScrollPanel);
			this.add(inputUpperValue);
			this.add(displayOverlapLabel);
			this.add(inputLowerValue);
			this.add(displaySatisfies);

			layout.putConstraint(SpringLayout.NORTH, label, 0, SpringLayout.NORTH, this);
			layout.putConstraint(SpringLayout.WEST, label, 0, SpringLayout.WEST, this);

			layout.putConstraint(SpringLayout.NORTH, measurementListScrollPanel, 5, SpringLayout.SOUTH, label);
			layout.putConstraint(SpringLayout.WEST, measurementListScrollPanel, 0, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.EAST, measurementListScrollPanel, 0, SpringLayout.EAST, this);

			// The count label sits at the bottom right, the upper field above it, and the list
			// fills the space between the title and that field.
			layout.putConstraint(SpringLayout.EAST, displaySatisfies, -5, SpringLayout.EAST, inputUpperValue);
			layout.putConstraint(SpringLayout.SOUTH, displaySatisfies, 0, SpringLayout.SOUTH, this);

			layout.putConstraint(SpringLayout.SOUTH, inputUpperValue, 0, SpringLayout.NORTH, displaySatisfies);
			layout.putConstraint(SpringLayout.EAST, inputUpperValue, 0, SpringLayout.EAST, this);

			layout.putConstraint(SpringLayout.SOUTH, measurementListScrollPanel, -10, SpringLayout.NORTH, inputUpperValue);

			// The "<=" label and the lower field are chained leftward from the upper field on its
			// baseline, so the row reads lower <= Overlaps <= upper.
			layout.putConstraint(SpringLayout.BASELINE, displayOverlapLabel, 0, SpringLayout.BASELINE, inputUpperValue);
			layout.putConstraint(SpringLayout.EAST, displayOverlapLabel, -5, SpringLayout.WEST, inputUpperValue);

			layout.putConstraint(SpringLayout.BASELINE, inputLowerValue, 0, SpringLayout.BASELINE, displayOverlapLabel);
			layout.putConstraint(SpringLayout.EAST, inputLowerValue, -5, SpringLayout.WEST, displayOverlapLabel);

		}
	}

	private class myTransferHandler extends TransferHandler {
		@Override
		public boolean canImport(TransferSupport support) {
			if (!support.isDrop()) {
				return false;
			}

			boolean canDrop = false;
			try {
				// A drag from the list itself yields a plain Object[], which fails the TreePath[]
				// test and falls to the move branch.
				Object droppedObject = support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
				if (droppedObject instanceof TreePath[]) {
					TreePath[] path = (TreePath[]) droppedObject;
					// Only a single tree path whose last node is a measurement list or valued
					// measurement list is accepted, as a copy.
					if (path.length == 1) {
						SeriesItemTreeNode node = (SeriesItemTreeNode) path[0].getLastPathComponent();
						if (node.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST ||
								node.getKind() == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST) {
							DnDUtils.showGhost(support);
							support.setDropAction(TransferHandler.COPY);
							canDrop = true;
						}
					}
				} else if (draggedObjects != null) {
					support.setDropAction(TransferHandler.MOVE);
					canDrop = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return canDrop;
		}

		@Override
		public boolean importData(TransferSupport support) {
			// Re-checks the same conditions so importData never adds anything canImport would
			// refuse.
			if (!canImport(support)) {
				return false;
			}
			boolean canImport = false;
			try {
				TreePath[] paths;
				Object data = support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
				// A drag from the list itself stops here, so dropping entries back onto the list
				// changes nothing.
				if (!(data instanceof TreePath[])) {
					return false;
				}
				paths = (TreePath[]) data;

				if (paths.length == 1) {
					TreePath path = paths[0];
					SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
					addMeasurementList(node.getID());
					canImport = true;
				}

			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return canImport;
		}

		@Override
		public int getSourceActions(JComponent c) {
			return MOVE;
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action) {
			// Ends the drag-in-progress state that both handlers test through draggedObjects.
			draggedObjects = null;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			JList list = (JList) c;
			// Keeps the selected entries so the panel-level handler knows what to remove.
			draggedObjects = list.getSelectedValuesList().toArray().clone();
			return new myTransferable(draggedObjects);
		}

		/**
		 * Returns the copied array for any requested flavor, advertises no flavors and reports
		 * every flavor as supported.
		 */
		private class myTransferable implements Transferable {

			private final Object[] transferData;

			public myTransferable(Object[] ObjectData) {
				// A null input becomes an empty array, so getTransferData never returns null.
				if (ObjectData == null) {
					transferData = new Object[0];
				} else {
					transferData = new Object[ObjectData.length];
					System.arraycopy(ObjectData, 0, transferData, 0, ObjectData.length);
				}
			}

			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,
					IOException {
				return transferData;
			}

			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[0];
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return true;
			}
		}

		private void addMeasurementList(String id) {
			IMeasurementList measurementList = getMeasurementList(id);
			DefaultListModel model = (DefaultListModel) mlList.getModel();
			// When the first entry belongs to a different series than the dropped list, everything
			// is cleared, so all shown lists come from one series.
			if (model.getSize() > 0) {
				DefaultMeasurementList list = (DefaultMeasurementList) model.get(0);
				if (list != null && !list.getSeries().getID().equals(measurementList.getSeries().getID())) {
					model.removeAllElements();
					mlSet.clear();
				}
			}
			// Duplicate drops are ignored, so a list is counted at most once per ID.
			if (!model.contains(measurementList)) {
				model.addElement(measurementList);
				mlSet.add(measurementList.getID());
			}
		}

	}

	/**
	 * Returns null when no series is selected.
	 */
	private IMeasurementList getMeasurementList(String ID) {
		ISeries series = seriesManager.getSelectedElement();
		if (series != null) {
			return series.getMeasurementList(ID);
		}
		return null;
	}

	/**
	 * Example: lists A={m1,m2}, B={m2,m3}, C={m2} give counts m1=1, m2=3, m3=1; limits 1 and 1
	 * keep {m1,m3} and show "#satisfies:      2". A lower limit above the upper one keeps nothing.
	 */
	protected void updateView() {
		Set<String> sumSet = new TreeSet<String>();
		Set<String> extraSet = new TreeSet<String>();
		try {
			// Non-integer text in either field throws NumberFormatException, which empties the
			// result below.
			int lowerLimit = Integer.valueOf(inputLowerValue.getText());
			int upperLimit = Integer.valueOf(inputUpperValue.getText());

			for (Set<String> set : IDSetList) {
				sumSet.addAll(set);
			}

			// Both limits zero: measurements contained in none of the lists.
			if (lowerLimit == 0 && upperLimit == 0) {
				Set<String> allSet = new TreeSet<String>();
				IMeasurementList ml = getMeasurementList("All Measurements");
				if (ml == null) {
					satisfiedIDSet.clear();
					displaySatisfies.setText(String.format(SATISIFIES_FORMAT, satisfiedIDSet.size()));
					return;
				}
				for (Iterator<IMeasurement> iterator = ml.iterator(); iterator.hasNext();) {
					allSet.add(iterator.next().getID());
				}
				allSet.removeAll(sumSet);
				satisfiedIDSet = allSet;
			} else {
				// Only IDs in the union are counted, so each count is at least 1 and a lower limit
				// of 0 acts like 1 here.
				for (String ID : sumSet) {
					int count = 0;
					for (Set<String> set : IDSetList) {
						if (set.contains(ID)) {
							count++;
						}
					}
					if (!(count >= lowerLimit && upperLimit >= count)) {
						extraSet.add(ID);
					}
				}
				sumSet.removeAll(extraSet);
				satisfiedIDSet = sumSet;
			}
		} catch (NumberFormatException nfe) {
			satisfiedIDSet.clear();
		}
		displaySatisfies.setText(String.format(SATISIFIES_FORMAT, satisfiedIDSet.size()));
	}

	/**
	 * Returns the current set object, which a later successful updateView replaces rather than
	 * modifies.
	 */
	public Set<String> getSatisfiedList() {
		return satisfiedIDSet;
	}

	/**
	 * IDs of dropped lists. Entries are added on drop and removed when their entry leaves the
	 * list.
	 */
	public Set<String> getMeasurementIDList() {
		return mlSet;
	}

	/**
	 * Non-null only between createTransferable and exportDone.
	 */
	private Object[] draggedObjects = null;

	public void reset() {
		// clearList empties the lists first; each setText then fires document events that rerun
		// updateView with the default limits.
		clearList();
		inputLowerValue.setText(String.valueOf(DEFAULT_LOWER_VALUE));
		inputUpperValue.setText(String.valueOf(DEFAULT_UPPER_VALUE));
	}

}
