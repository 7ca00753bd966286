package vitamin.scenesimple;

import vitamin.math.IntersectionPoint;
import vitamin.math.Vector3;

/**
 * _radiusSquared is kept as the square of _radius by the constructors, clone and calculate, and
 * intersectRay relies on it.
 */
public class BoundingSphere 
{
	public float _radius;
	public float _radiusSquared;
	public Vector3 _center;
	
	BoundingSphere()
	{
		_radius = 1;
		_radiusSquared = _radius * _radius;
		_center = new Vector3();
	}
	
	BoundingSphere(BoundingSphere bs)
	{
		_radius = bs._radius;
		_radiusSquared = _radius * _radius;
		_center = bs._center.clone(); //copy the center position
	}

	@Override
	public BoundingSphere clone()
	{
		BoundingSphere b = new BoundingSphere();
		b._radius = _radius;
		b._radiusSquared = _radius * _radius;
		b._center = _center.clone(); //copy the center position
		return b;
	}
	
	/**
	 * Radius becomes the distance from the current _center to the farthest vertex, and the centre
	 * is not recomputed. For example, a vertex at (3,4,0) with the centre at the origin gives 25,
	 * so the radius is 5. With no vertices the radius is 0.
	 */
	public void calculate(Mesh m)
	{
		int numOfPoints = m.getVertexCount();
		
		float distance = 0;
		float tempDist = 0;
		
		//go through each vertex to see how far it is away from the sphere center
		for (int i = 0; i < numOfPoints; i++) 
		{
			Vertex v = m.getVertexList().get(i);
			tempDist = (v.getPosition().x - _center.x) * (v.getPosition().x - _center.x) + (v.getPosition().y - _center.y) * (v.getPosition().y - _center.y) + (v.getPosition().z - _center.z) * (v.getPosition().z - _center.z);
			
			if (tempDist > distance) { distance = tempDist; }
		}
		
		_radius = (float) Math.sqrt(distance);
		_radiusSquared =  _radius * _radius;
	}
	
	void translate(Vector3 v)
	{
		_center.add(v);
	}
	
	//SPHERE COLLISION - test if two spheres collide
	boolean collisionCheck(BoundingSphere bs)
	{
		Vector3 vec = Vector3.sub(_center, bs._center);
		//check if the distance between the two centers is smaller than the radii combined
		if (Math.sqrt(Vector3.dot(vec, vec)) < (_radius + bs._radius)) { return true; }
		return false;
	}
	
	//point inside the sphere, with a small tolerance added to the radius
	boolean collisionCheck(Vector3 p1)
	{
		Vector3 vec = Vector3.sub(_center, p1);
		
		if (Math.sqrt(Vector3.dot(vec, vec)) < (_radius + 0.01f)) { return true; }
		return false;
	}
	
	/**
	 * True if any of the three points lies within the sphere.
	 */
	boolean collisionCheck(Vector3 p1, Vector3 p2, Vector3 p3)
	{
		if (collisionCheck(p1)) { return true; }
		if (collisionCheck(p2)) { return true; }
		if (collisionCheck(p3)) { return true; }
		return false;
	}
	
	/**
	 * Tests only the eight corners of aabb against the sphere.
	 */
	boolean collisionCheck(BoundingBox aabb)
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
	
    //solves the quadratic for ray R(t) = rayStart + t * rayDirection against the sphere
    int intersectRay(Vector3 rayStart, Vector3 rayDirection, IntersectionPoint intPt0, IntersectionPoint intPt1)
    {
		 float a = rayDirection.lengthSquared();
		 // A zero-length direction has no solution and would divide by zero below.
		 if (a == 0.0) { return 0; }
		 
		 // Equals 2 * (rayStart - _center) . rayDirection.
		 float b = (2 * (rayStart.dot(rayDirection) - rayDirection.dot(_center) ) ) ;
		 Vector3 tempDiff = Vector3.sub(_center, rayStart);
		 
		 float c = (tempDiff.lengthSquared() - _radiusSquared);
		 
		 float disc = b*b - 4*a*c;
		 
		 if (disc < 0.0f)
		 { return 0; }
		 
		 int numIntersections;
	        
	        //there is a solution 
	        
	        if (disc == 0) { numIntersections = 1; } //only 1 solution
	        else { numIntersections = 2; } //2 real but distinct solutions
		
		// The +sqrt root is the larger t, so with two hits intPt0 is farther along the direction
		// than intPt1. Negative t values are not filtered out.
		intPt0._t = 0.5f * (-1.0f * b + (float)Math.sqrt(disc)) / a;
		
        if (numIntersections == 2) { intPt1._t = 0.5f * (-1.0f * b - (float)Math.sqrt(disc)) / a; }
	        
	        Vector3 tmp = new Vector3(rayDirection);
	        tmp.mul(intPt0._t);
	        tmp.add(rayStart);
	        intPt0._pos = tmp; //this is the first intersection point on the sphere  
	     
	        if (numIntersections == 2)
	        {
		        tmp = new Vector3(rayDirection);
		        tmp.mul(intPt1._t);
		        tmp.add(rayStart);
		        intPt1._pos = tmp; //if you need a second intersection point, here it is
	        }
	        
	     // When this returns 1, intPt1 is left untouched.
	     return numIntersections;
    }
}
