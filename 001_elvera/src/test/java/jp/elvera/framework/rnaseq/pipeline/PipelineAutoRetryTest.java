/*
 * Exercises PipelineAutoRetry's bookkeeping per step Key. started marks an attempt, failure
 * returns a Decision on whether another try is allowed, and reduced records a thread reduction. A
 * retry Ticket moves through request, arm, claim and cancel. The tests call started before each
 * failure, in the order a run would.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import jp.elvera.framework.rnaseq.task.FastpTask;
import jp.elvera.framework.rnaseq.task.ProcessFailedException;

import org.junit.jupiter.api.Test;

class PipelineAutoRetryTest {
	/**
	 * One shared process failure that is classified as an ordinary crash, so each occurrence
	 * counts against the attempt limit.
	 */
	private static final ProcessFailedException CRASH = new ProcessFailedException(1, "fastp", List.of("killed"));

	@Test
	void aFailedStepIsRetriedUntilItsThirdAttemptAndThreadReductionsDoNotCount() {
		PipelineAutoRetry retry = new PipelineAutoRetry();
		PipelineAutoRetry.Key key = PipelineAutoRetry.key(new FastpTask("S1", Path.of("fastp"), "", List.of(Path.of("r.fq")),
				List.of(Path.of("o.fq.gz")), Path.of("j"), Path.of("h"), false));
		// key takes the sample and the step name from the task, so it equals a Key built directly
		// from the same two strings.
		assertEquals(new PipelineAutoRetry.Key("S1", "fastp"), key);
		retry.started(key);
		assertTrue(retry.failure(key, CRASH, List.of()).allowed());
		retry.started(key);
		// A start after a thread reduction is not one of the three ordinary attempts.
		assertTrue(retry.reduced(key, 6, 4).reduction());
		retry.started(key);
		assertTrue(retry.failure(key, CRASH, List.of()).allowed());
		retry.started(key);
		// Four starts, with the one after the reduction uncounted, leave three ordinary attempts,
		// so this third failure reaches the limit of three.
		PipelineAutoRetry.Decision last = retry.failure(key, CRASH, List.of());
		assertFalse(last.allowed());
		assertTrue(last.limitReached());
		assertEquals(3, last.limitedAttempts());
	}

	@Test
	void fullDisksDeniedAccessInvalidInputAndCancellationAreNotRetried() {
		PipelineAutoRetry retry = new PipelineAutoRetry();
		PipelineAutoRetry.Key key = new PipelineAutoRetry.Key("S1", "hisat2");
		retry.started(key);
		// Each of these is treated as not worth retrying, so the decision neither allows a retry
		// nor reports the limit as reached.
		for (Throwable failure : List.of(new IOException("write failed: No space left on device"),
				new java.nio.file.AccessDeniedException("/data/S1.sam"),
				new PipelineValidateInputTask.InvalidInput("truncated", List.of()), new InterruptedException())) {
			PipelineAutoRetry.Decision decision = retry.failure(key, failure, List.of());
			assertFalse(decision.allowed() || decision.limitReached(), failure.toString());
		}
		// The message text alone is enough to classify a plain IOException as disk_full.
		assertEquals("disk_full", retry.failure(key, new IOException("No space left on device"), List.of())
				.classification().kind());
	}

	@Test
	void oneRetryIsPendingAtATimeAndIsClaimedOnlyAfterItsCountdown() {
		PipelineAutoRetry retry = new PipelineAutoRetry();
		// An empty sample name is accepted in a Key.
		PipelineAutoRetry.Key key = new PipelineAutoRetry.Key("", "merge_counts");
		retry.started(key);
		PipelineAutoRetry.Decision decision = retry.failure(key, CRASH, List.of());
		// request issues a Ticket only while none is pending, so the second request on the same
		// decision returns null.
		PipelineAutoRetry.Ticket ticket = retry.request(decision);
		assertNotNull(ticket);
		assertNull(retry.request(decision));
		// A ticket cannot be claimed before arm starts its countdown, which here has more than
		// four seconds left, nor while the countdown is still running.
		assertFalse(retry.claim(ticket));
		assertTrue(retry.arm(ticket));
		assertTrue(retry.remainingMillis(ticket) > 4_000);
		assertFalse(retry.claim(ticket));
		// cancel drops the pending ticket, after which it can no longer be armed.
		assertTrue(retry.cancel());
		assertFalse(retry.pending(ticket));
		assertFalse(retry.arm(ticket));
	}
}
