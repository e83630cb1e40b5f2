/*
 * Extends JTable so that each constructor, once the JTable constructor returns, calls initTable.
 * initTable installs LineWrapTableCellRenderer and LineWrapTableCellEditor as the Object defaults,
 * a DefaultTableRowSorter, and wrapper UIs for the header and the body. The body wrapper TableUI
 * takes the delegate's last mouse listener off the table and puts its own handler in its place.
 * That handler asks this table, through isRowResizablePoint and getResizingRow, whether a point
 * lies on a row edge, then either changes row heights or passes the event to the original
 * listener. getColumnClass reports the class of the value in the first row, so JTable's renderer
 * and editor lookup follows the data.
 */
package jp.elvera.framework.ui;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import java.awt.event.MouseEvent;
import javax.swing.event.MouseInputAdapter;
public class DefaultTable extends JTable {
	private static final long serialVersionUID = 8423999071516780633L;

	/**
	 * Shown by the body's mouse handler while the pointer is over a resizable row edge.
	 */
	protected static Cursor ROW_RESIZE_CURSOR;
	protected static Cursor COLUMN_RESIZE_CURSOR;

	/**
	 * The field initializer runs right after the JTable constructor, so this holds the table's
	 * cursor from that point. The mouse handler restores it when the pointer leaves a row edge.
	 */
	final Cursor defaultCursor = getCursor();

	/**
	 * Off by default, so no row edge counts as resizable until setRowResizable(true) is called.
	 */
	private boolean rowResizable = false;
	/**
	 * Width in pixels of the grip band at each edge of a row or column.
	 */
	private static final int RESIZE_MARGIN = 3;
	private final boolean resizeStarted = false;

	/**
	 * When true, a drag sets one height for every row. When false, only the dragged row changes.
	 */
	boolean syncAllRowsOnResize = true;

	/**
	 * Holds the flag for the overriding getter and setter. It is false while the JTable
	 * constructor runs, so setModel creates no sorter then, and initTable installs the first one.
	 */
	private boolean autoCreateRowSorter;

	static {
		ROW_RESIZE_CURSOR = Cursor
				.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
		COLUMN_RESIZE_CURSOR = Cursor
				.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	}

	public DefaultTable() {
		super();
		initTable();
	}

	public DefaultTable(int numRows, int numColumns) {
		super(numRows, numColumns);
		initTable();
	}

