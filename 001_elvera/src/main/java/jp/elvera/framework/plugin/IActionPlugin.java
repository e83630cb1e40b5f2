package jp.elvera.framework.plugin;

/**
 * A plug-in started from its button in the analysis item list.
 */
public interface IActionPlugin extends IPlugin {
}
