/*
 * Drives the running game from JUnit: each test changes room or builds entities on the GL thread
 * through GameTestSupport, lets a few game steps pass, then reads state back on the GL thread and
 * asserts on it. The enter helper catches the RoomChangeException that a room change throws, so a
 * change can be started outside a step. The progress file in the save directory is shared with the
 * game, so its bytes are read before all tests and written back after them when it existed.
 */
package owg.lgm.supersawman;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jogamp.newt.event.KeyEvent;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.GameTestSupport;
import owg.lgm.core.Monster;
import owg.lgm.core.room.RoomManager.RoomChangeException;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.accessories.SuperSawmanScripts;
import owg.lgm.supersawman.enema.Deathdog;

/** The play jobs of Super Sawman in the running game: running, collisions, going to the next room, progress. */
public class SuperSawmanPlayTest {
	private static File progressFile;
	private static byte[] savedProgress;

	@BeforeAll
	public static void startAndKeepTheSave() throws Exception {
		GameTestSupport.start();
		progressFile = new File(Game.game.saveDir, "progress.dat");
		// Null records that no save existed before the tests, and restoreTheSave then writes
		// nothing.
		savedProgress = progressFile.exists() ? Files.readAllBytes(progressFile.toPath()) : null;
	}

	@AfterAll
	public static void restoreTheSave() throws Exception {
		if (savedProgress != null)
			Files.write(progressFile.toPath(), savedProgress);
	}

	@Test
	public void sawmanRunsRightAlongTheGroundWhileDIsHeld() throws Exception {
		enter(() -> Monster.room_goto("room1"));
		Sawman sawman = GameTestSupport.onGLThread(() -> Entity.instance(Sawman.class));
		double[] before = GameTestSupport.onGLThread(() -> new double[] { sawman.x, sawman.y });
		// D is held for 10 steps, and the check below needs at least 6 * 8 = 48 pixels of movement
		// to the right.
		key(KeyEvent.EVENT_KEY_PRESSED);
		GameTestSupport.waitForSteps(10);
		key(KeyEvent.EVENT_KEY_RELEASED);
		GameTestSupport.waitForSteps(2);
		double[] after = GameTestSupport.onGLThread(() -> new double[] { sawman.x, sawman.y,
				sawman.place_free(sawman.x, sawman.y + 1) ? 1 : 0 });
		assertTrue(after[0] >= before[0] + 6 * 8, "x went from " + before[0] + " to " + after[0]);
		// The y must not change, so he neither fell nor jumped while running.
		assertEquals(before[1], after[1]);
		assertEquals(0, after[2], "ground under his feet");
	}

	@Test
	public void deathdogAndGroundEachGetTheOtherInCollide() throws Exception {
		enter(() -> Monster.room_goto("room1"));
		List<Entity> touchedGround = new CopyOnWriteArrayList<>();
		Deathdog dog = GameTestSupport.onGLThread(() -> {
			// This anonymous Ground records every entity passed to its collide. The dog is placed
			// 16 and 20 pixels from the ground's origin, so that one step of collision checking
			// can pair them.
			new Ground(400, 200) {
				@Override
				public void collide(Entity other) {
					touchedGround.add(other);
				}
			};
			return new Deathdog(416, 220);
		});
		GameTestSupport.waitForSteps(1);
		assertTrue(touchedGround.contains(dog));
		// A positive da shows that the dog's own collide also ran with the ground.
		assertTrue(GameTestSupport.onGLThread(() -> dog.da) > 0, "Deathdog.collide(Ground) counts it sunk in");
	}

	@Test
	public void roomGotoNextGoesFromTheBriefingToRoom1() throws Exception {
		enter(() -> Monster.room_goto("Briefaaa"));
		enter(Monster::room_goto_next);
		assertEquals("room1", GameTestSupport.onGLThread(() -> Monster.room().name));
		assertTrue(GameTestSupport.onGLThread(() -> Entity.instance_exists(Sawman.class)));
	}

	@Test
	public void progressIsWrittenOnlyForwardAndTheMenuReadsItBack() throws Exception {
		int[] read = GameTestSupport.onGLThread(() -> {
			// With no file, creating a Menuchoices is expected to write progress 1, which the
			// first read checks.
			progressFile.delete();
			new Menuchoices(0, 0).destroy();
			int first = readProgress();
			SuperSawmanScripts.progress(3);
			// A lower value after 3 must leave the file at 3.
			SuperSawmanScripts.progress(2);
			// The global is cleared so that the second Menuchoices has to set it again from the
			// file; 3 is expected.
			SuperSawmanGlobals.global.progresse = 0;
			new Menuchoices(0, 0).destroy();
			return new int[] { first, readProgress(), SuperSawmanGlobals.global.progresse };
		});
		assertArrayEquals(new int[] { 1, 3, 3 }, read);
	}

	@Test
	public void aRoomChangeWithATransitionFreesTheImageOfTheOldRoom() throws Exception {
		enter(() -> Monster.room_goto("room1"));
		int before = GameTestSupport.onGLThread(SuperSawmanPlayTest::countTextures);
		enter(() -> {
			// A nonzero transition kind routes the change through a transition. The finally resets
			// it to 0 before the RoomChangeException reaches enter.
			Monster.transition_kind(7);
			try {
				Monster.room_goto("room1");
			} finally {
				Monster.transition_kind(0);
			}
		});
		assertEquals(before, (int) GameTestSupport.onGLThread(SuperSawmanPlayTest::countTextures));
	}

	/**
	 * Probes texture names 1 to 65535 with glIsTexture, so it must run on the GL thread.
	 */
	private static int countTextures() {
		int n = 0;
		for (int name = 1; name < 65536; name++)
			if (Game.game.roomManager.getEGL().getGL().glIsTexture(name))
				n++;
		return n;
	}

	/** Runs a room change on the GL thread, as a step would, and waits until the new room has stepped. */
	private static void enter(Runnable roomChange) throws Exception {
		GameTestSupport.onGLThread(() -> {
			try {
				roomChange.run();
			} catch (RoomChangeException e) {
			}
			return null;
		});
		GameTestSupport.waitForSteps(2);
	}

	/** Sends a D key event to the game window, the way NEWT delivers one from the keyboard. */
	private static void key(short type) {
		Game.game.frame.enqueueEvent(true, KeyEvent.create(type, Game.game.frame, System.currentTimeMillis(), 0,
				KeyEvent.VK_D, KeyEvent.VK_D, 'd'));
	}

	private static int readProgress() throws Exception {
		try (FileReader reader = new FileReader(progressFile)) {
			// Returns the first char of the file as its code, for example 3 for a saved progress
			// of 3, or -1 if the file is empty.
			return reader.read();
		}
	}
}
