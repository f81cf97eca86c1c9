import javax.microedition.lcdui.Graphics;

/**
 * The game: 16.16 fixed-point arithmetic, the level with the vehicle and its rider, the step that
 * GameCanvas runs each frame, and what the keys do.
 */
public final class Game {
	// Per step at 24 steps a second; y grows downwards.
	public static int gravity = 19661;
	public static int damping = 64880;
	public static int friction = 9830;
	public static int bounce = 65536;

	public static GameCanvas canvas;
	public static GameMidlet midlet;
	public static boolean paused;
	public static boolean crashed;

	/**
	 * The terrain in pixels, x and y in turn, from the top of the left end along the ground to the
	 * top of the right end.
	 */
	private static final int[] TERRAIN = {0, -400, 0, 100, 200, 100, 260, 80, 320, 100, 420, 100, 500, 60, 540, 60, 620, 100, 700, 100, 800, 50, 800, 100, 960, 100, 960, -400};

	/**
	 * Rider poses for Rig: the hip, then the head, each along the rear-to-front axis, across it
	 * (negative is up) and the weight of the pull. The pull has no counterpart, so sitting leaves
	 * the hip to the ropes and keeps the head right above it: the vehicle then stands still.
	 */
	private static final int[] LEAN_BACK = {10 << 16, -17 << 16, 3276, 4 << 16, -28 << 16, 9830};
	private static final int[] SIT = {14 << 16, -18 << 16, 0, 14 << 16, -32 << 16, 9830};
	private static final int[] LEAN_FORWARD = {18 << 16, -17 << 16, 3276, 26 << 16, -28 << 16, 9830};

	public static Wall[] walls;
	public static Wheel rear;
	public static Wheel front;
	public static Body hip;
	public static Body head;
	public static Body[] bodies;
	public static Rope[] ropes;
	public static Triangle frame;
	public static Rig rider;
	/**
	 * The blend of the poses: -65536 leans fully back, 0 sits, 65536 leans fully forward.
	 */
	public static int lean;

	public static final int mul(int a, int b) {
		return (int)((long)a * b >> 16);
	}

	public static final int div(int a, int b) {
		return (int)(((long)a << 16) / b);
	}

	/**
	 * x * x + y * y in 32.32, so that sqrt of it is a 16.16 length.
	 */
	public static final long lengthSquared(int x, int y) {
		return (long)x * x + (long)y * y;
	}

	public static final long square(int value) {
		return (long)value * value;
	}

	public static final int sqrt(long value) {
		return (int)Math.sqrt(value);
	}

	public static final int abs(int value) {
		return value < 0 ? -value : value;
	}

	public static final int min(int a, int b) {
		return a < b ? a : b;
	}

	public static final int max(int a, int b) {
		return a > b ? a : b;
	}

	public static final int sign(int value) {
		return value > 0 ? 1 : (value < 0 ? -1 : 0);
	}

	public static final int clamp(int value, int low, int high) {
		return value < low ? low : (value > high ? high : value);
	}

	public static final int sin(int angle) {
		return (int)(Math.sin(angle / 65536.0) * 65536.0);
	}

	public static final int cos(int angle) {
		return (int)(Math.cos(angle / 65536.0) * 65536.0);
	}

	/**
	 * The angle of the vector (x, y), x first, in 16.16 radians from -pi to pi. CLDC 1.1 has no
	 * atan2: this starts on the nearer side of 0 or pi and turns by the sine of the angle that is
	 * left, until none is.
	 */
	public static final int atan2(int x, int y) {
		double length = Math.sqrt(lengthSquared(x, y));
		double angle = x >= 0 ? 0.0 : (y < 0 ? -Math.PI : Math.PI);

		for(int i = 0; length > 0.0 && i < 5; ++i) {
			angle += (y * Math.cos(angle) - x * Math.sin(angle)) / length;
		}

		return (int)(angle * 65536.0);
	}

	/**
	 * Builds the terrain, and sets the vehicle and its rider at the start, at rest.
	 */
	public static final void startLevel() {
		walls = new Wall[TERRAIN.length / 2 - 1];

		for(int i = 0; i < walls.length; ++i) {
			// The end point comes first, so the front side faces into the level.
			walls[i] = new Wall(TERRAIN[2 * i + 2] << 16, TERRAIN[2 * i + 3] << 16, TERRAIN[2 * i] << 16, TERRAIN[2 * i + 1] << 16);
		}

		rear = new Wheel(40 << 16, 93 << 16, 7 << 16, 65536);
		front = new Wheel(72 << 16, 93 << 16, 7 << 16, 65536);
		hip = new Body(0, 0, 4 << 16, 32768);
		head = new Body(0, 0, 5 << 16, 32768);
		head.part = 1;
		rear.part = 2;
		front.part = 3;
		bodies = new Body[]{rear, front, hip, head};
		rider = new Rig(new Body[]{hip, head});
		rider.coefficients = SIT;
		rider.place(rear.position, front.position.difference(rear.position));
		rider.snapPose();
		// The ropes and the frame keep the spacing and the angle that the rider sits at.
		ropes = new Rope[]{new Rope(rear, front, 65536), new Rope(rear, hip, 65536), new Rope(front, hip, 65536), new Rope(head, hip, 65536)};
		frame = new Triangle(rear, hip, front, 32768);
		lean = 0;
		crashed = false;
	}

