/*
 * Empty class with no fields or methods defined.
 */
package common.dal;

public class MyMarker
{
}
