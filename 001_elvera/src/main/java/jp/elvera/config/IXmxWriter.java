/*
 * Computes a JVM maximum heap size from the machine's physical memory and picks a
 * platform-specific writer that persists it. Each writer's write stores the -Xmx flag built by
 * getXmxVmOption, so the heap follows the RAM of the machine the code runs on.
 */
package jp.elvera.config;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import org.apache.commons.lang3.SystemUtils;

public interface IXmxWriter {
	static IXmxWriter getXmxWriter() {
		if (SystemUtils.IS_OS_MAC_OSX) {
			return new MacOsXmxWriter();
		}

		if (SystemUtils.IS_OS_WINDOWS) {
			return new WinXmxWriter();
		}

		throw new UnsupportedOperationException("Unsupported platform");
	}

	/**
	 * Reserves a quarter of RAM for the OS, capped at 8 GiB. For 16 GiB, 4 GiB is reserved,
	 * leaving 12288 MiB. For 64 GiB, the 16 GiB quarter is capped to 8 GiB, leaving 57344 MiB.
	 */
	static long calculateXmxMiB(long physicalMemoryBytes) {
		if (physicalMemoryBytes <= 0) {
			throw new IllegalArgumentException("Physical memory must be positive");
		}

		// Rounds the quarter up, so a size not divisible by four reserves one extra byte.
		long osReserveBytes = physicalMemoryBytes / 4 + (physicalMemoryBytes % 4 == 0 ? 0 : 1);
		long maxOsReserveBytes = 8L * 1024L * 1024L * 1024L;
		osReserveBytes = Math.min(osReserveBytes, maxOsReserveBytes);

		long applicationBytes = physicalMemoryBytes - osReserveBytes;
		long applicationMiB = applicationBytes / (1024L * 1024L);
		// Tiny memory sizes that would floor to 0 MiB still give at least -Xmx1m.
		return Math.max(1L, applicationMiB);
	}

	default long getXmxMebiBytes() {
		// The com.sun.management subtype is needed for getTotalMemorySize.
		OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		return calculateXmxMiB(osBean.getTotalMemorySize());
	}

	default String getXmxVmOption() {
		return "-Xmx" + this.getXmxMebiBytes() + "m";
	}

	void write();
}
