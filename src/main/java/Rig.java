/**
 * Poses a set of bodies inside a moving frame. place sets the origin and two unit axes.
 * coefficients holds three ints per body: an offset along axisX, an offset along axisY, and a
 * blend weight. applyPose pulls each body that fraction of the way toward its target, and snapPose
 * puts it there at rest. interpolate blends two coefficient arrays. place must run and
 * coefficients must be set before either pose call.
 */
public final class Rig {
	public Body[] bodies;
	public int[] coefficients;
	public Vec2 origin;
	public Vec2 axisX;
	public Vec2 axisY;

	public Rig(Body[] bodies) {
		this.bodies = bodies;
	}

	/**
	 * Each element becomes from + t·(to − from); for example from 0, to 131072 and t 32768 give
	 * 65536. The length must be a multiple of three, and to must be at least as long as from.
	 */
	public static int[] interpolate(int[] from, int[] to, int t) {
		int[] result = new int[from.length];

		for(int index = 0; index < from.length; index += 3) {
			result[index] = from[index] + Game.mul(t, to[index] - from[index]);
			result[index + 1] = from[index + 1] + Game.mul(t, to[index + 1] - from[index + 1]);
			result[index + 2] = from[index + 2] + Game.mul(t, to[index + 2] - from[index + 2]);
		}

		return result;
	}

	/**
	 * The caller's direction is normalized in place, and origin is kept by reference. axisY is
	 * axisX turned by a quarter turn.
	 */
	public final void place(Vec2 origin, Vec2 direction) {
		this.origin = origin;
		direction.normalize();
		this.axisX = new Vec2(direction.x, direction.y);
		this.axisY = new Vec2(-direction.y, direction.x);
	}

	public final void applyPose() {
		for(int i = 0; i < this.bodies.length; ++i) {
			int index = 3 * i;
			Body body = this.bodies[i];
			int targetX = this.origin.x + Game.mul(this.coefficients[index], this.axisX.x) + Game.mul(this.coefficients[index + 1], this.axisY.x);
			int targetY = this.origin.y + Game.mul(this.coefficients[index], this.axisX.y) + Game.mul(this.coefficients[index + 1], this.axisY.y);
			// A weight of 65536 moves the body fully onto its target and 16384 a quarter of the
			// way. prevPosition is left as it was, so the shift also becomes velocity on the next
			// move.
			body.position.add((new Vec2(targetX - body.position.x, targetY - body.position.y)).scale(this.coefficients[index + 2]));
		}

	}

	public final void snapPose() {
		for(int i = 0; i < this.bodies.length; ++i) {
			int index = 3 * i;
			Body body = this.bodies[i];
			int targetX = this.origin.x + Game.mul(this.coefficients[index], this.axisX.x) + Game.mul(this.coefficients[index + 1], this.axisY.x);
			int targetY = this.origin.y + Game.mul(this.coefficients[index], this.axisX.y) + Game.mul(this.coefficients[index + 1], this.axisY.y);
			// Setting prevPosition as well leaves the body with zero velocity.
			body.prevPosition.x = targetX;
			body.position.x = targetX;
			body.prevPosition.y = targetY;
			body.position.y = targetY;
		}

	}
}
