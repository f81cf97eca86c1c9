// 16.16 fixed-point vector.
public final class Vec2 {
	/**
	 * Components are 16.16 fixed point, with 65536 as one.
	 */
	public int x;
	public int y;

	public Vec2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void set(Vec2 other) {
		this.x = other.x;
		this.y = other.y;
	}

	public final int dot(Vec2 other) {
		return Game.mul(this.x, other.x) + Game.mul(this.y, other.y);
	}

	public final int cross(Vec2 other) {
		return Game.mul(this.x, other.y) - Game.mul(this.y, other.x);
	}

	/**
	 * add and scale change this vector and return it. sum, difference and scaled return new
	 * vectors and leave both operands alone, and Body.bounceOff depends on that split.
	 */
	public final Vec2 add(Vec2 other) {
		this.x += other.x;
		this.y += other.y;
		return this;
	}

	public final Vec2 sum(Vec2 other) {
		return new Vec2(this.x + other.x, this.y + other.y);
	}

	public final Vec2 difference(Vec2 other) {
		return new Vec2(this.x - other.x, this.y - other.y);
	}

	public final Vec2 scale(int factor) {
		this.x = Game.mul(this.x, factor);
		this.y = Game.mul(this.y, factor);
		return this;
	}

	public final Vec2 scaled(int factor) {
		return new Vec2(Game.mul(this.x, factor), Game.mul(this.y, factor));
	}

	public final int length() {
		return Game.sqrt(Game.lengthSquared(this.x, this.y));
	}

	/**
	 * Stays a long with no square root taken; Wall compares it with a squared radius.
	 */
	public final long lengthSquared() {
		return Game.lengthSquared(this.x, this.y);
	}

	public final int distanceTo(Vec2 other) {
		return Game.sqrt(Game.lengthSquared(this.x - other.x, this.y - other.y));
	}

	/**
	 * The length must be nonzero, since each component is divided by it.
	 */
	public final Vec2 normalize() {
		int length = this.length();
		this.x = Game.div(this.x, length);
		this.y = Game.div(this.y, length);
		return this;
	}
}
