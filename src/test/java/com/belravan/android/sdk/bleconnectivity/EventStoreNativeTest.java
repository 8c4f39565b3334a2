/*
 * Feeds EventStoreNative byte streams built by EventStreamEncoder and checks what reaches its
 * listener as strokes and as events. The strokes and events lists collect the listener's calls;
 * every store from newStore writes to the same two lists. parsePendingData returns how many bytes
 * it consumed, and the last test feeds the unconsumed remainder back in a second call.
 */
package com.belravan.android.sdk.bleconnectivity;

import static com.belravan.standin.EventStreamEncoder.event;
import static com.belravan.standin.EventStreamEncoder.join;
import static com.belravan.standin.EventStreamEncoder.longBytes;
import static com.belravan.standin.EventStreamEncoder.stroke;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belravan.android.sdk.data.ink.StrokeData;
import com.belravan.android.sdk.data.primitives.PointData;
import com.belravan.android.sdk.event.StrokeEventData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventStoreNativeTest {

	// page address and times whose bytes hold the flags and the escape byte
	private static final long PAGE = 0x7F0100L;
	private static final long PENSTART = 6075990677706917200L;

	/**
	 * Shared by every store this instance creates; the split test clears them before each cut.
	 */
	private final List<StrokeData> strokes = new ArrayList<StrokeData>();
	private final List<Object[]> events = new ArrayList<Object[]>();

	private EventStoreNative newStore() {
		return new EventStoreNative(new EventStoreListener() {
			public void onStroke(StrokeData stroke) {
				strokes.add(stroke);
			}

			public void onEvent(int eventType, byte[] args, long timestamp, long pageAddress, int x, int y) {
				events.add(new Object[] {eventType, args, timestamp, pageAddress, x, y});
			}
		});
	}

	@Test
	public void strokeComesOutWithItsPointsTimesAndPageAddress() {
		// Event 1 carries the page address; the stroke starts at 2000 with points (10,20) at
		// offset 0 and (300,65535) at offset 13, so its last point is stamped 2013.
		byte[] stream = join(event(1, 1000L, longBytes(PAGE)), stroke(2000L, 10, 20, 0, 300, 65535, 13));
		// A complete stream is consumed in full.
		assertEquals(stream.length, newStore().parsePendingData(stream));

		StrokeData stroke = strokes.get(0);
		assertEquals(PAGE, stroke.getPageAddress());
		assertEquals(2, stroke.getPointCount());
		PointData last = stroke.getPoints().get(1);
		assertArrayEquals(new long[] {300, 65535, 2013L}, new long[] {last.x, last.y, last.getTimestamp()});
		StrokeEventData strokeEvent = new StrokeEventData(stroke);
		// The stroke event takes the stroke's start time, 2000, not the time of its last point.
		assertEquals(2000L, strokeEvent.getTimestamp());
		assertEquals(PAGE, strokeEvent.getArchive().getPageId());
	}

	@Test
	public void eventsComeOutWithTheirArgsTimePageAddressAndPenPosition() {
		byte[] tap = {0x01, 0x01, (byte) 0x90, 0x01, 0x2C, 0x01};
		byte[] button = join(new byte[16], new byte[] {0x02, 0x02, 0x05});
		byte[] archive = join(new byte[] {0x1D, 0x01, 2, 5}, "0123456789abcdef01".getBytes());
		// Six events in all (types 1, 4, 2, 4, 0 and 0x20); the stroke in between goes to
		// onStroke, not onEvent.
		newStore().parsePendingData(join(event(1, 1L, longBytes(PAGE)), stroke(5L, 7, 8, 0, 9, 10, 1),
				event(4, 100L, tap), event(2, 200L, button), event(4, 300L, archive),
				event(0, 400L, longBytes(PENSTART)), event(0x20, 500L, new byte[0])));

		assertEquals(6, events.size());
		// The later events carry the page address and the pen position (9,10) of the stroke's last
		// point.
		assertArrayEquals(new Object[] {4, tap, 100L, PAGE, 9, 10}, events.get(1));
		assertArrayEquals(new Object[] {2, button, 200L, PAGE, 9, 10}, events.get(2));
		assertArrayEquals(new Object[] {4, archive, 300L, PAGE, 9, 10}, events.get(3));
		// For the type-0 event, the page-address field carries the PENSTART value given as its
		// argument.
		assertEquals(PENSTART, events.get(4)[3]);
		// Type 0x20 maps to the unknown storage event type.
		assertEquals(StorageEventType.VES_STORAGEEVENT_UNKNOWN, StorageEventType.fromCode((Integer) events.get(5)[0]));
	}

	@Test
	public void partialAndEscapedInputIsKeptUntilItsFrameIsComplete() {
		byte[] stream = join(new byte[] {(byte) 0xE0}, event(1, 0x7F0001L, longBytes(PAGE)),
				stroke(0x17F00L, 1, 0x7F, 0, 0x100, 1, 0x7F));
		// Splits the stream at every position from 0 to its full length, empty prefix included.
		for (int cut = 0; cut <= stream.length; cut++) {
			strokes.clear();
			events.clear();
			EventStoreNative store = newStore();
			int used = store.parsePendingData(Arrays.copyOf(stream, cut));
			byte[] rest = Arrays.copyOfRange(stream, used, stream.length);
			// The second call must consume the whole remainder, so bytes held back from the first
			// call are never lost or counted twice.
			assertEquals(rest.length, store.parsePendingData(rest));

			assertEquals(1, events.size());
			assertEquals(PAGE, strokes.get(0).getPageAddress());
			PointData last = strokes.get(0).getPoints().get(1);
			// The last point's time is the stroke start plus its offset: 0x17F00 + 0x7F = 0x17F7F.
			assertArrayEquals(new long[] {0x100, 1, 0x17F7FL}, new long[] {last.x, last.y, last.getTimestamp()});
		}
	}
}
