/*
 * One triangle, held as three int corner values with package access.
 */
package vitamin.scenesimple;

public class Triangle
{
	int _a;
	int _b;
	int _c;
}
