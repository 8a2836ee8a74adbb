/*
 * Lifecycle contract: start, feed byte arrays to encode, then stop.
 */
package app.media;

public interface Encoder {
	void start() throws Exception;
	void encode(byte[] data) throws Exception;
	void stop() throws InterruptedException;
}
