package oz.util;

import java.util.Vector;

/**
 * Attributes named "namespace.name"; split() groups them by namespace.
 */
public class OZAttributeList {
	private String namespace = null;
	private SortProperties attributes = new SortProperties();

	public OZAttributeList() {
	}

	private OZAttributeList(String namespace) {
		this.namespace = namespace;
	}

	public void put(String key, String value) {
		attributes.setProperty(key, value);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getValue(String name) {
		return attributes.getProperty(name);
	}

	/**
	 * @return one list per namespace, in the order the namespaces first appear, each holding its
	 *         keys without the namespace; keys without a dot belong to none.
	 */
	public OZAttributeList[] split() {
		Vector groups = new Vector();
		Vector names = new Vector();
		Vector keys = attributes.propertyNames();
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			int dot = key.indexOf('.');
			if (dot <= 0) {
				continue;
			}
			String ns = key.substring(0, dot);
			int index = names.indexOf(ns);
			if (index < 0) {
				names.addElement(ns);
				groups.addElement(new OZAttributeList(ns));
				index = names.size() - 1;
			}
			((OZAttributeList) groups.elementAt(index)).put(key.substring(dot + 1), attributes.getProperty(key));
		}
		OZAttributeList[] result = new OZAttributeList[groups.size()];
		groups.copyInto(result);
		return result;
	}
}
