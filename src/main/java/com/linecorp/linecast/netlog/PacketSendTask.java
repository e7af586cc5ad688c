/*
 * Sends one log message through UdpLogger, splitting it into pieces of at most maxPacketSize
 * chars, each sent as its own packet with the logger's prefix in front.
 */
package com.linecorp.linecast.netlog;

public final class PacketSendTask implements Runnable {

    final UdpLogger logger;
    final String message;

    public PacketSendTask(UdpLogger logger, String message) {
        this.logger = logger;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // Lengths are counted in chars before the prefix is added, so the byte size of a
            // packet can exceed maxPacketSize.
            if (message.length() < logger.maxPacketSize) {
                logger.sendPacket((logger.prefix + message).getBytes());
                return;
            }

            int sentLength = 0;
            // With the default of 4096, a 10000-char message goes out as chars 0-4096, then
            // 4096-8192, then 8192-10000 in the else branch. A message of exactly 4096 chars fails
            // the check above and is sent whole by the else branch on the first pass.
            while (sentLength < message.length()) {
                if ((sentLength + logger.maxPacketSize) < message.length()) {
                    logger.sendPacket(
                            (logger.prefix + message.substring(sentLength, sentLength + logger.maxPacketSize)).getBytes());
                    sentLength += logger.maxPacketSize;
                } else {
                    logger.sendPacket(
                            (logger.prefix + message.substring(sentLength, message.length())).getBytes());
                    break;
                }
            }
        } catch (Throwable e) {
        }
    }
}
