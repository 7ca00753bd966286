/*
 * Checks sphere mesh generation, bounding boxes and bounding spheres against exact numbers. The
 * sphere helper builds a MeshSphere and generates it. The tests then check vertex and triangle
 * counts and that every vertex lies on the sphere with a unit normal and a unit tangent. They also
 * check box and sphere containment, where touching a boundary counts as outside for boxes, and ray
 * hits on a default bounding sphere.
 */
package vitamin.scenesimple;

import static org.junit.Assert.*;

import org.junit.Test;

import vitamin.math.IntersectionPoint;
import vitamin.math.Vector3;

public class SceneGeometryTest {
    /**
     * This is the tolerance for float comparisons; the squared-distance check uses a looser 1e-4.
     */
    static final float EPS = 1e-5f;

    static MeshSphere sphere(Vector3 center, float radius, int rings, int segments) {
        MeshSphere mesh = new MeshSphere("sphere", center, radius, rings, segments);
        mesh.generate();
        return mesh;
    }

    @Test
    public void sphereMeshLiesOnTheSphere() {
        Vector3 center = new Vector3(1, 2, 3);
        MeshSphere mesh = new MeshSphere("sphere", center, 2.0f, 4, 6);
        mesh.setUVMultiplier(2.0f, 3.0f);
        mesh.generate();

        // With 4 rings and 6 segments the expected counts are (4+1)*(6+1) = 35 vertices and
        // 2*4*7-2 = 54 triangles.
        assertEquals(5 * 7, mesh.getVertexCount());
        assertEquals(2 * 4 * 7 - 2, mesh._triangleList.size());
        float maxU = 0, maxV = 0;
        for (Vertex v : mesh.getVertexList()) {
            assertEquals(4.0f, Vector3.sub(v.getPosition(), center).lengthSquared(), 1e-4f);
            assertEquals(1.0f, v._normal.lengthSquared(), EPS);
            assertEquals(0.0f, v._normal.dot(v._tangent), EPS);
            assertEquals("a unit tangent, at the poles too", 1.0f, v._tangent.lengthSquared(), EPS);
            assertTrue(v._texCoord.x >= 0 && v._texCoord.y >= 0);
            maxU = Math.max(maxU, v._texCoord.x);
            maxV = Math.max(maxV, v._texCoord.y);
        }
        // The largest u and v equal the multipliers 2 and 3, while every coordinate is at least 0.
        assertEquals(2.0f, maxU, EPS);
        assertEquals(3.0f, maxV, EPS);
    }

    @Test
    public void boundingBoxEnclosesExpandsAndMoves() {
        BoundingBox box = new BoundingBox();
        box.calculate(sphere(new Vector3(), 2.0f, 4, 4));
        // A sphere of radius 2 at the origin gives a box from -2 to 2 on each axis.
        assertEquals(-2.0f, box._min.x, EPS);
        assertEquals(2.0f, box._max.z, EPS);

        // Expanding by 1 moves each face out by 1, so max x goes from 2 to 3. The copy shifted by
        // 6 spans x from 3 to 9, touching box's face at x = 3.
        box.expand(1.0f);
        BoundingBox inner = box.clone();
        inner.expand(-1.0f);
        BoundingBox beside = new BoundingBox(box);
        beside.translate(new Vector3(6, 0, 0));
        assertEquals(3.0f, box._max.x, EPS);
        assertEquals(9.0f, beside._max.x, EPS);
        assertEquals(6.0f, beside._center.x, EPS);

        assertTrue(box.collisionCheck(new Vector3(2.9f, 0, 0)));
        assertFalse("a point on a face is outside", box.collisionCheck(new Vector3(3, 0, 0)));
        // inner shrinks back to -2..2 and lies strictly inside the -3..3 box.
        assertTrue(box.collisionCheck(inner));
        assertFalse("a box touching a face is outside", box.collisionCheck(beside));
    }

    @Test
    public void boundingSphereChecksAndRays() {
        BoundingSphere bs = new BoundingSphere();
        bs.calculate(sphere(new Vector3(), 2.0f, 4, 4));
        assertEquals(2.0f, bs._radius, EPS);

        BoundingSphere other = new BoundingSphere(bs);
        // The centers are 3.9 apart, which is less than the radii's sum of 4, so the spheres
        // overlap. After the extra 0.2 shift they are 4.1 apart and do not.
        other.translate(new Vector3(3.9f, 0, 0));
        assertEquals("moving a copy leaves the original", 0.0f, bs._center.x, 0);
        assertTrue(bs.collisionCheck(other));
        other.translate(new Vector3(0.2f, 0, 0));
        assertFalse(bs.collisionCheck(other));

        // 2.005 still counts as inside a sphere of radius 2, while 2.1 does not.
        assertTrue(bs.collisionCheck(new Vector3(2.005f, 0, 0)));
        assertFalse(bs.collisionCheck(new Vector3(2.1f, 0, 0)));
        assertTrue(bs.collisionCheck(new Vector3(5, 0, 0), new Vector3(0, 5, 0), new Vector3(0, 0, 1)));
        BoundingBox box = new BoundingBox();
        box._min.set(1, 1, 1);
        box._max.set(3, 3, 3);
        // The nearest box corner (1,1,1) lies sqrt(3), about 1.73, from the center, inside radius
        // 2. After the shift the nearest point is (2,1,1) at sqrt(6), about 2.45, which is
        // outside.
        assertTrue(bs.collisionCheck(box));
        box.translate(new Vector3(1, 0, 0));
        assertFalse(bs.collisionCheck(box));

        // A default BoundingSphere acts here as a unit sphere at the origin, as the hits at x = -1
        // and x = 1 show.
        BoundingSphere unit = new BoundingSphere();
        IntersectionPoint p0 = new IntersectionPoint();
        IntersectionPoint p1 = new IntersectionPoint();
        Vector3 alongX = new Vector3(1, 0, 0);
        // From x = -5 along +x the ray enters at t = 4 (x = -1) and leaves at t = 6 (x = 1); p1
        // gets the nearer hit and p0 the farther one.
        assertEquals(2, unit.intersectRay(new Vector3(-5, 0, 0), alongX, p0, p1));
        assertEquals(6.0f, p0._t, EPS);
        assertEquals(4.0f, p1._t, EPS);
        assertEquals(-1.0f, p1._pos.x, EPS);
        // At y = 1 the ray grazes the sphere, giving one hit at t = 5 at position (0,1,0).
        assertEquals(1, unit.intersectRay(new Vector3(-5, 1, 0), alongX, p0, p1));
        assertEquals(5.0f, p0._t, EPS);
        assertEquals(1.0f, p0._pos.y, EPS);
        assertEquals(0, unit.intersectRay(new Vector3(-5, 2, 0), alongX, p0, p1));
        // A zero direction reports no hits.
        assertEquals(0, unit.intersectRay(new Vector3(-5, 0, 0), new Vector3(), p0, p1));
    }
}
