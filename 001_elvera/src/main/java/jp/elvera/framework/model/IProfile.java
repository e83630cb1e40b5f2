package jp.elvera.framework.model;

import java.io.Externalizable;
import java.util.Map;

/**
 * Interface representing profile structure of the measurement data.
 *
 */
public interface IProfile extends Externalizable, Map<String, IProfileCoefficient>, IModel, ISeriesElement
{}
