/*
 * Checked exception that keeps a numeric code and a stored message; toString and getMessage both
 * run that message through MessageDecoder.decode, so callers get the decoded text.
 */
package oz.framework.sdm;

import oz.framework.policy.MessageDecoder;

public class SdmException extends Exception {
    private String message = "";

    public int code = 0;

    /**
     * constructor
     * 
     * @param s
     *            String
     */
    public SdmException(int code, String s) {
        message = s;
        this.code = code;
    }

    public String toString() {
        return MessageDecoder.decode(message);
    }

    public String getMessage() {
        return MessageDecoder.decode(message);
    }
}
