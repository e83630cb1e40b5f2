package jp.elvera.exception;

/**
 * Inputted platform is not supported.
 */
public class UnsupportedPlatformException extends Exception {}
