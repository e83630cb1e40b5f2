/*
 * Names the outcome of each null or size check on the run inputs; OK means none failed.
 */
package jp.elvera.basicplugins.anova;

/**
 *
 * 実行時に各インスタンスへのnull判定をした結果
 *
 */
enum CheckResult {
    OK, NO_SERIES, NO_SAMPLE_DATA, NO_MEASUREMENT_LIST, NO_DATASET, SINGLE_SAMPLE_GROUP, NO_MEASUREMENT_SELECTION_MODEL, EMPTY_MEASUREMENT_SELECTION;
}
