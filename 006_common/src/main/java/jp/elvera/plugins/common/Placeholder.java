package jp.elvera.plugins.common;

/**
 * Place holder class.
 * 
 */
class Placeholder {

}
