public final class Rope {
	public Body bodyA;
	public Body bodyB;
	public int restLength;
	public int stiffness;

	public Rope(Body bodyA, Body bodyB, int stiffness) {
		this.bodyA = bodyA;
		this.bodyB = bodyB;
		this.restLength = bodyA.position.distanceTo(bodyB.position);
		this.stiffness = stiffness;
	}

	// Pulls both ends towards the rest length, weighted by each body's inverse mass.
	public final void solve() {
		int dx = this.bodyA.position.x - this.bodyB.position.x;
		int dy = this.bodyA.position.y - this.bodyB.position.y;
		// The rope keeps the spacing the bodies have when it is built.
		int distance = Game.sqrt(Game.lengthSquared(dx, dy));
		// A larger inverse mass moves that end further. The ends must never coincide, because
		// distance is a divisor.
		int correction = Game.div(Game.mul(distance - this.restLength, this.stiffness), Game.mul(distance, this.bodyA.inverseMass + this.bodyB.inverseMass));
		dx = Game.mul(dx, correction);
		dy = Game.mul(dy, correction);
		this.bodyA.position.x -= Game.mul(dx, this.bodyA.inverseMass);
		this.bodyA.position.y -= Game.mul(dy, this.bodyA.inverseMass);
		this.bodyB.position.x += Game.mul(dx, this.bodyB.inverseMass);
		this.bodyB.position.y += Game.mul(dy, this.bodyB.inverseMass);
	}
}
