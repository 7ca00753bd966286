package vitamin.scenesimple;

//edge shared by two triangles
public class Edge
{
  //index of the shared vertices
  int _vertexIndex[] = new int[2]; 
  //indices of the two adjacent triangles
  int _triIndex[] = new int[2];

  /**
   * Each array holds one pair: two vertex indices and two triangle indices.
   */
  Edge() {}
}
