package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;

/**
 * A response of the scheduler, read by SCHDTCPChannel.
 */
public abstract class OZSCHDResponseAbstract extends OZSCHDMessageAbstract {

	/**
	 * Reads the body; SCHDTCPChannel reads the header to pick this class.
	 */
	public abstract void read(OZDataInputStream in) throws IOException;
}
