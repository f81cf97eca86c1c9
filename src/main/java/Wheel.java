public final class Wheel extends Body {
	public int spin;
	public int maxSpin;
	public int rimRadius;
	public Vec2 rim;
	public Vec2 prevRim;

	public Wheel(int x, int y, int radius, int inverseMass) {
		super(x, y, radius, inverseMass);
		this.rim = new Vec2(radius, 0);
		this.prevRim = new Vec2(radius, 0);
		this.spin = 0;
		this.maxSpin = 131072;
		this.rimRadius = radius;
	}

	public final void move() {
		this.updateWheel();
		super.move();
	}

	/**
	 * rim is a vector of length rimRadius that spin turns. prevRim holds its previous
	 * value, so the difference carries the rotation into the next frame.
	 */
	private void updateWheel() {
		// 131072 is 2.0 in 16.16.
		this.spin = Game.clamp(this.spin, -this.maxSpin, this.maxSpin);
		Vec2 tangent = new Vec2(-this.rim.y, this.rim.x);
		this.rim.x += Game.mul(this.spin, Game.div(tangent.x, this.rimRadius));
		this.rim.y += Game.mul(this.spin, Game.div(tangent.y, this.rimRadius));
		int oldX = this.prevRim.x;
		int oldY = this.prevRim.y;
		this.prevRim.x = this.rim.x;
		this.prevRim.y = this.rim.y;
		this.rim.x += Game.mul(Game.damping, this.rim.x - oldX);
		this.rim.y += Game.mul(Game.damping, this.rim.y - oldY);
		// Keep the rotating vector at the wheel's radius.
		int length = this.rim.length();
		// This rescales the vector to rimRadius. For example, a length of 1.1r is multiplied by r
		// over 1.1r.
		int correction = Game.div(length - this.rimRadius, length);
		this.rim.x -= Game.mul(this.rim.x, correction);
		this.rim.y -= Game.mul(this.rim.y, correction);
	}

	/**
	 * Sets prevRim so the rim turns with the slide along the surface, then shifts the wheel
	 * along the tangent by the spin.
	 */
	public final void bounceOff(Vec2 normal) {
		super.bounceOff(normal);
		Vec2 tangent = new Vec2(-this.rim.y, this.rim.x);
		tangent.normalize();
		int spinX = Game.mul(tangent.x, this.spin);
		int spinY = Game.mul(tangent.y, this.spin);
		int moveX = this.position.x - this.prevPosition.x;
		int moveY = this.position.y - this.prevPosition.y;
		int tangentSpeed = Game.mul(-normal.y, moveX + spinX) + Game.mul(normal.x, moveY + spinY);
		this.prevRim.x = this.rim.x - Game.mul(tangentSpeed, tangent.x);
		this.prevRim.y = this.rim.y - Game.mul(tangentSpeed, tangent.y);
		this.position.x += Game.mul(this.spin, -normal.y);
		this.position.y += Game.mul(this.spin, normal.x);
		// Each contact uses up the spin, so it must be set again every frame.
		this.spin = 0;
	}
}
