/*
 * Builds a UV sphere mesh. The constructors only store the name, center, radius and detail, and
 * set both UV multipliers to 1. generate then fills the vertex list with a latitude/longitude
 * grid, builds a triangle-strip index array over it and converts that strip into the triangle
 * list. Each ring holds segments + 1 vertices, so the seam column is duplicated, with texture u
 * running from 0 to the u multiplier.
 */
package vitamin.scenesimple;

import java.util.ArrayList;

import vitamin.math.Vector3;

public class MeshSphere extends Mesh
{
	float _uMulti;
	float _vMulti;
	
	Vector3 _center;
	int _rings;
	int _segments;
	float _radius;
	
	public MeshSphere(String name, float r, int detail)
	{
		_name = name;
		_vertexList = new ArrayList<Vertex>();
		_triangleList = new ArrayList<Triangle>();
		
		_vMulti = 1.0f;
		_uMulti = 1.0f;
		_hasTriStrip = false;
		
		setCenter(new Vector3(0.0f, 0.0f, 0.0f));
		setRadius(r);
		setDetail(detail, detail);
	}
	
	public MeshSphere(String name, Vector3 center, float r, int detail)
	{
		_name = name;
		_vertexList = new ArrayList<Vertex>();
		_triangleList = new ArrayList<Triangle>();
		
		_vMulti = 1.0f;
		_uMulti = 1.0f;
		_hasTriStrip = false;
		
		setCenter(center);
		setRadius(r);
		setDetail(detail, detail);
	}
	
	public MeshSphere(String name, Vector3 center, float r, int rings, int segments)
	{
		_name = name;
		_vertexList = new ArrayList<Vertex>();
		_triangleList = new ArrayList<Triangle>();
		
		_vMulti = 1.0f;
		_uMulti = 1.0f;
		_hasTriStrip = false;
		
		setCenter(center);
		setRadius(r);
		setDetail(rings, segments);
	}
	
	public void setUVMultiplier(float um, float vm)
	{
		_uMulti = um;
		_vMulti = vm;
	}
	
	public void setRadius(float r) { _radius = r; }
	public void setCenter(Vector3 center) { _center = center;  }
	public void setDetail(int rings, int segments) { _rings = rings; _segments = segments; }
	
	public boolean generate()
	{
		// Rings split the half turn from pole to pole, and segments split the full turn around y;
		// e.g. 4 rings give 45 degree steps.
		float fDeltaRingAngle = (float) (Math.PI / _rings);
        float fDeltaSegAngle = (float) (2.0f * Math.PI / _segments);
        		
        // There are _rings + 1 rows. Ring 0 has angle 0 (y = 1, top) and ring _rings has angle PI
        // (y = -1, bottom). In both of those rows r0 is 0, so every vertex sits at the pole.
        for( int ring = 0; ring < _rings + 1; ring++)
        {
        	float r0 = (float) Math.sin((ring + 0) * fDeltaRingAngle);
        	float y0 = (float) Math.cos((ring + 0) * fDeltaRingAngle);

			//segment wraps around in x/z axis
			//x = sin(T) * sin(P)
			//y = cos(T)
			//z = sin(T) * cos(P)
      
			for (int seg = 0; seg < _segments + 1; seg++)
        	{
        		float x0 = r0 * (float)Math.sin(seg * fDeltaSegAngle);
        		float z0 = r0 * (float)Math.cos(seg * fDeltaSegAngle);
    			
        		Vertex v1 = new Vertex();
        		// Unit-sphere point scaled by _radius and then offset by _center.
        		v1._position.set(x0 * _radius, y0 * _radius, z0 * _radius);
        		v1._position.add(this._center);
        		
        		// The unscaled point is already unit length, since sin² + cos² = 1, so it serves
        		// as the outward normal.
        		v1._normal.set(x0, y0, z0);
        		v1._normal.normalize();
        		
        		//tangent from the cross product of the normal and a vector perpendicular to it
        		float x = v1._normal.x;
        		float y = v1._normal.y;
        		float z = v1._normal.z;
        		float ax = Math.abs(x);
        		float ay = Math.abs(y);
        		float az = Math.abs(z);
        		
        		// Zeroes the component of smallest magnitude and swaps and negates the other two,
        		// giving a vector perpendicular to the normal; the cross product then yields a
        		// second perpendicular.
        		if (ax <= ay && ax <= az)
        		{
        			v1._tangent.set(0.0f, -z, y);
        		}
        		else if (ay <= ax && ay <= az)
        		{
        			v1._tangent.set(-z, 0.0f, x);
        		}
        		else
        		{
        			v1._tangent.set(-y, x, 0.0f);
        		}
        		
        		v1._tangent = Vector3.cross(v1._normal, v1._tangent);
        		v1._tangent.normalize();
        		
        		// u = seg/_segments, so the last column (seg = _segments) gets u = _uMulti while
        		// the first gets 0, letting the texture wrap without a jump.
        		v1._texCoord.x = ((float)seg / (float)_segments) * _uMulti;
        		v1._texCoord.y = ((float)(ring + 0) / (float)_rings) * _vMulti;
        		
        		_vertexList.add(v1);
        	}
        }
        
        // One index pair per column per ring band: e.g. 2 rings and 3 segments give 2 * 4 * 2 = 16
        // indices over 3 * 4 = 12 vertices.
        if (_triStripList == null) { _triStripList = new int[_rings * (_segments + 1) * 2]; } //2 indices per strip step
        
        int index = 0;
        for (int ring = 0; ring < _rings; ring++)
        {
        	// idx is the first vertex of this ring's row and idx2 the first of the row below; e.g.
        	// with 3 segments, ring 1 pairs 4 with 8, 5 with 9 and so on.
        	int idx = ring * (_segments + 1);
        	int idx2 = (ring + 1) * (_segments + 1);
        	
            for (int seg = 0; seg < _segments+1; seg++)
            {
            	_triStripList[index + 0] = idx + seg;
            	_triStripList[index + 1] = idx2 + seg;
            	index += 2;
            }
        }
      
        //convert the strip to a triangle list, flipping winding on odd steps
        for (int i = 2; i < _triStripList.length; i++)
        {
        	Triangle tri = new Triangle();
        	
        	// Each strip index from the third on closes one triangle with the two before it,
        	// giving length - 2 triangles (14 for 16 indices). Odd steps reverse the order so all
        	// triangles share one winding.
        	if (i % 2 == 0)
        	{
        		tri._a = _triStripList[i - 2];
        		tri._b = _triStripList[i - 1];
        		tri._c = _triStripList[i - 0];
        		
        		_triangleList.add(tri);
        	}
        	else
        	{
        		tri._a = _triStripList[i - 0];
        		tri._b = _triStripList[i - 1];
        		tri._c = _triStripList[i - 2];
        		
        		_triangleList.add(tri);
        	}
        }
        
        // Records that generate filled normals and tangents for every vertex.
        _hasNormals = true;
        _hasTangents = true;
        
        System.out.println("Generated sphere with: '" + _vertexList.size() + "' vertices and '" +  _triangleList.size() + "' triangles");
        
		return true;
	}
}
