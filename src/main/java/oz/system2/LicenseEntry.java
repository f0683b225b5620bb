package oz.system2;

import java.util.Hashtable;

/**
 * One licence entry: its values by key, and whether it is excluded from the counts.
 */
public class LicenseEntry {
	public boolean excluded = false;
	private Hashtable values = new Hashtable();

	public String getValue(String key) {
		return (String) values.get(key);
	}
}
