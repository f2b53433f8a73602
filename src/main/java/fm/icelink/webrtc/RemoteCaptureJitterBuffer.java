package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.util.ArrayList;

/**
 * Puts the RTP packets of one payload type back in order. Packets that follow the last one
 * released go out at once; after a gap, packets wait until the missing one arrives or the
 * waiting packets span the initial delay. Packets older than the last one released are late.
 */
class RemoteCaptureJitterBuffer
{
    private int clockRate;
    private int initialDelay;
    /**
     * -1 means nothing has been released yet, so the first pull releases the head packet with no
     * wait.
     */
    private int lastSequenceNumber = -1;
    private ArrayList<RTPPacket> packets = new ArrayList<RTPPacket>();

    public RemoteCaptureJitterBuffer(String kind, int clockRate, int initialDelay, int maximumDelay)
    {
        this.clockRate = clockRate;
        this.initialDelay = initialDelay;
    }

    /**
     * Adds a packet; returns false if it came too late (it is dropped).
     */
    public synchronized boolean push(RTPPacket packet)
    {
        // The sequence-number delta follows 16-bit wraparound. Anything at or behind the last
        // released packet is late.
        if (lastSequenceNumber >= 0 && RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), lastSequenceNumber) <= 0)
            return false;
        int i = packets.size();
        while (i > 0 && RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), packets.get(i - 1).getSequenceNumber()) < 0)
            i--;
        // A duplicate of a waiting packet is not stored but is still reported as accepted.
        if (i > 0 && packets.get(i - 1).getSequenceNumber() == packet.getSequenceNumber())
            return true;
        packets.add(i, packet);
        return true;
    }

    /**
     * Takes the packets that are ready, in order (maybe none).
     */
    public synchronized RTPPacket[] pull()
    {
        ArrayList<RTPPacket> ready = new ArrayList<RTPPacket>();
        while (!packets.isEmpty())
        {
            RTPPacket first = packets.get(0);
            boolean next = lastSequenceNumber < 0 || RTPPacket.getSequenceNumberDelta(first.getSequenceNumber(), lastSequenceNumber) == 1;
            // Across a gap, packets wait until they span initialDelay milliseconds. After that the
            // gap is given up and the head is released.
            if (!next && span() < initialDelay)
                break;
            packets.remove(0);
            lastSequenceNumber = first.getSequenceNumber();
            ready.add(first);
        }
        return ready.toArray(new RTPPacket[0]);
    }

    // milliseconds between the first and last waiting packets
    private long span()
    {
        // The mask keeps the difference right across 32-bit timestamp wraparound. For example,
        // 9000 ticks at 90000 Hz gives 100 ms.
        long ticks = (packets.get(packets.size() - 1).getTimestamp() - packets.get(0).getTimestamp()) & 0xFFFFFFFFL;
        return ticks * 1000 / clockRate;
    }
}
