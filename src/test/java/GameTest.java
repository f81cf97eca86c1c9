import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The game as MicroEmulator starts it, without a display; the tests step the world themselves.
public class GameTest {
	@BeforeClass
	public static void startGame() throws Exception {
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "GameMidlet"});
		Game.canvas.stop();
		Thread.sleep(300);
	}

	@Before
	public void restart() {
		GameCanvas.keyState = 0;
		Game.startLevel();
	}

	// Runs the frames of the given time with the given keys held.
	private static void play(int keys, int milliseconds) {
		GameCanvas.keyState = keys;
		for(int time = 0; time < milliseconds; time += GameCanvas.currentFrameDelay()) {
			Game.tick();
		}
	}

	private static double x(Body body) {
		return body.position.x / 65536.0;
	}

	// Sets every body of the vehicle at sign * its place + (dx, dy), at rest.
	private static void moveAll(int sign, int dx, int dy) {
		for(int i = 0; i < Game.bodies.length; ++i) {
			Body body = Game.bodies[i];
			body.position.x = sign * body.position.x + dx;
			body.position.y = sign * body.position.y + dy;
			body.prevPosition.set(body.position);
		}
	}

	@Test
	public void upDrivesAlongTheTerrain() {
		play(0, 1000);
		assertEquals(40, x(Game.rear), 1);
		play(1, 2000);
		assertTrue(x(Game.rear) > 150);
		assertFalse(Game.crashed);
	}

	@Test
	public void downBrakes() {
		play(1, 500);
		double start = x(Game.rear);
		play(0, 1000);
		double coasted = x(Game.rear) - start;
		restart();
		play(1, 500);
		play(2, 1000);
		assertTrue(x(Game.rear) - start < coasted - 3);
	}

	@Test
	public void leaningMovesTheHeadAgainstTheBike() {
		play(8, 500);
		assertTrue(x(Game.head) - x(Game.hip) > 8);
		play(4, 1000);
		assertTrue(x(Game.head) - x(Game.hip) < -8);
		play(0, 1000);
		assertEquals(0, x(Game.head) - x(Game.hip), 1);
	}

	@Test
	public void headContactCrashesAndAKeyRestarts() {
		// Turned upside down about (56, 40), so the head falls first.
		moveAll(-1, 112 << 16, 80 << 16);
		play(1, 2000);
		assertTrue(Game.crashed);
		assertEquals(0, Game.rear.spin);
		Game.canvas.keyPressed(Game.canvas.getKeyCode(Canvas.FIRE));
		assertFalse(Game.crashed);
		assertEquals(40, x(Game.rear), 0);
		assertEquals(Game.rear.position.y, Game.rear.prevPosition.y);
	}

	// Holds the canvas while the paused loop, woken, comes round to its wait, and there resumes or stops it.
	private static void wakeBeforeTheWait(Thread loop, boolean resume) throws Exception {
		while(loop.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		while(true) {
			synchronized(Game.canvas) {
				while(loop.getState() == Thread.State.RUNNABLE) {
				}
				if (loop.getState() == Thread.State.BLOCKED && loop.getStackTrace()[0].getMethodName().equals("run")) {
					if (resume) {
						Game.canvas.keyPressed(-6);
					} else {
						Game.canvas.stop();
					}
					return;
				}
				Game.canvas.notify();
			}
			while(loop.getState() == Thread.State.BLOCKED) {
			}
		}
	}

	@Test(timeout = 60000)
	public void leftSoftKeyPausesAndResumes() throws Exception {
		// Lifted, so the vehicle falls while the loop runs.
		moveAll(1, 0, -100 << 16);
		Game.canvas.start();
		Game.canvas.keyPressed(-6);
		Thread.sleep(100);
		int y = Game.rear.position.y;
		Thread.sleep(300);
		assertTrue(Game.paused);
		assertEquals(y, Game.rear.position.y);
		Game.canvas.keyPressed(-6);
		Thread.sleep(300);
		assertFalse(Game.paused);
		assertTrue(Game.rear.position.y > y);
		// A resume or a stop that comes after the loop saw the pause, but before it waits, still reaches it.
		java.lang.reflect.Field field = GameCanvas.class.getDeclaredField("gameThread");
		field.setAccessible(true);
		Thread loop = (Thread) field.get(null);
		Game.canvas.keyPressed(-6);
		moveAll(1, 0, -100 << 16);
		y = Game.rear.position.y;
		wakeBeforeTheWait(loop, true);
		Thread.sleep(300);
		assertTrue(Game.rear.position.y > y);
		Game.canvas.keyPressed(-6);
		wakeBeforeTheWait(loop, false);
		loop.join(1000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void keysSetAndClearTheirBits() {
		int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
		for(int i = 0; i < actions.length; ++i) {
			int key = Game.canvas.getKeyCode(actions[i]);
			Game.canvas.keyPressed(key);
			assertEquals(new int[]{1, 2, 4, 8, 16}[i], GameCanvas.keyState);
			Game.canvas.keyReleased(key);
			assertEquals(0, GameCanvas.keyState);
		}
	}

	@Test
	public void fallingBodyRestsOnTheFrontSide() {
		Wall wall = new Wall(100 << 16, 0, -100 << 16, 0);
		Body body = new Body(0, -30 << 16, 5 << 16, 65536);
		for(int i = 0; i < 200; ++i) {
			body.move();
			body.collide(wall);
		}
		assertEquals(-5, body.position.y / 65536.0, 0.5);
		assertEquals(body.prevPosition.y, body.position.y, 65536 / 100);
	}

	@Test
	public void bodyCrossingInOneStepIsPutBackInFront() {
		// Slopes down to the right; its front side faces up and right.
		Wall wall = new Wall(100 << 16, 50 << 16, -100 << 16, -50 << 16);
		Body body = new Body(0, 20 << 16, 5 << 16, 65536);
		body.prevPosition.y = -10 << 16;
		body.collide(wall);
		assertTrue(body.position.y < body.position.x / 2);
	}

	@Test
	public void ropeKeepsItsRestLength() {
		Body a = new Body(0, 0, 65536, 65536);
		Body b = new Body(10 << 16, 0, 65536, 65536);
		Rope rope = new Rope(a, b, 65536);
		b.position.x = 20 << 16;
		rope.solve();
		assertEquals(10, a.position.distanceTo(b.position) / 65536.0, 0.01);
		assertEquals(5, x(a), 0.01);
	}

	@Test
	public void triangleGoesBackToItsRestAngle() {
		Body a = new Body(0, 0, 65536, 65536);
		Body b = new Body(10 << 16, -10 << 16, 65536, 65536);
		Body c = new Body(20 << 16, 0, 65536, 65536);
		Triangle triangle = new Triangle(a, b, c, 65536);
		triangle.relax();
		assertEquals(0, x(a), 0.001);
		assertEquals(20, x(c), 0.001);
		// C turned about B to straight below it, at the same distance.
		c.position.x = 10 << 16;
		c.position.y = 271450;
		triangle.relax();
		assertEquals(20, a.position.distanceTo(c.position) / 65536.0, 0.05);
	}

	@Test
	public void interpolateBlendsEachValue() {
		int[] blend = Rig.interpolate(new int[]{0, 65536, 0}, new int[]{65536, -65536, 32768}, 16384);
		assertEquals(16384, blend[0]);
		assertEquals(32768, blend[1]);
		assertEquals(8192, blend[2]);
	}
}
