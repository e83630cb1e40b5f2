/*
 * Holds the validation and prediction databases named in the plugin config and merges their
 * miRNA-gene pairs in two stages. collectPairs folds the selected databases of each group into one
 * pair set by that group's combination, and combinePairs joins the two group results by the global
 * combination. The constructor runs config loading, both collections and the join in that order.
 * Each combination setter recomputes the affected stages and then notifies that group's listeners
 * followed by the global ones. Property-change listeners are attached to every database. save
 * writes the three combinations and then each database's own settings.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.PropertiesConfigurationLayout;

public class TargetsDatabaseSetting {

	/**
	 * Rule for merging pairs across selected validation databases; the prediction and global
	 * fields below play the same role for their stage.
	 */
	TargetsCombination validatedCombination;

	TargetsCombination predictedCombination;
	
	TargetsCombination globalCombination;

	ValidationDatabase[] validationDatabases;

	PredictionDatabase[] predictionDatabases;

	List validationListeners;
	
	List predictionListeners;
	
	List globalListeners;

	/**
	 * Cached result of the validation stage; predictionPairs holds the prediction stage and
	 * combinedPairs the global join. All are recomputed only by the load and combine methods.
	 */
	MiRNAGenePair[] validationPairs;

	MiRNAGenePair[] predictionPairs;
	
	MiRNAGenePair[] combinedPairs;

	final private transient Object cleaner = new SettingFinalizer(this);

	static final Logger logger = Logger.getLogger(TargetsDatabaseSetting.class.getName());

	private static final String VALIDATION_DATABASES_KEY = "validation.databases";

	private static final String PREDICTION_DATABASES_KEY = "prediction.databases";

	private static final String VALIDATED_COMBINATION_KEY = "validatedTargetsCombination";

	private static final String PREDICTED_COMBINATION_KEY = "predictedTargetsCombination";


	private static final String GLOBAL_COMBINATION_KEY = "globalCombination";
	
	/**
	 * The listener lists must exist before loadConfig, and loadConfig must come before the pair
	 * loads, because collectPairs reads the database arrays and combinations that it sets.
	 */
	public TargetsDatabaseSetting() {
		validationPairs = new MiRNAGenePair[0];
		predictionPairs = new MiRNAGenePair[0];
		combinedPairs = new MiRNAGenePair[0];
		validationListeners = new ArrayList();
		predictionListeners = new ArrayList();
		globalListeners = new ArrayList();
		loadConfig();
		loadValidationPairs();
		loadPredictionPairs();
		combinePairs();
	}

	public TargetsCombination getValidatedTargetsCombination() {
		return validatedCombination;
	}

	public TargetsCombination getPredictedTargetsCombination() {
		return predictedCombination;
	}
	
	public TargetsCombination getGlobalCombination() {
		return globalCombination;
	}
	

	public ValidationDatabase[] getValidationDatabases() {
		return validationDatabases;
	}

	public PredictionDatabase[] getPredictionDatabases() {
		return predictionDatabases;
	}

	@SuppressWarnings("unchecked")
	private final void loadConfig() {
		// A missing key falls back to the default combination held in
		// FindMiRNATargetsConfigUtilities.
		validatedCombination = TargetsCombination.get(FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(
				VALIDATED_COMBINATION_KEY, FindMiRNATargetsConfigUtilities.databaseCombination.toString()));
		predictedCombination = TargetsCombination.get(FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(
				PREDICTED_COMBINATION_KEY, FindMiRNATargetsConfigUtilities.predictionCombination.toString()));
		globalCombination = TargetsCombination.get(FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(
				GLOBAL_COMBINATION_KEY, FindMiRNATargetsConfigUtilities.defaultCombination.toString()));

		// Layout comments and blank lines only shape how the properties file is written; they do
		// not affect the values read.
		PropertiesConfigurationLayout layout = FindMiRNATargetsConfigUtilities.getConfigWrapper().getConfig()
				.getLayout();
		layout.setComment(VALIDATED_COMBINATION_KEY, "Combination");
		layout.setBlancLinesBefore(VALIDATED_COMBINATION_KEY, 1);

		List tmpList = FindMiRNATargetsConfigUtilities.getConfigWrapper().getList(VALIDATION_DATABASES_KEY,
				FindMiRNATargetsConfigUtilities.databaseNames);
		layout.setComment(VALIDATION_DATABASES_KEY, "Validation Databases");
		layout.setBlancLinesBefore(VALIDATION_DATABASES_KEY, 1);
		// One database object is built per configured name, in list order; each reads its own
		// settings through readConfig.
		validationDatabases = new ValidationDatabase[tmpList.size()];
		for (int i = 0, len = validationDatabases.length; i < len; i++) {
			validationDatabases[i] = new ValidationDatabase((String) tmpList.get(i));
		}

		tmpList = FindMiRNATargetsConfigUtilities.getConfigWrapper().getList(PREDICTION_DATABASES_KEY,
				FindMiRNATargetsConfigUtilities.predictionNames);
		layout.setComment(PREDICTION_DATABASES_KEY, "Prediction Databases");
		layout.setBlancLinesBefore(PREDICTION_DATABASES_KEY, 1);
		predictionDatabases = new PredictionDatabase[tmpList.size()];
		for (int i = 0, len = predictionDatabases.length; i < len; i++) {
			predictionDatabases[i] = new PredictionDatabase((String) tmpList.get(i));
		}

		// Each database gets its own listener instance bound to this setting, so property changes
		// from any database reach this object.
		for(int i = 0, len = validationDatabases.length; i < len; i++) {
			validationDatabases[i].addPropertyChangeListener(new ValidatedTargetsListener(this));
		}

		for(int i = 0, len = predictionDatabases.length; i < len; i++) {
			predictionDatabases[i].addPropertyChangeListener(new PredictedTargetsListener(this));
		}
	}

	public void setValidatedTargetsCombination(TargetsCombination combination) {
		validatedCombination = combination;
		onValidationCombinationChanged();
	}

	public void setPredictedTargetsCombination(TargetsCombination combination) {
		predictedCombination = combination;
		onPredictionCombinationChanged();
	}
	
	public void setGlobalCombination(TargetsCombination combination) {
		globalCombination = combination;
		onGlobalCombinationChanged();
	}

	public void addValidationCombinationListener(CombinationListener listener) {
		validationListeners.add(listener);
	}

	public void addPredictionCombinationListener(CombinationListener listener) {
		predictionListeners.add(listener);
	}

	public void addGlobalCombinationListener(CombinationListener listener) {
		globalListeners.add(listener);
	}

	public void removeValidationCombinationListener(CombinationListener listener) {
		validationListeners.remove(listener);
	}

	public void removePredictionCombinationListener(CombinationListener listener) {
		predictionListeners.remove(listener);
	}

	public void removeGlobalCombinationListener(CombinationListener listener) {
		globalListeners.remove(listener);
	}

	public MiRNAGenePair[] getValidationMiRNAGenePairs() {
		return validationPairs;
	}

	private void loadValidationPairs() {
		validationPairs = collectPairs(validationDatabases, validatedCombination);
	}

	public MiRNAGenePair[] getPredictionMiRNAGenePairs() {
		return predictionPairs;
	}

	private void loadPredictionPairs() {
		predictionPairs = collectPairs(predictionDatabases, predictedCombination);
	}

	private void combinePairs() {
		// A group with nothing selected is left out of the join entirely, rather than counted as
		// an empty set that would empty an intersection. With both groups unselected the result is
		// the prediction group's empty array.
		if(!anySelected(validationDatabases)) {
			combinedPairs = predictionPairs.clone();
			return;
		}
		if(!anySelected(predictionDatabases)) {
			// clone keeps combinedPairs a separate array from the stage result it copies.
			combinedPairs = validationPairs.clone();
			return;
		}
		Set tmpSet = new HashSet();
		tmpSet.addAll(Arrays.asList(validationPairs));
		// Example: validation {A, B} and prediction {B, C} give {B} for INTERSECTION and {A, B, C}
		// for UNION; any other value leaves the validation set as it is.
		switch (globalCombination) {
		case INTERSECTION:
			tmpSet.retainAll(new HashSet(Arrays.asList(predictionPairs)));
			break;
		case UNION:
			tmpSet.addAll(Arrays.asList(predictionPairs));
			break;
		}
		combinedPairs = (MiRNAGenePair[]) tmpSet.toArray(new MiRNAGenePair[0]);
	}

	/**
	 * Tests selection, not pair count, so a selected database that yields no pairs still takes
	 * part in the join.
	 */
	private boolean anySelected(MiRNADatabase[] databases) {
		for(MiRNADatabase database : databases) {
			if(database.isSelected()) {
				return true;
			}
		}
		return false;
	}

	public MiRNAGenePair[] getMiRNAGenePairs() {
		return combinedPairs;
	}

	/**
	 * Recomputes in dependency order: stage pairs, then the join, then validation listeners, then
	 * global listeners, so every listener sees updated arrays.
	 */
	final void onValidationCombinationChanged() {
		loadValidationPairs();
		combinePairs();
		fireValidationCombinationListeners();
		fireGlobalCombinationListeners();
	}

	final void onPredictionCombinationChanged() {
		loadPredictionPairs();
		combinePairs();
		firePredictionCombinationListeners();
		fireGlobalCombinationListeners();
	}

	private void onGlobalCombinationChanged() {
		combinePairs();
		fireGlobalCombinationListeners();
	}

	/**
	 * The first selected database seeds the set, and each later selected one is merged by the
	 * combination. Example with INTERSECTION: {A, B}, then {B, C}, then {B} gives {B}.
	 */
	private MiRNAGenePair[] collectPairs(MiRNADatabase[] databases, TargetsCombination combination) {
		Set tmpSet = new HashSet();
		boolean first = true;
		List tmpList;
		for(MiRNADatabase database : databases) {
			if(database.isSelected()) {
				// If the first selected database fails to load, the seed stays empty while first
				// is still cleared, so an INTERSECTION result stays empty.
				if(first) {
					try {
					tmpSet.addAll(Arrays.asList(database.getMiRNAGenePairs()));
					}
					catch(FindMiRNATargetsDatabaseFileException e) {
						logger.log(Level.WARNING, database.getFilePath() + " has a problem.", e);
					}
				}
				else {
					// The empty list stays in place when loading fails, so a failed later database
					// empties an INTERSECTION and leaves a UNION unchanged.
					tmpList = new ArrayList();
					try {
						tmpList = Arrays.asList(database.getMiRNAGenePairs());
					}
					catch(FindMiRNATargetsDatabaseFileException e) {
						logger.log(Level.WARNING, database.getFilePath() + " has a problem.", e);
					}
					switch (combination) {
					case INTERSECTION:
						tmpSet.retainAll(new HashSet(tmpList));
						break;
					case UNION:
						tmpSet.addAll(tmpList);
						break;
					}
				}
				first = false;
			}
		}
		return (MiRNAGenePair[]) tmpSet.toArray(new MiRNAGenePair[0]);
	}

	/**
	 * Listeners run in the order added; adding or removing one from inside combinationChanged
	 * modifies the ArrayList mid-iteration, which its iterator reports with
	 * ConcurrentModificationException.
	 */
	private void fireValidationCombinationListeners() {
		for (Iterator i = validationListeners.iterator(); i.hasNext();) {
			((CombinationListener) i.next()).combinationChanged(this);
		}
	}

	private void firePredictionCombinationListeners() {
		for (Iterator i = predictionListeners.iterator(); i.hasNext();) {
			((CombinationListener) i.next()).combinationChanged(this);
		}
	}

	private void fireGlobalCombinationListeners() {
		for (Iterator i = globalListeners.iterator(); i.hasNext();) {
			((CombinationListener) i.next()).combinationChanged(this);
		}
	}

	/**
	 * Combinations are written by toString, the form loadConfig passes to TargetsCombination.get
	 * when reading them back.
	 */
	public void save() {
		FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(VALIDATED_COMBINATION_KEY, validatedCombination.toString());
		FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(PREDICTED_COMBINATION_KEY, predictedCombination.toString());
		FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(GLOBAL_COMBINATION_KEY, globalCombination.toString());
		for(ValidationDatabase database : validationDatabases) {
			database.save();
		}
		for(PredictionDatabase database : predictionDatabases) {
			database.save();
		}
	}

}
