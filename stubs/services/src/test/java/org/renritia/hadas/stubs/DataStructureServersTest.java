package org.renritia.hadas.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renritia.hadas.btreeindex.stubs.BTreeIndex;
import org.renritia.hadas.btreeindex.stubs.BTreeIndexService;
import org.renritia.hadas.btreeindex.stubs.BTreeIndexesService;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueue;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueueService;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueuesService;
import org.renritia.hadas.hashindex.stubs.HashIndex;
import org.renritia.hadas.hashindex.stubs.HashIndexService;
import org.renritia.hadas.hashindex.stubs.HashIndexes;
import org.renritia.hadas.hashindex.stubs.HashIndexesService;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueue;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueueService;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueuesService;

/**
 * Round trips through the client classes the operators use, against the in-process stand-ins.
 */
public class DataStructureServersTest {

	@BeforeClass
	public static void startServers() {
		DataStructureServers.start();
		DataStructureServers.start();
	}

	private static String name() {
		return UUID.randomUUID().toString();
	}

	@Test
	public void hashIndexesAreSeparateAndIterateByKeyUntilNull() {
		HashIndexes factory = new HashIndexesService().getHashIndexesPort();
		HashIndexService service = new HashIndexService();
		String left = name() + "_leftHashIndex";
		HashIndex l = service.getPort(factory.createHashIndex(left), HashIndex.class);
		HashIndex r = service.getPort(factory.createHashIndex(name() + "_rightHashIndex"), HashIndex.class);
		assertEquals(left, l.getId());

		l.insert("k", "a", "1");
		l.insert("other", "x", "2");
		l.insert("k", "b", "3");
		l.insert("k", "c", "4");
		r.insert("k", "right", "5");
		l.removeById("k", "3");
		l.removeById("k", "5");

		l.beforeFirst("k");
		assertEquals("a", l.next("k"));
		assertEquals("c", l.next("k"));
		assertNull(l.next("k"));
		l.beforeFirst("k");
		assertEquals("a", l.next("k"));
		r.beforeFirst("k");
		assertEquals("right", r.next("k"));
		assertNull(r.next("k"));
		r.beforeFirst("none");
		assertNull(r.next("none"));
	}

	@Test
	public void calendarQueueIsOrderedByTimestampThenInsertion() {
		CalendarQueue q = new CalendarQueueService().getPort(
				new CalendarQueuesService().getCalendarQueuesPort().createCalendarQueue(name()), CalendarQueue.class);
		assertTrue(q.isEmpty());
		assertNull(q.peekFirst());
		q.insert("late", 3000L);
		q.insert("early1", 1000L);
		q.insert("early2", 1000L);
		assertFalse(q.isEmpty());
		assertEquals("early1", q.peekFirst());
		q.removeFirst();
		assertEquals("early2", q.removeFirst());
		assertEquals("late", q.peekFirst());
		q.removeFirst();
		assertTrue(q.isEmpty());
	}

	@Test
	public void linkedQueueIsFifo() {
		LinkedQueue q = new LinkedQueueService().getPort(
				new LinkedQueuesService().getLinkedQueuesPort().createLinkedQueue(name()), LinkedQueue.class);
		q.enqueue("1");
		q.enqueue("2");
		assertEquals("1", q.dequeue());
		q.enqueue("3");
		assertEquals("2", q.dequeue());
		assertEquals("3", q.dequeue());
		assertNull(q.dequeue());
	}

	@Test
	public void bTreeFindsMinAndMaxByFieldValueAfterRemoval() {
		BTreeIndex b = new BTreeIndexService().getPort(
				new BTreeIndexesService().getBTreeIndexesPort().createBTreeIndex(name()), BTreeIndex.class);
		assertNull(b.findMin());
		b.insert(7, "t7.2", "a", 7.2);
		b.insert(7, "t7.9", "b", 7.9);
		b.insert(-2, "t-2.5", "c", -2.5);
		b.insert(3, "t3", "d", 3.0);
		assertEquals("t7.9", b.findMax());
		assertEquals("t-2.5", b.findMin());
		b.remove(7, "b");
		b.remove(-2, "c");
		assertEquals("t7.2", b.findMax());
		assertEquals("t3", b.findMin());
		b.remove(7, "a");
		b.remove(3, "d");
		assertNull(b.findMax());
		assertNull(b.findMin());
	}
}