	/**
	 * One frame: a step for each 1/24 s of the frame delay, so the game runs at the same speed at
	 * 12 and at 24 frames a second.
	 */
	public static final void tick() {
		for(int steps = GameCanvas.currentFrameDelay() / (1000 / 24); steps > 0; --steps) {
			step();
		}

	}

	private static void step() {
		if (!crashed) {
			// LEFT leans back and RIGHT forward, an eighth of the way each step; none goes back to sitting.
			int target = (GameCanvas.keyState & 4) != 0 ? -65536 : ((GameCanvas.keyState & 8) != 0 ? 65536 : 0);
			lean += clamp(target - lean, -8192, 8192);
			rider.coefficients = lean < 0 ? Rig.interpolate(SIT, LEAN_BACK, -lean) : Rig.interpolate(SIT, LEAN_FORWARD, lean);
			rider.place(rear.position, front.position.difference(rear.position));
			rider.applyPose();
		}

		for(int i = 0; i < bodies.length; ++i) {
			bodies[i].move();
		}

		for(int i = 0; i < ropes.length; ++i) {
			ropes[i].solve();
		}

		frame.relax();

		for(int i = 0; i < bodies.length; ++i) {
			for(int j = 0; j < walls.length; ++j) {
				bodies[i].collide(walls[j]);
			}
		}

	}

	// The head touched the terrain.
	public static final void onHeadContact() {
		crashed = true;
	}

	// The rear wheel touches the ground: UP drives it at its next contact.
	public static final void onRearWheelContact() {
		if (!crashed && (GameCanvas.keyState & 1) != 0) {
			rear.spin = rear.maxSpin;
		}

	}

	// The front wheel touches the ground: DOWN brakes it.
	public static final void onFrontWheelContact() {
		if (!crashed && (GameCanvas.keyState & 2) != 0) {
			front.applyFriction();
		}

	}

	public static final void keyPressed(int key) {
		// After a crash any key starts the level again.
		if (crashed) {
			startLevel();
		}

	}

	/**
	 * The left soft key (0) pauses and resumes, the right one (1) ends the game.
	 */
	public static final void softKeyPressed(int key) {
		if (key == 1) {
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		} else if (paused) {
			canvas.resumeGame();
		} else {
			GameCanvas.pauseGame();
		}

	}

	// The loop waits while paused, so paint is asked for here.
	public static final void pause() {
		paused = true;
		canvas.repaint();
	}

	public static final void resume() {
		paused = false;
		canvas.repaint();
	}

	public static final void paint(Graphics graphics) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0);
		// The view follows the middle of the wheels.
		int viewX = width / 2 - (rear.position.x + front.position.x >> 17);
		int viewY = height / 2 - (rear.position.y + front.position.y >> 17);

		for(int i = 0; i < walls.length; ++i) {
			drawLine(graphics, walls[i].start, walls[i].end, viewX, viewY);
		}

		for(int i = 0; i < ropes.length; ++i) {
			drawLine(graphics, ropes[i].bodyA.position, ropes[i].bodyB.position, viewX, viewY);
		}

		for(int i = 0; i < bodies.length; ++i) {
			int x = (bodies[i].position.x >> 16) + viewX;
			int y = (bodies[i].position.y >> 16) + viewY;
			int radius = bodies[i].radius >> 16;
			graphics.drawArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
			if (bodies[i] instanceof Wheel) {
				// The spoke shows the rim turning.
				Vec2 rim = ((Wheel)bodies[i]).rim;
				graphics.drawLine(x, y, x + (rim.x >> 16), y + (rim.y >> 16));
			}
		}

		if (paused || crashed) {
			graphics.drawString(paused ? "Paused" : "Crash", width / 2, 2, Graphics.TOP | Graphics.HCENTER);
		}

	}

	private static void drawLine(Graphics graphics, Vec2 from, Vec2 to, int viewX, int viewY) {
		graphics.drawLine((from.x >> 16) + viewX, (from.y >> 16) + viewY, (to.x >> 16) + viewX, (to.y >> 16) + viewY);
	}
}
