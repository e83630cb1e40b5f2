/*
 * Base wizard step that shows matching results in a table, with a status line above it and a gray
 * legend label below, laid out with SpringLayout. Showing the panel calls runMatching through a
 * VisibilityListener. A subclass-supplied MatchingWorker then fills the table, the status text and
 * matchedElements, and asks the wizard to revalidate its actions. The step always allows going
 * forward, never going back, and is skippable. It reports rows only once some error-free element
 * has matched.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.Color;
import java.awt.Dimension;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

import jp.elvera.framework.ui.DefaultTable;

abstract class MatchingPanel extends JPanel implements ImportStep {
  /** Table which can have gray rows.  */
  JTable table;
  /** All elements which are matched with measurements ids. */
  final Set matchedElements = new LinkedHashSet();
  /**
   * Starts as a single space rather than empty text, so the label keeps a line's height before any
   * result arrives.
   */
  JLabel statusLabel;

  final PathwayWizardContext wizard;

  public MatchingPanel(PathwayWizardContext wizard,
      AbstractPathwayPanel idPage, WizardContext col3Matching) {
    this.wizard = wizard;
    buildLayout();
  }

  private void buildLayout() {
    final SpringLayout layout = new SpringLayout();
    setLayout(layout);

    statusLabel = new JLabel(" ");
    add(statusLabel);

    final JScrollPane scroll = new JScrollPane();
    add(scroll);
    scroll.setPreferredSize(new Dimension(200, 300));
    table = new DefaultTable();
    scroll.setViewportView(table);
    // The table is view-only: no cell editor, no cell selection and no focus. GrayRowRenderer
    // paints a row gray when its fifth column (index 4) is non-empty.
    table.setCellEditor(null);
    table.setCellSelectionEnabled(false);
    table.setDefaultRenderer(Object.class, new GrayRowRenderer(this));
    table.setFocusable(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    // The legend copies the table's background, gray text and a grid-colored border, so it looks
    // like a gray table row.
    final JLabel grayLabel = new JLabel("Rows not to be import.");
    add(grayLabel);
    grayLabel.setOpaque(true);
    Color gridColor = UIManager.getColor("Table.gridColor");
    // Fallback color for when the look and feel defines no Table.gridColor.
    if (gridColor == null) {
      gridColor = new Color(122, 138, 153);
    }
    grayLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createLineBorder(gridColor), BorderFactory.createEmptyBorder(2, 2, 2,
        2)));
    grayLabel.setBackground(table.getBackground());
    grayLabel.setForeground(Color.GRAY);

    // The status label is pinned 5 px from the panel's top, left and right edges.
    layout.putConstraint(SpringLayout.NORTH, statusLabel, 5,
        SpringLayout.NORTH, this);
    layout.putConstraint(SpringLayout.WEST, statusLabel, 5, SpringLayout.WEST,
        this);
    layout.putConstraint(SpringLayout.EAST, statusLabel, -5, SpringLayout.EAST,
        this);

    // The scroll pane spans the full width and runs from 5 px below the status label to 5 px above
    // the legend, so it takes whatever height remains.
    layout.putConstraint(SpringLayout.NORTH, scroll, 5, SpringLayout.SOUTH,
        statusLabel);
    layout.putConstraint(SpringLayout.WEST, scroll, 0, SpringLayout.WEST, this);
    layout
        .putConstraint(SpringLayout.EAST, scroll, 0, SpringLayout.EAST, this);
    layout
        .putConstraint(SpringLayout.SOUTH, scroll, -5, SpringLayout.NORTH, grayLabel);

    // The legend is anchored at the bottom-right corner with 5 px margins.
    layout.putConstraint(SpringLayout.EAST, grayLabel, -5, SpringLayout.EAST,
        this);
    layout.putConstraint(SpringLayout.SOUTH, grayLabel, -5, SpringLayout.SOUTH,
        this);

    // Preferred height is 5 + status + 5 + scroll + 5 + legend + 5. For example, with 16 px labels
    // and the 300 px scroll pane this is 5+16+5+300+5+16+5 = 352.
    final Spring contentHeight = Spring.sum(Spring.sum(Spring.sum(Spring.sum(
        Spring.sum(Spring.sum(Spring.constant(5), Spring.height(statusLabel)),
            Spring.constant(5)), Spring.height(scroll)), Spring.constant(5)),
        Spring.height(grayLabel)), Spring.constant(5));
    // Preferred width is the widest of 10 px, the status label and the legend. The scroll pane's
    // 200 px width is not part of this sum.
    final Spring contentWidth = Spring.max(Spring.max(Spring.constant(10), Spring.width(statusLabel))
        , Spring.width(grayLabel));
    // Setting EAST/SOUTH and WIDTH/HEIGHT on the container's own constraints makes the panel's
    // preferred size follow the two springs.
    final SpringLayout.Constraints cnsThis = layout.getConstraints(this);
    cnsThis.setConstraint(SpringLayout.EAST, contentWidth);
    cnsThis.setConstraint(SpringLayout.SOUTH, contentHeight);
    cnsThis.setConstraint(SpringLayout.WIDTH, contentWidth);
    cnsThis.setConstraint(SpringLayout.HEIGHT, contentHeight);

    addVisibilityListener();
  }

  private void addVisibilityListener() {
    addComponentListener(new VisibilityListener(this));
  }

  @Override
  public boolean canGoBack() {
    return false;
  }

  @Override
  public boolean canGoNext() {
    return true;
  }

  /**
   * matchedElements is filled only when a MatchingWorker finishes, so this is false until a run
   * yields at least one error-free row.
   */
  @Override
  public boolean hasRows() {
    return !getMatchedElements().isEmpty();
  }

  @Override
  public boolean isSkippable() {
    return true;
  }

  @Override
  public PathwayWizardContext getWizard() {
    return wizard;
  }

  public Set getMatchedElements() {
    return matchedElements;
  }

  /** Invoke matching procedure and save result to variable.  */
  final void runMatching() {
    final MatchingWorker matcher = createWorker();
    matcher.execute();
  }

  protected abstract MatchingWorker createWorker();

}
