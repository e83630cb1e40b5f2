package jp.elvera.framework.model;

import java.io.Serializable;
import java.util.Map;

import jp.elvera.framework.IIdentified;

/**
 * Map that holds the observation data of rows.
 *
 */
public interface IMeasurement extends Serializable, Map<String, Float>, IIdentified
{}
