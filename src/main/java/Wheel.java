public final class Wheel extends Body {
	public int spin;
	public int maxSpin;
	public int radius2;
	public Vec2 velocity2;
	public Vec2 lastVelocity;

	public Wheel(int x, int y, int radius, int mass) {
		super(x, y, radius, mass);
		this.velocity2 = new Vec2(radius, 0);
		this.lastVelocity = new Vec2(radius, 0);
		this.spin = 0;
		this.maxSpin = 131072;
		this.radius2 = radius;
	}

	public final void move() {
		this.updateWheel();
		super.move();
	}

	/**
	 * velocity2 is a rim vector of length radius2 that spin turns. lastVelocity holds its previous
	 * value, so the difference carries the rotation into the next frame.
	 */
	private void updateWheel() {
		// 131072 is 2.0 in 16.16.
		this.spin = Game.clamp(this.spin, -this.maxSpin, this.maxSpin);
		Vec2 tangent = new Vec2(-this.velocity2.y, this.velocity2.x);
		this.velocity2.x += Game.mul(this.spin, Game.div(tangent.x, this.radius2));
		this.velocity2.y += Game.mul(this.spin, Game.div(tangent.y, this.radius2));
		int oldX = this.lastVelocity.x;
		int oldY = this.lastVelocity.y;
		this.lastVelocity.x = this.velocity2.x;
		this.lastVelocity.y = this.velocity2.y;
		this.velocity2.x += Game.mul(Game.damping, this.velocity2.x - oldX);
		this.velocity2.y += Game.mul(Game.damping, this.velocity2.y - oldY);
		// Keep the rotating vector at the wheel's radius.
		int length;
		// This rescales the vector to radius2. For example, a length of 1.1r is multiplied by r
		// over 1.1r.
		int correction = Game.div((length = this.velocity2.length()) - this.radius2, length);
		this.velocity2.x -= Game.mul(this.velocity2.x, correction);
		this.velocity2.y -= Game.mul(this.velocity2.y, correction);
	}

	/**
	 * Sets lastVelocity so the rim turns with the slide along the surface, then shifts the wheel
	 * along the tangent by the spin.
	 */
	public final void bounceOff(Vec2 normal) {
		super.bounceOff(normal);
		Vec2 tangent;
		(tangent = new Vec2(-this.velocity2.y, this.velocity2.x)).normalize();
		int spinX = Game.mul(tangent.x, this.spin);
		int spinY = Game.mul(tangent.y, this.spin);
		int moveX = this.position.x - this.prevPosition.x;
		int moveY = this.position.y - this.prevPosition.y;
		int tangentSpeed = Game.mul(-normal.y, moveX + spinX) + Game.mul(normal.x, moveY + spinY);
		this.lastVelocity.x = this.velocity2.x - Game.mul(tangentSpeed, tangent.x);
		this.lastVelocity.y = this.velocity2.y - Game.mul(tangentSpeed, tangent.y);
		this.position.x += Game.mul(this.spin, -normal.y);
		this.position.y += Game.mul(this.spin, normal.x);
		// Each contact uses up the spin, so it must be set again every frame.
		this.spin = 0;
	}
}
