/*
 * Callbacks through which a GtpChannel reports each engine response, an emptied queue, and channel
 * closing.
 */
package net.alromex.gtp;

public interface GtpListener {
	void gtpComputerResponse(GtpChannel.Response res);

	void gtpChannelEmpty();

	void gtpChannelClosed(int code);
}
