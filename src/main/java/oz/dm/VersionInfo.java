package oz.dm;

public class VersionInfo {
	/** Format version of an SDM file written as a stream. */
	public static final int STREAMING = 2;
}
