/*
 * Runs the game loop on its own thread behind a full-screen canvas. start creates the thread, and
 * run loops only while that thread is still gameThread. Each frame calls Game.tick under the
 * canvas lock, repaints, then waits out the rest of the frame on the canvas monitor. stop clears
 * gameThread and notify cuts any wait short. hideNotify and showNotify pause and resume the loop,
 * which waits on the same monitor while paused. Key events keep keyState as a bit mask of held
 * game actions.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	public static int targetFps = 12;
	private static int frameDelay = 1000 / targetFps;
	public static boolean useMeasuredTiming = false;
	private static int measuredFrameMs;
	/**
	 * Bits are 1 up, 2 down, 4 left, 8 right and 16 fire; pauseGame clears them so keys held while
	 * hidden do not stay set.
	 */
	public static int keyState;
	private static int smoothedFrameTime;
	private static volatile Thread gameThread;
	private static volatile boolean paused;

	public GameCanvas() {
		this.setFullScreenMode(true);
	}

	public final synchronized void start() {
		(gameThread = new Thread(this)).start();
	}

	/**
	 * run sees its thread no longer equals gameThread and leaves the loop at its next check;
	 * notify wakes it if it is waiting.
	 */
	public final synchronized void stop() {
		gameThread = null;
		this.notify();
	}

	public static synchronized void pauseGame() {
		paused = true;
		Game.pause();
		keyState = 0;
	}

	public final synchronized void resumeGame() {
		paused = false;
		this.notify();
		Game.resume();
	}

	public final synchronized void paint(Graphics graphics) {
		Game.paint(graphics);
	}

	/**
	 * Gives the length of the last frame as measured in run, or otherwise the nominal delay, 83 ms
	 * at 12 fps and 41 ms at 24.
	 */
	public static final int currentFrameDelay() {
		return useMeasuredTiming ? measuredFrameMs : frameDelay;
	}

	public final void run() {
		Thread thread = Thread.currentThread();

		long lastTime = System.currentTimeMillis();

		while(thread == gameThread) {
			while(paused) {
				if (thread != gameThread) {
					break;
				}

				synchronized(this) {
					try {
						// Checked again under the lock, so a resume or stop that came since is not missed.
						if (paused && thread == gameThread) {
							this.wait();
						}
					} catch (Exception e) {
					}
				}
			}

			if (!paused) {
				long now = System.currentTimeMillis();
				measuredFrameMs = (int)(now - lastTime);

				synchronized(this) {
					Game.tick();
				}

				lastTime = now;
				if (thread != gameThread) {
					break;
				}

				this.repaint();
				this.serviceRepaints();
				long elapsed = System.currentTimeMillis() - now;
				// Smoothed frame time in 16.16 fixed point picks 12 or 24 fps.
				smoothedFrameTime = (int)(smoothedFrameTime + ((elapsed << 16) - smoothedFrameTime) / targetFps);
				// If frames take a steady 70 ms, the average tends to 70 << 16, above 62, so the
				// rate drops to 12; a steady 30 ms lifts it to 24, and 41 to 62 keeps the current
				// rate.
				if (smoothedFrameTime >> 16 > 62) {
					targetFps = 12;
					frameDelay = 1000 / targetFps;
				} else if (smoothedFrameTime >> 16 < 41) {
					targetFps = 24;
					frameDelay = 1000 / targetFps;
				}

				// At 24 fps with a 30 ms frame this waits 11 ms; waiting on the monitor lets stop
				// or resumeGame end the wait early.
				long sleepTime = (useMeasuredTiming ? 20 : frameDelay) - elapsed;
				if (sleepTime > 0L) {
					try {
						synchronized(this) {
							this.wait(sleepTime);
							continue;
						}
					} catch (Exception e) {
						continue;
					}
				}

				Thread.yield();
			}
		}

	}

	public static final int keyToBit(int key) {
		int action = Game.canvas.getGameAction(key);
		if (action == UP) {
			return 1;
		} else if (action == DOWN) {
			return 2;
		} else if (action == RIGHT) {
			return 8;
		} else if (action == LEFT) {
			return 4;
		} else {
			return action == FIRE ? 16 : 0;
		}
	}

	public final synchronized void keyPressed(int key) {
		// Key codes -6 and -7 go to Game.softKeyPressed as 0 and 1 and set no keyState bit.
		if (key == -6) {
			Game.softKeyPressed(0);
		} else if (key == -7) {
			Game.softKeyPressed(1);
		} else {
			keyState |= keyToBit(key);
			Game.keyPressed(key);
		}
	}

	/**
	 * Clears the bit of the released key's game action; a key with no mapped action clears
	 * nothing.
	 */
	public final void keyReleased(int key) {
		keyState &= ~keyToBit(key);
	}

	public final void hideNotify() {
		pauseGame();
	}

	public final void showNotify() {
		this.resumeGame();
	}
}
