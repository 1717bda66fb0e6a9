/*
 * Round-trips byte and int records through RecordStoreUtil in the host's in-memory store,
 * including counting records, deleting a store and reading a store that has no records.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Records in the host's in-memory record store. */
public class RecordStoreUtilTest {
	@Test
	public void writesReadsCountsAndDeletesRecords() {
		Host.midlet();
		RecordStoreUtil records = new RecordStoreUtil();
		assertTrue(records.writeRecord("bytes", new byte[]{1, 2, 3}, 1));
		assertArrayEquals(new byte[]{1, 2, 3}, records.readRecord("bytes", 1));
		assertTrue(records.writeIntRecord("ints", new int[]{7, -1, 65536}, 2));
		// Reads three ints from record 2; -1 and 65536 check signed values and values above 16
		// bits.
		assertArrayEquals(new int[]{7, -1, 65536}, records.readIntRecord("ints", 3, 2));
		// Writing record 2 left two records in the store.
		assertEquals(2, records.getRecordCount("ints"));
		records.deleteRecordStore("ints");
		assertEquals(0, records.getRecordCount("ints"));
	}

	@Test
	public void readingAStoreWithNoRecordsGivesNothing() {
		Host.midlet();
		RecordStoreUtil records = new RecordStoreUtil();
		// A store with no records reads back as zeros of the requested length.
		assertArrayEquals(new int[2], records.readIntRecord("none", 2, 1));
		assertNull(records.readRecord("empty", 1));
		// Reading created one empty record, which then reads back as an empty string.
		assertEquals(1, records.getRecordCount("empty")); // reading left an empty record
		assertEquals("", records.readStringRecord("empty", 1));
	}
}
