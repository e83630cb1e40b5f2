/*
 * Handles the comparison panel's three buttons. Preview pushes the visible graph's selected
 * measurement IDs into the shared selection model. Save-image asks for a PNG file and writes the
 * graph's image to it. Save-list copies the selected measurements into a new list that carries
 * their p- or q-value and fold change. While the file dialog is open the panel's window stops
 * being always on top, and this is restored whatever happens.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

/**
 * 比較結果パネルのボタン操作を処理する.<br>
 */
class PlotActionListener implements ActionListener
{
	/**
	 * コンストラクタ.<br>
	 * 
	 * @param p コントロールパネル
	 */
	PlotActionListener(CompareToControlPlugin p){
		panel = p;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == panel.previewButton)
		{
			Set<String> selectedIDSet = panel.getVisibleGraph().getSelectedMeasurementIDSet();

			MeasurementSelectionModel selectionModel = panel.getSelectionModel();
			if (selectionModel != null)
			{
				selectionModel.replaceSelection(selectedIDSet);
			}

		}
		else if (evt.getSource() == panel.saveImageButton)
		{
			saveImage(panel.frame, null);
		}
		else if (evt.getSource() == panel.saveListButton)
		{
			Set<String> selectedIDSet = new HashSet<String>(panel.getVisibleGraph().getSelectedMeasurementIDSet());

			if (panel.measurementList == null)
			{
				return;
			}
			String pCol = "P-Value";
			// Only the column name depends on the correction method; the values always come from
			// pValues.
			if (panel.parameterPanel.getParameter().getCorrectionMethod() == CorrectionMethod.BH_FDR)
			{
				pCol = "Q-Value";
			}

			DefaultMeasurementList list = new DefaultMeasurementList();
			// count is the measurement's position in measurementList and indexes pValues and
			// logFoldChanges, so those arrays must follow the list's iteration order; it advances
			// for every measurement, selected or not.
			int count = 0;
			for (IMeasurement m : panel.measurementList)
			{
				if (selectedIDSet.contains(m.getID()))
				{
					DefaultMeasurement m2 = new DefaultMeasurement(m.getID());
					m2.put(pCol, panel.pValues[count]);

					float fc = panel.logFoldChanges[count];
					if (!Float.isNaN(fc))
					{
						// The stored values are log2 fold changes, and 2 to that power gives back
						// the ratio, e.g. -1 becomes 0.5; NaN is kept as NaN.
						fc = (float) Math.pow(2, panel.logFoldChanges[count]);
					}
					m2.put("Fold Change", fc);

					list.add(m2);
				}
				count++;
			}
			list.setName(panel.describeComparison());

			SaveMeasurementListWindow win = new SaveMeasurementListWindow(panel.frame,
			                                                              panel.measurementList.getSeries(), list);
			win.showWindow();
		}
	}
	
	private void saveImage(Component ownerComp, File file)
	{
		try
		{
			// Dropped so that the file dialog can appear above the panel's window; the finally
			// block restores it even on failure or after the recursive retry.
			panel.frame.setAlwaysOnTop(false);

			AdvancedFileChooser chooser = new AdvancedFileChooser();
			if (file != null)
			{
				chooser.setCurrentDirectory(file);
			}

			chooser.setAcceptAllFileFilterUsed(false);

			FileNameExtensionFilter extensionFilter = new FileNameExtensionFilter("PNG File(*.png)", "png");
			chooser.addChoosableFileFilter(extensionFilter);
			chooser.setExtensionFilterRequiredOnSaving(extensionFilter);

			chooser.setSelectedFile(new File("compare_to_control.png"));

			// Cancelling the dialog writes nothing.
			if (chooser.showSaveDialog(ownerComp) == AdvancedFileChooser.APPROVE_OPTION)
			{
				File selectedFile = chooser.getSelectedFile();

				try
				{
					// Creating the file checks the name; an existing file does not throw, so it is
					// accepted and then overwritten.
					selectedFile.createNewFile();
				}
				catch (Exception e2)
				{
					JOptionPane.showMessageDialog(panel.frame, "The file name is not valid.", chooser.getDialogTitle(),
					                              JOptionPane.WARNING_MESSAGE);
					// Reopens the dialog after the warning; the return stops this call from
					// writing to the rejected file.
					saveImage(ownerComp, file);
					return;
				}

				try
				{
					BufferedImage img = panel.getVisibleGraph().getImage();
					ImageIO.write(img, "png", selectedFile);
				}
				catch (NullPointerException | FileNotFoundException e)
				{
					CompareToControlPlugin.LOGGER.log(Level.WARNING, "Failed to save file: " + selectedFile.getPath(), e);
					JOptionPane.showMessageDialog(panel.frame, "The image could not be saved as \"" + selectedFile.getName()
					                              + "\".", "Error", JOptionPane.WARNING_MESSAGE);
				}
				catch (IOException e)
				{
					CompareToControlPlugin.LOGGER.log(Level.WARNING, "save error.", e);
					JOptionPane.showMessageDialog(panel.frame, "The image could not be saved as \"" + selectedFile.getName()
					                              + "\".", "Error", JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		finally
		{
			panel.frame.setAlwaysOnTop(true);
		}
	}
	
	final CompareToControlPlugin panel;
}
