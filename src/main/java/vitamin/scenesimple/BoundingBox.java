/*
 * Axis-aligned box kept as min and max corners plus their midpoint. calculate widens it to cover a
 * mesh's vertex positions, and expand and translate adjust it. collisionCheck tests a point, or
 * another box's corners, against its interior. Every method that moves the corners also recomputes
 * or shifts _center, so it stays their midpoint.
 */
package vitamin.scenesimple;

import vitamin.math.Vector3;

public class BoundingBox 
{
	public Vector3 _min;
	public Vector3 _max;
	public Vector3 _center;
	
	BoundingBox()
	{
		_min = new Vector3();
		_max = new Vector3();
		_center = new Vector3();
	}
	
	BoundingBox(BoundingBox aabb)
	{
		_min = aabb._min.clone();
		_max = aabb._max.clone();
		_center = aabb._center.clone();
	}
	
	@Override
	public BoundingBox clone()
	{
		BoundingBox b = new BoundingBox();
		b._min = _min.clone();
		b._max = _max.clone();
		b._center = _center.clone();
		return b;
	}
	
	/**
	 * Only widens: each axis is compared with the current _min and _max, so the result also covers
	 * whatever those held before the call.
	 */
	public void calculate(Mesh m)
	{
		int numOfPoints = m.getVertexCount();
		
		for (int i = 0; i < numOfPoints; i++) 
		{
			Vertex v = m.getVertexList().get(i);
			
			if (v.getPosition().x < _min.x) { _min.x = v.getPosition().x; }
			if (v.getPosition().x > _max.x) { _max.x = v.getPosition().x; } 
			
			if (v.getPosition().y < _min.y) { _min.y = v.getPosition().y; }
			if (v.getPosition().y > _max.y) { _max.y = v.getPosition().y; }
			
			if (v.getPosition().z < _min.z) { _min.z = v.getPosition().z; }
			if (v.getPosition().z > _max.z) { _max.z = v.getPosition().z; }
		}
		
		// Midpoint per axis, e.g. min x -2 and max x 4 give center x 1.
		_center.x = (_min.x + _max.x) * 0.5f ;
		_center.y = (_min.y + _max.y) * 0.5f ;
		_center.z = (_min.z + _max.z) * 0.5f ;
	}
	
	/**
	 * Grows each side by amt, e.g. amt 0.5 turns x from -1..1 into -1.5..1.5; the center is
	 * recomputed from the new corners.
	 */
	void expand(float amt)
	{
		_max.x += amt;
		_min.x -= amt;
		_max.y += amt;
		_min.y -= amt;
		_max.z += amt;
		_min.z -= amt;
		
		_center.x = (_min.x + _max.x) * 0.5f ;
		_center.y = (_min.y + _max.y) * 0.5f ;
		_center.z = (_min.z + _max.z) * 0.5f ;
	}
	
	void translate(Vector3 v)
	{
		_min.add(v);
		_max.add(v);
		_center.add(v);
	}
	
	/**
	 * True when any of the eight corners of aabb lies strictly inside this box; b to h, together
	 * with _min and _max, are those corners.
	 */
	boolean  collisionCheck(BoundingBox aabb)
	{
		Vector3 b = new Vector3(aabb._min.x, aabb._max.y, aabb._min.z);
		Vector3 c = new Vector3(aabb._max.x, aabb._max.y, aabb._min.z);
		Vector3 d = new Vector3(aabb._max.x, aabb._min.y, aabb._min.z);
		Vector3 e = new Vector3(aabb._min.x, aabb._min.y, aabb._max.z);
		Vector3 f = new Vector3(aabb._min.x, aabb._max.y, aabb._max.z);
		Vector3 h = new Vector3(aabb._max.x, aabb._min.y, aabb._max.z);
		
		if(collisionCheck(aabb._min)) { return true; }
		if(collisionCheck(b)) { return true; }
		if(collisionCheck(c)) { return true; }
		if(collisionCheck(d)) { return true; }
		if(collisionCheck(e)) { return true; }
		if(collisionCheck(f)) { return true; }
		if(collisionCheck(aabb._max)) { return true; }
		if(collisionCheck(h)) { return true; }
		return false;
	}
	
	/**
	 * Strict comparisons: a point on a face, such as v.x equal to _max.x, counts as outside.
	 */
	boolean collisionCheck(Vector3 v)
	{
		if (_max.x <= v.x) { return false; }
		if (_min.x >= v.x) { return false; }
		if (_max.y <= v.y) { return false; }
		if (_min.y >= v.y) { return false; }
		if (_max.z <= v.z) { return false; }
		if (_min.z >= v.z) { return false; }
		return true;
	}
}
