package jp.elvera.plugins.pathway.ui.window;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.IPathwayElement;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.AdvancedFileChooser;

import org.apache.commons.lang.StringUtils;

/**
 * Modal wizard that creates a pathway of a series: its name and background image, then an
 * optional tab-delimited ID/X/Y file whose rows, matched to measurements, become the elements.
 * Finish builds the pathway, which {@link #getPathway()} returns.
 */
public class NewPathwayWizard extends JDialog implements PathwayWizardContext {

	static final Logger logger = Logger.getLogger(NewPathwayWizard.class.getName());

	private final ISeries series;

	/** The pathway that receives the elements; null when a new one is made. */
	private final IPathway target;

	final IdFilePage idPage;

	final MatchingStep matchingStep;

	private final List<JPanel> steps = new ArrayList<JPanel>();

	private final CardLayout cards = new CardLayout();

	private final JPanel cardPanel = new JPanel(cards);

	private int current;

	private JTextField nameField;

	private JTextField imageField;

	private final Action backAction = new AbstractAction("< Back") {
		@Override
		public void actionPerformed(final ActionEvent e) {
			show(current - 1);
		}
	};

	private final Action nextAction = new AbstractAction("Next >") {
		@Override
		public void actionPerformed(final ActionEvent e) {
			show(current + 1);
		}
	};

	private final Action finishAction = new AbstractAction("Finish") {
		@Override
		public void actionPerformed(final ActionEvent e) {
			finish();
		}
	};

	/** The built pathway; null until Finish, and after Cancel. */
	DefaultPathway result;

	private Set<IPathwayElement> addedElements = Collections.emptySet();

	public NewPathwayWizard(final Window owner, final ISeries series) {
		this(owner, series, null, "New Pathway");
	}

	/**
	 * @param target the pathway that receives the elements, or null to make a new one
	 */
	NewPathwayWizard(final Window owner, final ISeries series, final IPathway target, final String title) {
		super(owner, title, ModalityType.DOCUMENT_MODAL);
		this.series = series;
		this.target = target;
		if (target == null) {
			addStep(createPathwayPage());
		}
		idPage = new IdFilePage(this, this);
		addStep(idPage);
		matchingStep = new MatchingStep(this, this, idPage, this);
		addStep(matchingStep);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(cardPanel, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		buttons.add(Box.createHorizontalGlue());
		buttons.add(new JButton(backAction));
		buttons.add(new JButton(nextAction));
		buttons.add(new JButton(finishAction));
		buttons.add(new JButton(new CancelAction2(this)));
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		show(0);
		pack();
	}

	private void addStep(final JPanel step) {
		cardPanel.add(step, String.valueOf(steps.size()));
		steps.add(step);
	}

	/**
	 * The first step of a new pathway: its name and an optional background image.
	 */
	private JPanel createPathwayPage() {
		JPanel page = new PathwayPage();
		page.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.EAST;
		page.add(new JLabel("Name:"), c);
		nameField = new JTextField(25);
		nameField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(final DocumentEvent e) {
				validateActions();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				validateActions();
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				validateActions();
			}
		});
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		page.add(nameField, c);
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		page.add(new JLabel("Background Image:"), c);
		imageField = new JTextField(25);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		page.add(imageField, c);
		JButton browse = new JButton(new AbstractAction("Browse...") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				AdvancedFileChooser chooser = new AdvancedFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setFileFilter(new FileNameExtensionFilter("Images (*.png, *.jpg, *.gif)", "png", "jpg", "jpeg",
						"gif"));
				if (chooser.showOpenDialog(NewPathwayWizard.this) == JFileChooser.APPROVE_OPTION) {
					imageField.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		page.add(browse, c);
		return page;
	}

	/** The name and image step: complete once the pathway has a name. */
	private final class PathwayPage extends JPanel implements ImportStep {
		@Override
		public boolean isComplete() {
			return StringUtils.isNotBlank(nameField.getText());
		}

		@Override
		public PathwayWizardContext getContext() {
			return NewPathwayWizard.this;
		}
	}

	private void show(final int index) {
		current = index;
		cards.show(cardPanel, String.valueOf(index));
		validateActions();
	}

	private ImportStep currentStep() {
		return (ImportStep) steps.get(current);
	}

	/**
	 * Back needs an earlier step; Next a later one and a complete step; Finish a step that has
	 * matched rows or may be skipped, after the pathway has a name.
	 */
	@Override
	public void validateActions() {
		ImportStep step = currentStep();
		boolean named = nameField == null || StringUtils.isNotBlank(nameField.getText());
		backAction.setEnabled(current > 0 && step.canGoBack());
		nextAction.setEnabled(current < steps.size() - 1 && step.canGoNext());
		finishAction.setEnabled(named && current > 0 && (step.hasRows() || step.isSkippable()));
	}

	@Override
	public Action getFinishAction() {
		return finishAction;
	}

	@Override
	public ISeries getSeries() {
		return series;
	}

	/**
	 * @return the IDs of the elements the receiving pathway already holds
	 */
	Set<String> getExistingElementIDs() {
		return target == null ? Collections.<String>emptySet()
				: new HashSet<String>(target.getElementMap().keySet());
	}

	/**
	 * Builds the pathway (or fills the receiving one) with the matched elements; finishing before
	 * the matching step adds none.
	 */
	void finish() {
		Set<IPathwayElement> elements = new LinkedHashSet<IPathwayElement>();
		if (steps.get(current) == matchingStep) {
			elements.addAll(matchingStep.getMatchedElements());
		}
		DefaultPathway pathway;
		if (target == null) {
			pathway = new DefaultPathway();
			pathway.setName(nameField.getText().trim());
			pathway.setSeries(series);
			String imagePath = imageField.getText().trim();
			if (!imagePath.isEmpty()) {
				try {
					File file = new File(imagePath);
					byte[] data = Files.readAllBytes(file.toPath());
					if (ImageIO.read(new ByteArrayInputStream(data)) == null) {
						throw new IOException("Not an image.");
					}
					pathway.setImageData(data);
					pathway.setImageFormatName(StringUtils.substringAfterLast(file.getName(), ".").toLowerCase());
				} catch (IOException e) {
					logger.log(Level.WARNING, "Failed to read " + imagePath, e);
					JOptionPane.showMessageDialog(this, "\"" + imagePath + "\" is not an image.", getTitle(),
							JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
		} else {
			pathway = target instanceof DefaultPathway ? (DefaultPathway) target : new DefaultPathway(target);
		}
		for (IPathwayElement element : elements) {
			pathway.getElementMap().put(element.getID(), element);
		}
		result = pathway;
		addedElements = elements;
		setVisible(false);
		dispose();
	}

	/**
	 * @return the built pathway, or null when the wizard was cancelled
	 */
	public DefaultPathway getPathway() {
		return result;
	}

	/**
	 * @return the elements added at Finish; empty when cancelled
	 */
	public Set<? extends IPathwayElement> getAddedElements() {
		return result == null ? Collections.<IPathwayElement>emptySet() : addedElements;
	}
}
