package jp.elvera.framework.rnaseq.status;

/**
 * A cell of the process table: the state of one step of one sample. Subclasses show their result
 * through toString once the step is done.
 */
public abstract class AbstractStatus {
	private volatile State state = State.WAITING;

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public String getRunningText() {
		return "Running…";
	}

	public String getCancelledText() {
		return "Cancelled";
	}

	public String getErrorText() {
		return "Error";
	}

	/**
	 * The text for the states that have no result: running, cancelled, error, invalid input,
	 * excluded; empty otherwise.
	 */
	protected String stateText() {
		return switch (state) {
		case RUNNING -> getRunningText();
		case CANCELLED -> getCancelledText();
		case ERROR -> getErrorText();
		case INVALID_INPUT -> "Invalid input";
		case EXCLUDED -> "Excluded";
		default -> "";
		};
	}
}
