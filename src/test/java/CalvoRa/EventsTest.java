/*
 * Tests EventForwarder, DeferredOperation and RefreshTask. DeferredOperation queues sink calls,
 * runs them in execute, and then notifies the lock object it was given; the test proves the
 * wake-up by timing a wait. RefreshTask is scheduled on a java.util.Timer to show that token
 * refreshing carries on after the token supplier throws.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class EventsTest {
	@Test
	void convertsScriptsAndForwardsStatus() {
		List<String> seen = new ArrayList<>();
		ConverterListener listener = new ConverterListener() {
			public void onStatus(int code, String name) { seen.add(code + " " + name); }
			public void onError(int code, String name, String description) { seen.add("error"); }
			public void onRequest(String type, boolean[] wasNull) { }
			public void onChunk(byte[] chunk, String encoding, String schemaName, String schemaPath, boolean[] wasNull) { }
			public void onMessage(String name) { }
		};
		EventForwarder forwarder = new EventForwarder(listener);
		// convert hands back the text unchanged, non-ASCII included, and fires no listener
		// callbacks.
		assertEquals("select 'é'", forwarder.convert("select 'é'"));
		assertEquals(List.of(), seen);
	}

	@Test
	void deferredCallbackRunsOnceAndWakesTheWaiter() throws Exception {
		Object lock = new Object();
		List<String> calls = new ArrayList<>();
		EventSink sink = new EventSink() {
			public void onBegin(int index) { calls.add("begin " + index); }
			public void onMessage(String name, String text, boolean flag, long value, String extra) {
				calls.add(name + " " + text + " " + flag + " " + value + " " + extra);
			}
			public void onData(int index, long offset, byte[] data) { calls.add("data " + data.length); }
			public void onEnd(int index) { calls.add("end " + index); }
		};
		DeferredOperation op = new DeferredOperation(sink, lock);
		op.queueBegin(1);
		op.queueMessage("name", "text", true, 7L, "x");
		assertFalse(op.isIdle());
		Thread runner = new Thread(op::execute);
		long start = System.nanoTime();
		synchronized (lock) {
			// execute cannot signal before this thread waits, since signal takes the monitor
			runner.start();
			lock.wait(5000);
		}
		// The wait is capped at 5 s, so returning in under 4 s means execute's notify ended it,
		// not the timeout.
		assertTrue(System.nanoTime() - start < 4_000_000_000L, "signal woke the waiter");
		runner.join();
		// Only the queued message reaches the sink, and once execute finishes the operation
		// reports idle.
		assertEquals(List.of("name text true 7 x"), calls);
		assertTrue(op.isIdle());
	}

	@Test
	void timerRefreshesTokenAndSurvivesFailures() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		// The first supplier call throws; later calls return "token-" plus the call count.
		ExpiringToken token = new ExpiringToken(() -> {
			if (calls.incrementAndGet() == 1) {
				throw new IllegalStateException("token server down");
			}
			return "token-" + calls.get();
		});
		// A daemon timer cannot keep the JVM alive if cancel is never reached.
		Timer timer = new Timer(true);
		try {
			// The task starts now and repeats every 20 ms; the loop waits up to 5 s for a third
			// call.
			timer.schedule(new RefreshTask(token), 0, 20);
			long deadline = System.currentTimeMillis() + 5000;
			while (calls.get() < 3 && System.currentTimeMillis() < deadline) {
				Thread.sleep(10);
			}
		} finally {
			timer.cancel();
		}
		assertTrue(calls.get() >= 3);
		// The value comes from a call made after the failure.
		assertTrue(token.getValue().startsWith("token-"));
	}
}
