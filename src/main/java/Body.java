/**
 * A circular point mass stepped by Verlet integration, where the difference between position and
 * prevPosition is its velocity. move advances it one frame. Wall.hit tests it against a wall,
 * fills pushOut and calls bounceOff, which rewrites prevPosition so the next move carries the
 * bounced velocity. collide then passes any contact on to Game by part.
 */
public class Body {
	public int radius;
	public int inverseMass;
	public Vec2 position;
	public Vec2 prevPosition;
	public Vec2 pushOut;
	/**
	 * Chooses the callback reportContact fires: 1 is head, 2 is rear wheel, 3 is front wheel; 0,
	 * the constructor default, fires none.
	 */
	public int part;
	public boolean active;

	public Body(int x, int y, int radius, int inverseMass) {
		this.radius = radius;
		this.inverseMass = inverseMass;
		this.position = new Vec2(x, y);
		this.prevPosition = new Vec2(x, y);
		this.pushOut = new Vec2(0, 0);
		this.part = 0;
	}

	/**
	 * Moves prevPosition 6553/65536 of the way toward position, so the implied velocity keeps
	 * about nine tenths of itself.
	 */
	public final void applyFriction() {
		Vec2 displacement = this.position.difference(this.prevPosition);
		this.prevPosition.x += Game.mul(6553, displacement.x);
		this.prevPosition.y += Game.mul(6553, displacement.y);
	}

	// Verlet step with gravity and damping.
	public void move() {
		int dx = this.position.x - this.prevPosition.x;
		int dy = this.position.y - this.prevPosition.y;
		this.prevPosition.x = this.position.x;
		this.prevPosition.y = this.position.y;
		dy += Game.gravity;
		this.position.x += Game.mul(Game.damping, dx);
		this.position.y += Game.mul(Game.damping, dy);
	}

	/**
	 * Splits the displacement into a normal part, scaled by Game.bounce, and a tangential part,
	 * scaled by Game.friction, and subtracts both. normal must have unit length for this split to
	 * hold.
	 */
	public void bounceOff(Vec2 normal) {
		Vec2 displacement = this.position.difference(this.prevPosition);
		int normalSpeed = normal.dot(displacement);
		Vec2 tangential = displacement.difference(normal.scaled(normalSpeed)).scaled(Game.friction);
		displacement = displacement.difference(normal.scaled(Game.mul(normalSpeed, Game.bounce)).sum(tangential));
		// Adds the push-out that Wall.collides stores in pushOut, so it must be set before this
		// call.
		this.position.add(this.pushOut);
		this.prevPosition = this.position.difference(displacement);
	}

	public final void collide(Wall wall) {
		if (wall.hit(this)) {
			this.reportContact();
		}

	}

	public final void reportContact() {
		switch(this.part) {
		case 1:
			Game.onHeadContact();
			return;
		case 2:
			Game.onRearWheelContact();
			return;
		case 3:
			Game.onFrontWheelContact();
			return;
		default:
		}
	}
}
