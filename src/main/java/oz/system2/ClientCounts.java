/*
 * Holds one fixed snapshot of registered client counts for each platform: the constructor sets the
 * three counts, and there are only getters afterwards. ClientRegistry builds it while holding its
 * lock.
 */
package oz.system2;

/**
 * Registered client devices by platform.
 */
public class ClientCounts {
	private int iosCount;
	private int androidCount;
	private int winRtCount;

	public ClientCounts(int iosCount, int androidCount, int winRtCount) {
		this.iosCount = iosCount;
		this.androidCount = androidCount;
		this.winRtCount = winRtCount;
	}

	public int getIosCount() {
		return iosCount;
	}

	public int getAndroidCount() {
		return androidCount;
	}

	public int getWinRtCount() {
		return winRtCount;
	}
}
