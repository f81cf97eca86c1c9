/**
 * Holds the angle at the middle vertex of three bodies near the value it had at construction. The
 * vertices are the bodies' own position vectors, so relax moves the bodies directly. relax takes
 * half the angle error, scales it by stiffness, turns A and C about B in opposite directions by
 * that amount, and keeps their distances from B. It then shifts all three so the centroid returns
 * to where it was. apex is a reference point one unit from B in y, and the angles of both edges
 * are measured against it.
 */
public final class Triangle {
	public Vec2 vertexA;
	public Vec2 vertexB;
	public Vec2 vertexC;
	public Vec2 apex;
	public int stiffness;
	/**
	 * The angle at vertexB that relax turns the triangle back to.
	 */
	public int restAngle;

	public Triangle(Body bodyA, Body bodyB, Body bodyC, int stiffness) {
		this.vertexA = bodyA.position;
		this.vertexB = bodyB.position;
		this.vertexC = bodyC.position;
		// The point lies 65536 less in y than vertexB; relax resets it each call because vertexB
		// moves.
		this.apex = new Vec2(this.vertexB.x, this.vertexB.y - 65536);
		this.restAngle = angleAt(this.vertexA, this.vertexB, this.vertexC);
		this.stiffness = stiffness;
	}

	public final void relax() {
		int centerX = (this.vertexA.x + this.vertexB.x + this.vertexC.x) / 3;
		int centerY = (this.vertexA.y + this.vertexB.y + this.vertexC.y) / 3;
		this.apex.x = this.vertexB.x;
		this.apex.y = this.vertexB.y - 65536;
		int lengthA = this.vertexA.distanceTo(this.vertexB);
		int lengthC = this.vertexB.distanceTo(this.vertexC);
		int current = angleAt(this.vertexA, this.vertexB, this.vertexC);
		int angleA = angleAt(this.vertexA, this.vertexB, this.apex);
		int angleC = angleAt(this.vertexC, this.vertexB, this.apex);
		// Each side takes half the error. For example, rest 1.0 and current 0.8 give 0.1, and with
		// stiffness 65536 angleA gains 0.1 while angleC loses 0.1.
		current = (this.restAngle - current) / 2;
		angleA += Game.mul(current, this.stiffness);
		angleC -= Game.mul(current, this.stiffness);
		// A and C are rebuilt from B at the edge lengths measured before the turn.
		this.vertexA.x = Game.mul(lengthA, Game.cos(angleA)) + this.vertexB.x;
		this.vertexA.y = Game.mul(lengthA, Game.sin(angleA)) + this.vertexB.y;
		this.vertexC.x = Game.mul(lengthC, Game.cos(angleC)) + this.vertexB.x;
		this.vertexC.y = Game.mul(lengthC, Game.sin(angleC)) + this.vertexB.y;
		// Move back so the centroid stays where it was.
		centerX = (this.vertexA.x + this.vertexB.x + this.vertexC.x) / 3 - centerX;
		centerY = (this.vertexA.y + this.vertexB.y + this.vertexC.y) / 3 - centerY;
		this.vertexA.x -= centerX;
		this.vertexA.y -= centerY;
		this.vertexB.x -= centerX;
		this.vertexB.y -= centerY;
		this.vertexC.x -= centerX;
		this.vertexC.y -= centerY;
	}

	/**
	 * Returns the signed turn from the edge first→middle to the edge middle→last as atan2 of their
	 * cross and dot products. Three points in a straight line give 0, and the sign follows the
	 * turning direction.
	 */
	private static int angleAt(Vec2 first, Vec2 middle, Vec2 last) {
		Vec2 edgeA = new Vec2(middle.x - first.x, middle.y - first.y);
		Vec2 edgeB = new Vec2(last.x - middle.x, last.y - middle.y);
		return Game.atan2(edgeA.cross(edgeB), edgeA.dot(edgeB));
	}
}
