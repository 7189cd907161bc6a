/*
 * Checks Property's set path: a value passes through the owner's parameterModification before it
 * is stored, and strong or weak listeners get old and new values unless the setter names them as
 * the source. Also checks PropertyUtil's reflection over Property fields in a two-class hierarchy,
 * their names and runtime annotations.
 */
package owg.util.data.property;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Property's set path through its owner and listeners, and PropertyUtil's reflection over Property fields. */
class PropertyTest {
	/** Replaces a proposed null by "none", as WLabel does for its icon colour. */
	static class Owner implements PropertyModifier<Object> {
		/**
		 * Built with this owner, so every set goes through parameterModification.
		 */
		final Property<String> text = new Property<>(this, String.class, "start");

		@Override
		public Object parameterModification(PropertyImmutable<?> property, Object current, Object proposed) {
			return proposed == null ? "none" : proposed;
		}
	}

	@Test
	void setStoresTheOwnersReplacementAndTellsListenersOldAndNew() {
		Owner o = new Owner();
		List<String> seen = new ArrayList<>(), seenByOther = new ArrayList<>();
		PropertyListener<String> l = (p, oldV, newV) -> seen.add(oldV + "->" + newV);
		PropertyListener<Object> other = (p, oldV, newV) -> seenByOther.add(oldV + "->" + newV);
		o.text.addListener(l);
		// Registered weakly; the reachabilityFence at the end keeps it alive for the whole test.
		o.text.addWeakListener(null, other);

		// null is replaced by "none" before it is stored, and listeners see the replacement.
		o.text.set(null);
		assertEquals("none", o.text.get());
		// The listener passed to set is not told of its own change; only other hears none->x.
		o.text.set("x", l);
		assertEquals("x", o.text.get());
		assertEquals(List.of("start->none"), seen);
		assertEquals(List.of("start->none", "none->x"), seenByOther);

		// After removal only other hears the set to y.
		o.text.removeListener(null, l);
		o.text.set("y");
		assertEquals(List.of("start->none"), seen);
		assertEquals("x->y", seenByOther.get(2));
		Reference.reachabilityFence(other); // the weak listener must stay alive until here
	}

	/**
	 * RUNTIME retention lets PropertyUtil read Tab by reflection.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface Tab {
		String value();
	}

	static class Base {
		/**
		 * Static, so it must not be among an instance's properties.
		 */
		static Property<Integer> shared = new Property<>(0);
		Property<Integer> count = new Property<>(1);
		String notAProperty = "s";
	}

	static class Sub extends Base {
		@Tab("Looks")
		private final Property<Boolean> visible = new Property<>(true);
		/**
		 * A null field holds no Property and is left out.
		 */
		Property<String> unset = null;
	}

	@Test
	void propertyUtilFindsInheritedPropertyFieldsByName() {
		Sub s = new Sub();
		// Instance Property fields only, the inherited one before the subclass's private one;
		// shared, notAProperty and unset are absent.
		assertArrayEquals(new Property<?>[] {s.count, s.visible}, PropertyUtil.getProperties(s));
		assertEquals("count", PropertyUtil.nameOf(s.count, s));
		assertEquals("visible", PropertyUtil.nameOf(s.visible, s));
		assertEquals("Looks", PropertyUtil.getAnnotation(s.visible, s, Tab.class).value());
		assertNull(PropertyUtil.getAnnotation(s.count, s, Tab.class));
		assertEquals(0, PropertyUtil.getAnnotations(s.count, s).length);
		assertSame(Tab.class, PropertyUtil.getAnnotations(s.visible, s)[0].annotationType());
		// A Property that no field of s holds has no name: IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> PropertyUtil.nameOf(new Property<>(2), s));
	}
}
