/**
 * The level's item table. Its rows are numbered, three ints a row: item, x, y.
 * ITEMS holds what lies on the floor or in a chest at (x, y); LOCKS holds what
 * the locked gate, door or switch at (x, y) needs. A cleared row holds item -1.
 */
public class ItemTable {
	// Rows 7, 8 and 10 are filled when 7, 8 and 9 are taken
	static final int[] ITEMS = {
		20, 10, 8,
		4, 6, 8,
		1, 2, 9,
		7, 9, 5,
		8, 1, 5,
		9, 10, 9,
		15, 10, 1,
		-1, 0, 0,
		-1, 0, 0,
		16, 3, 2,
		-1, 0, 0,
		17, 3, 8,
		18, 7, 9,
		0, 1, 7,
		5, 2, 5,
		6, 10, 6
	};
	// Row 3 is the last door, opened by the three pieces
	static final int[] LOCKS = {
		20, 5, 4,
		-1, 0, 0,
		-1, 0, 0,
		3, 7, 0
	};
	static final String[] NAMES = {
		"短剑", "长剑", "战斧", "三块碎片", "药水", "火把", "护身符", "旧地图", "布袋", "石板",
		"铜钥匙", "银钥匙", "金钥匙", "骨钥匙", "碎片之一", "碎片之二", "碎片之三", "日记", "信件", "遗物", "钥匙"
	};

	private static int[] items = null;
	private static int[] locks = null;
	private static int keyRow = -1;

	/** Lays out the level's items and locks anew. */
	public static void load() {
		// The constant tables are never written; play changes only these copies, so each load
		// brings back every item and lock.
		items = new int[ITEMS.length];
		System.arraycopy(ITEMS, 0, items, 0, ITEMS.length);
		locks = new int[LOCKS.length];
		System.arraycopy(LOCKS, 0, locks, 0, LOCKS.length);
		keyRow = -1;
	}

	private static int findRow(int[] rows, int x, int y) {
		for (int i = 0; i < rows.length; i += 3) {
			// A cleared row (item -1) is skipped, so a taken item's cell reads as empty although
			// its x and y stay in the row.
			if (rows[i] != -1 && rows[i + 1] == x && rows[i + 2] == y)
				return i / 3;
		}
		return -1;
	}

	/** The item that the lock at (x, y) needs, -1 where none is needed. */
	public static int itemIdAt(int x, int y) {
		// Sets keyRow as well, which lockRow returns until the next call.
		keyRow = findRow(locks, x, y);
		return keyRow == -1 ? -1 : locks[keyRow * 3];
	}

	/** The row that itemIdAt found last. */
	public static int lockRow() {
		return keyRow;
	}

	/** Unlocks the lock of the given row for good. */
	public static void applyItem(int row, int x, int y) {
		// Only the item is cleared; findRow then skips the row, so itemIdAt gives -1 there from
		// now on.
		locks[row * 3] = -1;
	}

	/** The item lying at (x, y), -1 where none. */
	public static int floorItemAt(int x, int y) {
		int row = findRow(items, x, y);
		return row == -1 ? -1 : items[row * 3];
	}

	public static void clearItem(int item, int x, int y) {
		int row = findRow(items, x, y);
		// Clears only while that row still holds this item, so taking the same cell twice does
		// nothing.
		if (row != -1 && items[row * 3] == item)
			items[row * 3] = -1;
	}

	public static void placeItem(int row, int item, int x, int y) {
		// Overwrites x and y as well, so a cleared row such as 7, 8 or 10 can hold an item at a
		// new cell.
		items[row * 3] = item;
		items[row * 3 + 1] = x;
		items[row * 3 + 2] = y;
	}

	public static String itemTitle(int item) {
		// Ids 0 to 2, the first three names, count as weapons.
		return item < 3 ? "得到武器" : "得到物品";
	}

	public static String itemName(int item) {
		// item must lie from 0 to 20, the indices of NAMES.
		return NAMES[item];
	}
}
