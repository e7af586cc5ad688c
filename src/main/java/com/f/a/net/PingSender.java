/*
 * A MessageSender that puts the given bytes as payload into one frame with fin set and opcode 9.
 */
package com.f.a.net;

public final class PingSender extends MessageSender {
    public PingSender(Transport transport, Callback2 socketObsGenerator) {
        super(transport, "PingSender", socketObsGenerator);
    }

    @Override
    protected final Packet parsePacket(byte[] bytes) {
        Packet packet = new Packet();
        packet.fin = true;
        packet.opcode = 9;
        return packet.setPayload(bytes);
    }
}
