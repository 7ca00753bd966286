/*
 * One mesh vertex with a position, a normal, a tangent and a texture coordinate, each allocated at
 * construction so none of them starts null.
 */
package vitamin.scenesimple;

import vitamin.math.Vector2;
import vitamin.math.Vector3;

public class Vertex
{
	Vector3 _position;
	Vector3 _normal;
	Vector3 _tangent;
	Vector2 _texCoord;
	
	Vertex()
	{
		_position = new Vector3();
		_normal = new Vector3();
		_tangent = new Vector3();
		_texCoord = new Vector2();
	}
	
	public Vector3 getPosition() { return _position; }
}
