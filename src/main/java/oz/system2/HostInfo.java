package oz.system2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Facts of this host: its name, its IP addresses and its processor count.
 */
public class HostInfo {

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	/**
	 * @return the addresses of every interface that is up, loopback last; at least one.
	 */
	public static String[] getIpAddresses() {
		Vector ips = new Vector();
		Vector loopback = new Vector();
		try {
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) interfaces.nextElement();
				if (!ni.isUp()) {
					continue;
				}
				Enumeration addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = (InetAddress) addresses.nextElement();
					(address.isLoopbackAddress() ? loopback : ips).addElement(address.getHostAddress());
				}
			}
		} catch (Exception e) {
		}
		ips.addAll(loopback);
		if (ips.isEmpty()) {
			ips.addElement(InetAddress.getLoopbackAddress().getHostAddress());
		}
		String[] result = new String[ips.size()];
		ips.copyInto(result);
		return result;
	}

	public static int getCpuCount() {
		return Runtime.getRuntime().availableProcessors();
	}
}