	public DefaultTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		initTable();
	}

	public DefaultTable(TableModel dm, TableColumnModel cm,
			ListSelectionModel sm) {
		super(dm, cm, sm);
		initTable();
	}

	public DefaultTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
		initTable();
	}

	public DefaultTable(TableModel dm) {
		super(dm);
		initTable();
	}

	public DefaultTable(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
		initTable();
	}

	@Override
	public Class getColumnClass(int column) {

		// Row 0 is read only when the table has a row and both the view index and its model index
		// are in range. With zero rows, every column reports Object.class and uses the Object
		// defaults.
		int modelColumn = convertColumnIndexToModel(column);

		// column class is taken from the value in the first row
		if (getRowCount() > 0 && column >= 0 && getColumnCount() > column
				&& modelColumn >= 0 && getModel().getColumnCount() > modelColumn) {

			try {
				Object value = getValueAt(0, column);
				// A null in row 0 yields Object.class. An Integer in row 0 makes the whole column
				// use the Integer default renderer and editor, whatever the other rows hold.
				return value == null ? Object.class : value.getClass();
			} catch (ArrayIndexOutOfBoundsException e) {
				// ex. getRow:1, getColumn 1 and then call model.removeAllRows()
				return Object.class;
			}
		}

		return Object.class;
	}

	private void initTable() {
		// Runs after the JTable constructor has set the model, so the sorter built here is bound
		// to the initial model.
		setAutoCreateRowSorter(true);
		setDefaultRenderer(Object.class, new LineWrapTableCellRenderer());
		setDefaultEditor(Object.class, new LineWrapTableCellEditor());

		JTableHeader header = getTableHeader();
		header.setReorderingAllowed(false);

		// The wrapper takes the current header UI as its delegate. The cast requires that UI to
		// extend BasicTableHeaderUI, otherwise a ClassCastException is thrown here.
		header.setUI(new TableHeaderUI((BasicTableHeaderUI) header.getUI()));
		header.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		header.setToolTipText("Click to sort by this column.");

		// wrap the default table UI
		setUI(new TableUI(this, (BasicTableUI) getUI()));

		// JTable field customization
		putClientProperty("terminateEditOnFocusLost", true);
	}

	public boolean isSyncAllRowsOnResize() {
		return syncAllRowsOnResize;
	}

	public void setSyncAllRowsOnResize(boolean sync) {
		this.syncAllRowsOnResize = sync;

	}

	public boolean isRowResizable() {
		return rowResizable;
	}

	public void setRowResizable(boolean rowResizable) {
		this.rowResizable = rowResizable;
	}

	/**
	 * Used both to choose the cursor and to decide whether a press starts a resize.
	 */
	protected boolean isRowResizablePoint(Point p) {
		int row = getResizingRow(p);
		return canRowResize(row);
	}

	/**
	 * Returns the row whose lower edge is grabbed at p, or -1. The row's bounds span all columns
	 * and are shrunk by RESIZE_MARGIN at top and bottom, and a point inside that inner band is no
	 * grip. Example: a 16 px row at y 32..47 shrinks to y 35..44, with mid 40. p.y 33 gives
	 * targetRow - 1, the row above, and p.y 46 gives targetRow. On the top band of row 0 the
	 * result is -1.
	 */
	int getResizingRow(Point p, int targetRow) {
		if (targetRow == -1) {
			return -1;
		}
		Rectangle firstRect = getCellRect(targetRow, 0, false);
		Rectangle lastRect = getCellRect(targetRow, getColumnCount() - 1, false);
		Rectangle rect = new Rectangle();
		Rectangle.union(firstRect, lastRect, rect);
		rect.grow(0, -RESIZE_MARGIN);
		if (rect.contains(p)) {
			return -1;
		}
		int mid = rect.y + rect.height / 2;
		int row;
		if (getComponentOrientation().isLeftToRight()) {
			row = p.y < mid ? targetRow - 1 : targetRow;
		} else {
			row = p.y < mid ? targetRow - 1 : targetRow;
		}
		return row;
	}

	int getResizingRow(Point p) {
		return getResizingRow(p, rowAtPoint(p));
	}

	boolean canRowResize(int row) {
		return isRowResizable() && row != -1;
	}

	protected boolean isColumnResizablePoint(Point p) {
		int col = getResizingColumn(p);
		return canColumnResize(col);
	}

	@Override
	public void columnMarginChanged(ChangeEvent e) {
		// Commits the open edit with stopCellEditing before the base class reacts to the width
		// change, so the typed value is kept.
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
		super.columnMarginChanged(e);
	}

	/**
	 * Works like getResizingRow across columns. The bounds span all rows, shrink by RESIZE_MARGIN
	 * left and right, and grow one pixel above and below. In left-to-right order the left band
	 * picks targetColumn - 1 and the right band targetColumn; right-to-left reverses this.
	 * Example: a 75 px column at x 0..74 has inner band x 3..71 and mid 37, so p.x 73 returns
	 * targetColumn.
	 */
	int getResizingColumn(Point p, int targetColumn) {
		if (targetColumn == -1) {
			return -1;
		}
		Rectangle firstRect = getCellRect(0, targetColumn, false);
		Rectangle lastRect = getCellRect(getRowCount() - 1, targetColumn, false);
		Rectangle rect = new Rectangle();
		Rectangle.union(firstRect, lastRect, rect);
		rect.grow(-RESIZE_MARGIN, 1);
		if (rect.contains(p)) {
			return -1;
		}
		int mid = rect.x + rect.width / 2;
		int column;
		if (getComponentOrientation().isLeftToRight()) {
			column = p.x < mid ? targetColumn - 1 : targetColumn;
		} else {
			column = p.x < mid ? targetColumn : targetColumn - 1;
		}
		return column;
	}

	int getResizingColumn(Point p) {
		return getResizingColumn(p, columnAtPoint(p));
	}

	/**
	 * The -1 test comes first, so -1 (for example from the left band of column 0) stops before
	 * getColumn is asked for it.
	 */
	boolean canColumnResize(int col) {
		JTableHeader header = getTableHeader();
		return col != -1 && header.getResizingAllowed()
				&& header.getColumnModel().getColumn(col).getResizable();
	}

	@Override
	public void setAutoCreateRowSorter(boolean autoCreateRowSorter) {
		// Turning the flag on installs a fresh DefaultTableRowSorter for the current model each
		// time. Turning it off leaves any installed sorter in place. The property change fires in
		// both cases.
		boolean oldValue = this.autoCreateRowSorter;
		this.autoCreateRowSorter = autoCreateRowSorter;
		if (autoCreateRowSorter) {
			setRowSorter(new DefaultTableRowSorter(this, getModel()));
		}
		firePropertyChange("autoCreateRowSorter", oldValue,
				autoCreateRowSorter);
	}

	@Override
	public boolean getAutoCreateRowSorter() {
		return autoCreateRowSorter;
	}

	@Override
	public void setModel(TableModel dataModel) {
		// The old model is read before super.setModel replaces it. A new sorter is built only when
		// the model object changes and auto-creation is on, so setting the same model again keeps
		// the current sorter and its sort keys.
		TableModel oldValue = this.dataModel;
		super.setModel(dataModel);
		if (oldValue != dataModel && getAutoCreateRowSorter()) {
			setRowSorter(new DefaultTableRowSorter(this, dataModel));
		}
	}

	/**
	 * Demo: applies the system look and feel and rewrites every Font entry in the UIManager
	 * defaults to the Menu.font family, keeping each entry's style and size. It then shows a
	 * five-row table.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			// Set the look and feel.
			try {
				UIManager.getInstalledLookAndFeels();
				UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			Font font = UIManager.getFont("Menu.font");

			//Iterate over key/value pairs in default look and feel
			Enumeration keys = UIManager.getDefaults().keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = UIManager.get(key);
				//Select fonts
				if (value instanceof Font) {
					Font fontVal = (Font) value;

					//Assign the desired font
					UIManager.put(key, new Font(font.getName(), fontVal
						.getStyle(), fontVal.getSize()));
				}
			}

			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			// Define table data
			final String[] columnNames = { "First Name", "Last Name", "Sport",
					"# of Years", "Vegetarian" };

			final Object[][] data = {
					{ "Anna", "Berger", "Snowboarding", Integer.valueOf(5),
							Boolean.FALSE },
					{ "Bella", "Carter", "Rowing", Integer.valueOf(3),
							Boolean.TRUE },
					{ "Clara", "Dorn", "Knitting", Integer.valueOf(2),
							Boolean.FALSE },
					{ "Diana", "Ernst", "Speed reading",
							Integer.valueOf(20), Boolean.TRUE },
					{ "Erik", "Frost", "Pool", Integer.valueOf(10),
							Boolean.FALSE } };

			// Create the table
			DefaultTable table = new DefaultTable(data, columnNames);

			table.setRowResizable(true);
			// With sync off, dragging a row edge changes only that row, through setRowHeight(row,
			// height).
			table.setSyncAllRowsOnResize(false);
			table.setCellSelectionEnabled(true);

			frame.getContentPane().add(new JScrollPane(table));

			frame.pack();
			frame.setVisible(true);
		});
	}

	/**
	 * Forwards sizing, painting, baseline and accessibility calls to the UI it wraps, but replaces
	 * that UI's mouse handling with the listener from createMouseInputListener.
	 */
	public static class TableHeaderUI extends BasicTableHeaderUI {

	    private final BasicTableHeaderUI delegate;

	    /**
	     * Holds the listeners taken off the header in installUI. The handler built in
	     * createMouseInputListener is given this instance.
	     */
	    MouseListener originalMouseListener;
	    MouseMotionListener originalMouseMotionListener;

		public TableHeaderUI(BasicTableHeaderUI delegate) {
	        this.delegate = delegate;
	    }


		@Override
		public int getBaseline(JComponent c, int width, int height) {
			return delegate.getBaseline(c, width, height);
		}

		@Override
		public Dimension getMaximumSize(JComponent c) {
			return delegate.getMaximumSize(c);
		}

		@Override
		public Dimension getMinimumSize(JComponent c) {
			return delegate.getMinimumSize(c);
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			return delegate.getPreferredSize(c);
		}

		@Override
		public void installUI(JComponent c) {
			delegate.installUI(c);
			// header and mouseInputListener are fields inherited from BasicTableHeaderUI. The
			// delegate's installUI fills only its own copies, so this wrapper sets them here.
			header = (JTableHeader) c;

	        // save original mouse listener
	        MouseListener[] ms = header.getMouseListeners();
	        // Requires at least one listener. The one added last is taken to be the delegate's,
	        // and it is detached and kept.
	        originalMouseListener = ms[ms.length-1];
	        header.removeMouseListener(originalMouseListener);

	        // save original mouse motion listener
	        MouseMotionListener[] mms = header.getMouseMotionListeners();
	        originalMouseMotionListener = mms[mms.length-1];
	        header.removeMouseMotionListener(originalMouseMotionListener);

	        // install own header listener
	        mouseInputListener = createMouseInputListener();
	        header.addMouseListener(mouseInputListener);
	        header.addMouseMotionListener(mouseInputListener);

		}

		@Override
		public void paint(Graphics g, JComponent c) {
			delegate.paint(g, c);
		}


		@Override
		public void uninstallUI(JComponent c) {
			// The delegate uninstalls first. Then this wrapper removes its own listener and drops
			// every reference, so a later installUI starts fresh.
			delegate.uninstallUI(c);
			header.removeMouseListener(mouseInputListener);
	        header.removeMouseMotionListener(mouseInputListener);
	        mouseInputListener = null;
	        originalMouseListener = null;
	        originalMouseMotionListener = null;
	        header = null;

		}


		@Override
		public boolean contains(JComponent c, int x, int y) {
			return delegate.contains(c, x, y);
		}


		@Override
		public Accessible getAccessibleChild(JComponent c, int i) {
			return delegate.getAccessibleChild(c, i);
		}


		@Override
		public int getAccessibleChildrenCount(JComponent c) {
			return delegate.getAccessibleChildrenCount(c);
		}


		@Override
		public Component.BaselineResizeBehavior getBaselineResizeBehavior(JComponent c) {
			return delegate.getBaselineResizeBehavior(c);
		}


		@Override
		public void update(Graphics g, JComponent c) {
			delegate.update(g, c);
		}


		@Override
		protected MouseInputListener createMouseInputListener() {
			// Called from installUI only after both original listeners are stored in this
			// instance.
			return new TableHeaderMouseHandler(this);
		}

	}

	/**
	 * Forwards painting and sizing to the wrapped UI and adds row resizing: on a row's edge,
	 * dragging changes the height of that row, or of all rows when syncAllRowsOnResize is set.
	 * Other mouse events go to the wrapped UI's own handler.
	 */
	public static class TableUI extends BasicTableUI {

		/**
		 * The table whose row-resize settings and geometry the handler consults.
		 */
		private final DefaultTable owner;
		private final BasicTableUI delegate;

		/**
		 * Detached from the table in installUI. RowResizeHandler calls them for every event it
		 * does not handle itself.
		 */
		MouseListener originalMouseListener;
		MouseMotionListener originalMouseMotionListener;
		private MouseInputListener rowResizeHandler;

		/**
		 * -1 means no resize drag is in progress. mousePressed sets it on a grip, and
		 * mouseReleased resets it.
		 */
		private int resizingRow = -1;
		/**
		 * startY and startHeight hold the press position and the row's height at that moment. Each
		 * drag computes the height from them, not from the previous drag event.
		 */
		private int startY;
		private int startHeight;

		public TableUI(DefaultTable owner, BasicTableUI delegate) {
			this.owner = owner;
			this.delegate = delegate;
		}

		@Override
		public void installUI(JComponent c) {
			delegate.installUI(c);
			// table is the field inherited from BasicTableUI. The delegate fills only its own
			// copy, so this wrapper sets its own.
			table = (JTable) c;

			MouseListener[] ms = table.getMouseListeners();
			// The last registered listener is taken to be the delegate's and detached, so every
			// mouse event reaches it only through RowResizeHandler.
			originalMouseListener = ms[ms.length - 1];
			table.removeMouseListener(originalMouseListener);
			MouseMotionListener[] mms = table.getMouseMotionListeners();
			originalMouseMotionListener = mms[mms.length - 1];
			table.removeMouseMotionListener(originalMouseMotionListener);

			rowResizeHandler = new RowResizeHandler();
			table.addMouseListener(rowResizeHandler);
			table.addMouseMotionListener(rowResizeHandler);
		}

		@Override
		public void uninstallUI(JComponent c) {
			delegate.uninstallUI(c);
			table.removeMouseListener(rowResizeHandler);
			table.removeMouseMotionListener(rowResizeHandler);
			rowResizeHandler = null;
			originalMouseListener = null;
			originalMouseMotionListener = null;
			table = null;
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			delegate.paint(g, c);
		}

		@Override
		public void update(Graphics g, JComponent c) {
			delegate.update(g, c);
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			return delegate.getPreferredSize(c);
		}

		@Override
		public Dimension getMinimumSize(JComponent c) {
			return delegate.getMinimumSize(c);
		}

		@Override
		public Dimension getMaximumSize(JComponent c) {
			return delegate.getMaximumSize(c);
		}

		private class RowResizeHandler extends MouseInputAdapter {

			@Override
			public void mousePressed(MouseEvent e) {
				// A press on a grip starts a resize and is consumed without being forwarded, so
				// the original handler never sees that press.
				if (owner.isRowResizablePoint(e.getPoint())) {
					resizingRow = owner.getResizingRow(e.getPoint());
					startY = e.getY();
					startHeight = owner.getRowHeight(resizingRow);
					e.consume();
				} else {
					originalMouseListener.mousePressed(e);
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (resizingRow == -1) {
					originalMouseMotionListener.mouseDragged(e);
					return;
				}
				// Height follows the vertical distance from the press, with a floor of 1 px.
				// Example: startHeight 16 and a press at y 40; a drag to y 52 gives 28, and a drag
				// to y 20 gives max(1, -4) = 1.
				int height = Math.max(1, startHeight + e.getY() - startY);
				if (owner.isSyncAllRowsOnResize()) {
					// setRowHeight(int) applies one height to every row.
					owner.setRowHeight(height);
				} else {
					owner.setRowHeight(resizingRow, height);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// A release that ends a resize is not forwarded, matching the press that was
				// withheld. resizingRow is cleared in both cases.
				if (resizingRow == -1) {
					originalMouseListener.mouseReleased(e);
				}
				resizingRow = -1;
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// The cursor is updated on every move before the move is forwarded, so it returns
				// to defaultCursor as soon as the pointer leaves a grip.
				owner.setCursor(owner.isRowResizablePoint(e.getPoint()) ? ROW_RESIZE_CURSOR : owner.defaultCursor);
				originalMouseMotionListener.mouseMoved(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				originalMouseListener.mouseClicked(e);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				originalMouseListener.mouseEntered(e);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				originalMouseListener.mouseExited(e);
			}
		}
	}
}
