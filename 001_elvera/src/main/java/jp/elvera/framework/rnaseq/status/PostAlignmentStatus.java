package jp.elvera.framework.rnaseq.status;

/**
 * The step after alignment: assembly and counting, or gene aggregation.
 */
public class PostAlignmentStatus extends AbstractStatus {
	public PostAlignmentStatus() {
		super();
	}

	@Override
	public String toString() {
		return stateText();
	}
}
