/**
 * A one-sided segment obstacle. The constructor stores normalLeft, the unit vector (dy, −dx) of
 * start→end, and the unit direction. hit calls collides, which on contact stores in body.pushOut
 * the push that moves the body to normalLeft's side, and then calls body.bounceOff along
 * normalLeft. collides first rejects bodies outside the bounding box. It then handles either a
 * body overlapping the segment or a body whose last step crossed it.
 */
public final class Wall {
	public Vec2 start;
	public Vec2 end;
	private Vec2 normalLeft;
	private Vec2 direction;

	/**
	 * The end point comes before the start point in the parameter list.
	 */
	public Wall(int endX, int endY, int startX, int startY) {
		this.start = new Vec2(startX, startY);
		this.end = new Vec2(endX, endY);
		this.normalLeft = new Vec2(this.end.y - this.start.y, this.start.x - this.end.x);
		this.normalLeft.normalize();
		this.direction = new Vec2(this.end.x - this.start.x, this.end.y - this.start.y);
		this.direction.normalize();
	}

	public final boolean hit(Body body) {
		if (this.collides(body)) {
			body.bounceOff(this.normalLeft);
			return true;
		} else {
			return false;
		}
	}

	private final long sqDistanceToPoint(Vec2 point) {
		Vec2 segment = new Vec2(this.end.x - this.start.x, this.end.y - this.start.y);
		// t is the projection on direction over the segment length, clamped to 0..65536 so the
		// closest point stays on the segment. For example, a projection of 2 on a segment of
		// length 4 gives 32768, the midpoint.
		int t = Game.clamp(Game.div(new Vec2(point.x - this.start.x, point.y - this.start.y).dot(this.direction), segment.length()), 0, 65536);
		int closestX = this.start.x + Game.mul(t, segment.x);
		int closestY = this.start.y + Game.mul(t, segment.y);
		return (new Vec2(point.x - closestX, point.y - closestY)).lengthSquared();
	}

	private final boolean segmentCrosses(Vec2 from, Vec2 to) {
		// The cross product of the wall and the step; zero means they are parallel, which counts
		// as no crossing.
		int denominator = Game.mul(to.y - from.y, this.end.x - this.start.x) - Game.mul(to.x - from.x, this.end.y - this.start.y);
		if (denominator == 0) {
			return false;
		} else {
			int t = Game.div(Game.mul(to.x - from.x, this.start.y - from.y) - Game.mul(to.y - from.y, this.start.x - from.x), denominator);
			// t is the fraction along the wall from start to end where the step's line meets it;
			// whether the step itself reaches the wall is left to the side test in collides.
			return t >= 0 && t <= 65536;
		}
	}

	private boolean collides(Body body) {
		if (body.position.x + body.radius < Game.min(this.start.x, this.end.x)) {
			return false;
		} else if (body.position.x - body.radius > Game.max(this.start.x, this.end.x)) {
			return false;
		} else if (body.position.y + body.radius < Game.min(this.start.y, this.end.y)) {
			return false;
		} else if (body.position.y - body.radius > Game.max(this.start.y, this.end.y)) {
			return false;
		} else {
			// The perpendicular distance from the centre to the infinite line, since direction has
			// unit length.
			int distance = Game.abs(this.direction.cross(this.start.difference(body.position)));
			if (distance <= body.radius) {
				// Rules out bodies near the line but beyond the segment's ends.
				if (this.sqDistanceToPoint(body.position) < Game.square(body.radius)) {
					// Pushes by the overlap along normalLeft whichever side the centre is on. For
					// example, radius 1.0 at distance 0.25 gives 0.75.
					body.pushOut.set(this.normalLeft.scaled(body.radius - distance));
					return true;
				}
			} else {
				Vec2 offset = body.position.difference(this.start);
				int side = Game.sign(offset.dot(this.normalLeft));
				offset = body.prevPosition.difference(this.start);
				int otherSide = Game.sign(offset.dot(this.normalLeft));
				// The centre ended on a different side than it started, and the step passed
				// through the segment.
				if (otherSide != side && this.segmentCrosses(body.position, body.prevPosition)) {
					// The push starts at distance − radius and grows by one unit each pass until
					// the pushed centre is on the normalLeft side, where the sign is 1.
					distance -= body.radius;

					// Push out along the normal one unit at a time until the body is on the front side.
					do {
						body.pushOut.set(this.normalLeft.scaled(distance));
						offset = body.position.sum(body.pushOut).difference(this.start);
						otherSide = Game.sign(offset.dot(this.normalLeft));
						distance += 65536;
					} while(otherSide != 1);

					return true;
				}
			}

			return false;
		}
	}
}
