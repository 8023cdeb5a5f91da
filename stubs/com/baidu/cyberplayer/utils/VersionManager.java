// Stand-in for the Baidu CyberPlayer SDK's VersionManager (not served by any registry).
// Only the CPU type that the app's CpuData names.
package com.baidu.cyberplayer.utils;

public class VersionManager {

	public enum CPU_TYPE {
		ARMV7_NEON
	}
}
