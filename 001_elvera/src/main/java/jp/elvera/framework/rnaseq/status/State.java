package jp.elvera.framework.rnaseq.status;

/**
 * The state of one pipeline step of one sample.
 */
public enum State {
	/** Not started yet. */
	WAITING,
	RUNNING,
	DONE,
	ERROR,
	CANCELLED,
	/** Left out because no input or reusable result is available. */
	EXCLUDED,
	/** The input files failed validation. */
	INVALID_INPUT
}
