/*
 * Tags an untyped Map as the series' sample flag map type.
 */
package jp.elvera.framework.model;

import java.util.Map;

public interface ISampleFlagMap extends Map
{
}
