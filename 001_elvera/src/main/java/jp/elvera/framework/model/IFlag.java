package jp.elvera.framework.model;

import java.util.Map;

import jp.elvera.framework.IIdentified;

/**
 * Container for various flag data. The data contained in a flag varies depending
 * on whether the flag is linked to a region.
 *
 */
public interface IFlag extends Map, IIdentified
{}
