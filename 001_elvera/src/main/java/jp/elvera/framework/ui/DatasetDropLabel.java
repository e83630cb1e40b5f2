/*
 * Label that shows a dataset's name and icon, with a drop handler installed by both constructors;
 * setDataset stores the dataset and fires a property change under DATASET_PROPERTY.
 */
package jp.elvera.framework.ui;

import java.util.logging.Logger;

import javax.swing.UIManager;

import jp.elvera.framework.model.IDataset;

public class DatasetDropLabel extends PlaceholderLabel
{
  static final Logger LOGGER = Logger.getLogger(DatasetDropLabel.class.getName());
  public static final String DATASET_PROPERTY = "datasetDropLabel.dataset";
  private IDataset dataset;


  public DatasetDropLabel() {
    initTransferHandler();
  }

  public DatasetDropLabel(IDataset dataset) {
    initTransferHandler();

    setDataset(dataset);
  }

  private void initTransferHandler()
  {
    setTransferHandler(new DatasetLabelDropHandler(this));
  }

  public IDataset getDataset() {
    return this.dataset;
  }

  /**
   * A null dataset leaves the previous icon and text showing; the event fires only when old and
   * new differ.
   */
  public void setDataset(IDataset newDataset) {
    if (newDataset != null) {
      setIcon(UIManager.getIcon("subio.dataSetIcon"));
      setText(newDataset.getName());
    }
    IDataset oldDataset = this.dataset;
    this.dataset = newDataset;

    firePropertyChange("datasetDropLabel.dataset", oldDataset, newDataset);
  }
}
