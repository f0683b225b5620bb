package oz.framework.license;

import oz.system2.LicenseEntry;

/**
 * Licence entries of this installation. No licence is installed or validated in this build, so
 * there are none.
 */
public class LicenseManager {

	public static LicenseEntry[] getLicenseEntries() {
		return new LicenseEntry[0];
	}
}
