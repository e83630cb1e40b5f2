package jp.elvera.framework.rnaseq.ui;

import java.awt.FlowLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.SystemUtils;

/**
 * The buttons beside an executable field: Find looks for the tool in the extra folders, on the
 * PATH and in the usual install folders (package managers, conda), then the choose button.
 */
public final class ExecutableSearchActions {
	private ExecutableSearchActions() {
	}

	/**
	 * @param extraFolders folders searched first, separated by the path separator ("" for none)
	 */
	public static JPanel create(JTextComponent field, String tool, JButton chooseButton, Supplier<String> extraFolders) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		JButton find = new JButton("Find");
		find.setToolTipText("Look for " + tool + " on this computer");
		find.addActionListener(event -> {
			Path found = find(tool, extraFolders.get());
			if (found == null) {
				JOptionPane.showMessageDialog(panel, tool + " was not found. Install it or choose its executable file.",
						"Find " + tool, JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			field.setText(found.toString());
			field.setCaretPosition(0);
			field.requestFocusInWindow();
		});
		panel.add(find);
		panel.add(chooseButton);
		return panel;
	}

	/**
	 * The first executable file named like the tool, or null.
	 */
	static Path find(String tool, String extraFolders) {
		Set<String> folders = new LinkedHashSet<>();
		List<String> sources = new ArrayList<>();
		sources.add(extraFolders == null ? "" : extraFolders);
		sources.add(System.getenv().getOrDefault("PATH", ""));
		for (String source : sources) {
			for (String folder : source.split(File.pathSeparator)) {
				if (!folder.isBlank()) {
					folders.add(folder);
				}
			}
		}
		String home = System.getProperty("user.home");
		for (String folder : List.of("/usr/local/bin", "/usr/bin", "/opt/homebrew/bin", "/opt/local/bin",
				home + "/miniconda3/bin", home + "/anaconda3/bin", home + "/mambaforge/bin", home + "/miniforge3/bin",
				home + "/bin")) {
			folders.add(folder);
		}
		for (String folder : folders) {
			for (String name : SystemUtils.IS_OS_WINDOWS ? List.of(tool + ".exe", tool) : List.of(tool)) {
				Path candidate = Path.of(folder, name);
				if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
					return candidate.toAbsolutePath();
				}
			}
		}
		return null;
	}
}
