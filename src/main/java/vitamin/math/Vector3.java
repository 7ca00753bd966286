/*
 * A mutable vector of three floats. set, add, mul and normalize change it in place, sub and cross
 * return new vectors, and dot and lengthSquared return scalars.
 */
package vitamin.math;

public class Vector3
{
	public float x;
	public float y;
	public float z;
	
	public Vector3() {}
	
	public Vector3(float x, float y, float z)
	{
		set(x, y, z);
	}
	
	public Vector3(Vector3 v)
	{
		set(v.x, v.y, v.z);
	}
	
	@Override
	public Vector3 clone()
	{
		return new Vector3(this);
	}
	
	public void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void add(Vector3 v)
	{
		x += v.x;
		y += v.y;
		z += v.z;
	}
	
	public void mul(float s)
	{
		x *= s;
		y *= s;
		z *= s;
	}
	
	/**
	 * A zero-length vector stays as it is.
	 */
	public void normalize()
	{
		// For example, (3,4,0) has lengthSquared 25 and len 5, so it becomes (0.6,0.8,0).
		float len = (float) Math.sqrt(lengthSquared());
		if (len > 0.0f) { mul(1.0f / len); }
	}
	
	public float lengthSquared()
	{
		return dot(this);
	}
	
	public float dot(Vector3 v)
	{
		return dot(this, v);
	}
	
	/**
	 * a - b
	 */
	public static Vector3 sub(Vector3 a, Vector3 b)
	{
		return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
	}
	
	public static float dot(Vector3 a, Vector3 b)
	{
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}
	
	public static Vector3 cross(Vector3 a, Vector3 b)
	{
		// For example, cross((1,0,0),(0,1,0)) gives (0,0,1).
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}
}
