package jp.elvera.framework.plugin;

/**
 * The licence state of a plug-in package. Times are seconds since the epoch; 0 means no expiry.
 */
public class PluginLicense {

	private final boolean licensed;
	private final String serialNumber;
	private final long expiryTime;

	/**
	 * @param licensed whether the licence is granted
	 * @param serialNumber the serial number, empty when none
	 * @param expiryTime the expiry time in seconds, 0 when none
	 */
	public PluginLicense(boolean licensed, String serialNumber, long expiryTime) {
		this.licensed = licensed;
		this.serialNumber = serialNumber;
		this.expiryTime = expiryTime;
	}

	public boolean getLicensed() {
		return licensed;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public long getExpiryTime() {
		return expiryTime;
	}
}
