package oz.framework.policy;

/**
 * Security settings of the web service.
 */
public class SecurityPolicyManagerEx {
	/** Session attributes of which one must be set on a caller; empty turns the check off. */
	public String[] sessionKeys;

	public SecurityPolicyManagerEx(String[] sessionKeys) {
		this.sessionKeys = sessionKeys;
	}
}
