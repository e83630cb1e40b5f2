package jp.elvera.framework;

/**
 * The protocols whose proxy SubioPlatform takes from the system settings.
 */
enum ProxyProtocol {
	HTTP, HTTPS
}
