package vitamin.math;

/**
 * A hit of a ray: its parameter t along the ray and the position there.
 */
public class IntersectionPoint
{
	/**
	 * Ray parameter: from (-5,0,0) along x, _t 4 gives _pos (-1,0,0).
	 */
	public float _t;
	public Vector3 _pos;
}
