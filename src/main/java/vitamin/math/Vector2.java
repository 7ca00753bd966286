/*
 * A plain holder of two floats, used for a vertex's texture coordinate.
 */
package vitamin.math;

public class Vector2
{
	public float x;
	public float y;
}
