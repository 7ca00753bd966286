/*
 * Holds a named mesh's vertices and triangles, an optional strip index list, and flags for which
 * extra data it carries.
 */
package vitamin.scenesimple;

import java.util.ArrayList;

public class Mesh
{
	String _name;
	ArrayList<Vertex> _vertexList;
	ArrayList<Triangle> _triangleList;
	int[] _triStripList;
	
	boolean _hasTriStrip;
	boolean _hasNormals;
	boolean _hasTangents;
	
	public int getVertexCount() { return _vertexList.size(); }
	public ArrayList<Vertex> getVertexList() { return _vertexList; }
}
