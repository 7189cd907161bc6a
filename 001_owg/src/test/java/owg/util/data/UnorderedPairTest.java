/*
 * Uses UnorderedPair as a HashSet key: (a, b) and (b, a) must be one key, while a pair of an
 * object with itself is a different key.
 */
package owg.util.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** UnorderedPair as a hash key, the way RoomManager's collision coverage set uses it. */
class UnorderedPairTest {
	@Test
	void isTheSameHashSetKeyBothWaysRound() {
		HashSet<UnorderedPair<Object>> set = new HashSet<>();
		Object a = new Object(), b = new Object(), c = new Object();
		assertTrue(set.add(new UnorderedPair<>(a, b)));
		// The reversed order is the same key, so add reports no change.
		assertFalse(set.add(new UnorderedPair<>(b, a)));
		assertTrue(set.contains(new UnorderedPair<>(b, a)));
		assertFalse(set.contains(new UnorderedPair<>(a, c)));
		assertFalse(set.contains(new UnorderedPair<>(a, a)));
		// (a, a) is a new key, bringing the set to two entries.
		assertTrue(set.add(new UnorderedPair<>(a, a)));
		assertEquals(2, set.size());
	}
}
