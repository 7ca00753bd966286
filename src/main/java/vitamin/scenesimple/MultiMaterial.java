/*
 * Material of type MULTI holding parallel lists of sub-material names and materials, both empty on
 * construction.
 */
package vitamin.scenesimple;

import java.util.ArrayList;

public class MultiMaterial extends Material
{
	int _numSubMaterials;
	ArrayList<String> _nameList;
	ArrayList<Material> _matList;
	
	MultiMaterial()
	{
		// Without a given name, a random value from 0 up to 1000, fraction included, is appended
		// to the prefix.
		_name = "MultiMat_" + (Math.random() * 1000);
		_type = MULTI;
		_numSubMaterials = 0;
		_nameList = new ArrayList<String>();
		_matList = new ArrayList<Material>();
	}
	
	MultiMaterial(String name)
	{
		_name = name;
		_type = MULTI;
		_numSubMaterials = 0;
		_nameList = new ArrayList<String>();
		_matList = new ArrayList<Material>();
	}
}
