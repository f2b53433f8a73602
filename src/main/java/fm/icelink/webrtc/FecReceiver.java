/*
 * Recovers media from RED-wrapped RTP. addReceivedRedPacket parses one RED packet and keeps its
 * primary block: a media block is rebuilt as an RTP packet, stored and queued; an FEC block is
 * queued as FEC. processReceivedFec then hands out the pending media and checks each FEC packet.
 * One missing protected packet is rebuilt by XOR, none missing means the FEC packet is spent, and
 * more than one leaves it waiting. Both methods share state under the object lock.
 */
package fm.icelink.webrtc;

import fm.Binary;
import fm.SingleAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Takes RED packets (RFC 2198) apart and recovers lost media packets from the ULPFEC packets
 * (RFC 5109, level 0) among them. Media packets, taken out or recovered, go to the callback as RTP bytes.
 */
class FecReceiver
{
    /**
     * Number of recent media packets kept for recovery; older ones are evicted in the order they
     * were first stored.
     */
    private static final int keep = 200;

    private SingleAction<FecRawPacket> callback;
    private HashMap<Integer, byte[]> received = new HashMap<Integer, byte[]>();
    private LinkedList<Integer> receivedOrder = new LinkedList<Integer>();
    private ArrayList<byte[]> pending = new ArrayList<byte[]>();
    private ArrayList<byte[]> fecPackets = new ArrayList<byte[]>();
    /**
     * SSRC of the latest RED packet, read from RTP header bytes 8 to 11 and stamped onto recovered
     * packets.
     */
    private long synchronizationSource;

    public FecReceiver(SingleAction<FecRawPacket> callback)
    {
        this.callback = callback;
    }

    /**
     * Takes a RED packet apart: its last (primary) block is a media packet or an FEC packet;
     * earlier (redundant) blocks are skipped.
     */
    public synchronized boolean addReceivedRedPacket(int headerLength, int sequenceNumber, byte[] packet, int length, int fecPayloadType) throws Exception
    {
        int offset = headerLength;
        ArrayList<int[]> blocks = new ArrayList<int[]>();
        while (true)
        {
            // Running out of bytes before the final header returns false and stores nothing.
            if (offset >= length)
                return false;
            int header = packet[offset] & 0xFF;
            // A clear F bit marks the final one-byte header. That header belongs to the primary
            // block, whose length is whatever remains.
            if ((header & 0x80) == 0)
            {
                blocks.add(new int[] { header & 0x7F, -1 });
                offset++;
                break;
            }
            if (offset + 4 > length)
                return false;
            // Four-byte header: 7-bit payload type, a skipped timestamp offset, then a 10-bit
            // length from the low two bits of byte 2 and all of byte 3. For example, 0x01, 0x2C
            // give 300.
            blocks.add(new int[] { header & 0x7F, ((packet[offset + 2] & 0x03) << 8) | (packet[offset + 3] & 0xFF) });
            offset += 4;
        }
        for (int[] block : blocks)
        {
            int blockLength = (block[1] < 0) ? length - offset : block[1];
            if (offset + blockLength > length)
                return false;
            if (block[1] < 0)
            {
                byte[] data = new byte[blockLength];
                System.arraycopy(packet, offset, data, 0, blockLength);
                synchronizationSource = Binary.fromBytes32(packet, 8, false);
                if (block[0] == fecPayloadType)
                    fecPackets.add(data);
                else
                {
                    byte[] media = new byte[headerLength + blockLength];
                    System.arraycopy(packet, 0, media, 0, headerLength);
                    // Keeps the RED packet's marker bit and replaces the RED payload type with the
                    // block's own.
                    media[1] = (byte)((packet[1] & 0x80) | block[0]);
                    System.arraycopy(data, 0, media, headerLength, blockLength);
                    store(sequenceNumber, media);
                    pending.add(media);
                }
            }
            offset += blockLength;
        }
        return true;
    }

    /**
     * Hands on the media packets taken out so far, then recovers what the FEC packets can.
     */
    public boolean processReceivedFec() throws Exception
    {
        ArrayList<byte[]> ready = new ArrayList<byte[]>();
        synchronized (this)
        {
            ready.addAll(pending);
            pending.clear();
            for (byte[] fec : new ArrayList<byte[]>(fecPackets))
            {
                // The 10-byte FEC header plus a level-0 header of 4 bytes (16-bit mask), or 8
                // bytes when L (0x40) is set (48-bit mask). Shorter packets are dropped.
                if (fec.length < 14 || ((fec[0] & 0x40) != 0 && fec.length < 18))
                {
                    fecPackets.remove(fec);
                    continue;
                }
                int base = Binary.fromBytes16(fec, 2, false);
                boolean longMask = (fec[0] & 0x40) != 0;
                int maskBits = longMask ? 48 : 16;
                int payloadOffset = longMask ? 18 : 14;
                ArrayList<Integer> missing = new ArrayList<Integer>();
                ArrayList<byte[]> present = new ArrayList<byte[]>();
                for (int i = 0; i < maskBits; i++)
                {
                    // Mask bit i, counted from the top bit of byte 12, marks sequence number base
                    // + i. The & 0xFFFF handles wrap, so base 65535 with i = 2 gives 1.
                    if ((fec[12 + i / 8] & (0x80 >> (i % 8))) == 0)
                        continue;
                    int sequenceNumber = (base + i) & 0xFFFF;
                    byte[] media = received.get(sequenceNumber);
                    if (media == null)
                        missing.add(sequenceNumber);
                    else
                        present.add(media);
                }
                // A single XOR cannot rebuild two losses, so this FEC packet is kept for a later
                // call, by which time more packets may have arrived.
                if (missing.size() > 1)
                    continue;
                fecPackets.remove(fec);
                if (missing.size() == 1)
                {
                    byte[] media = recover(fec, payloadOffset, present, missing.get(0));
                    store(missing.get(0), media);
                    ready.add(media);
                }
            }
            // Caps the waiting FEC packets at 50, dropping the oldest first.
            while (fecPackets.size() > 50)
                fecPackets.remove(0);
        }
        // Callbacks run after the lock is released, so other threads can add packets while they
        // run.
        for (byte[] media : ready)
            callback.invoke(new FecRawPacket(media, media.length));
        return true;
    }

    // XORs the FEC packet with the packets it protects that arrived, giving the one that did not.
    private byte[] recover(byte[] fec, int payloadOffset, ArrayList<byte[]> present, int sequenceNumber)
    {
        // Recovery fields of the FEC header: bits at bytes 0 and 1, timestamp at 4 to 7, length at
        // 8 and 9, and protection length at 10 and 11.
        int bits0 = fec[0], bits1 = fec[1];
        long timestamp = Binary.fromBytes32(fec, 4, false);
        int length = Binary.fromBytes16(fec, 8, false);
        byte[] payload = new byte[Binary.fromBytes16(fec, 10, false)];
        System.arraycopy(fec, payloadOffset, payload, 0, Math.min(payload.length, fec.length - payloadOffset));
        for (byte[] media : present)
        {
            bits0 ^= media[0];
            bits1 ^= media[1];
            timestamp ^= Binary.fromBytes32(media, 4, false);
            // Each present packet contributes its payload length, which is its size minus the
            // 12-byte fixed RTP header.
            length ^= media.length - 12;
            for (int i = 0; i < payload.length && 12 + i < media.length; i++)
                payload[i] ^= media[12 + i];
        }
        // The recovered length is clamped to the protected payload, so the copy below stays within
        // the payload array.
        length = Math.min(length & 0xFFFF, payload.length);
        byte[] media = new byte[12 + length];
        // Sets version 2 and keeps the recovered padding, extension and CSRC-count bits.
        media[0] = (byte)(0x80 | (bits0 & 0x3F));
        media[1] = (byte)bits1;
        System.arraycopy(Binary.toBytes16(sequenceNumber, false), 0, media, 2, 2);
        System.arraycopy(Binary.toBytes32(timestamp, false), 0, media, 4, 4);
        System.arraycopy(Binary.toBytes32(synchronizationSource, false), 0, media, 8, 4);
        System.arraycopy(payload, 0, media, 12, length);
        return media;
    }

    private void store(int sequenceNumber, byte[] media)
    {
        // A repeated sequence number replaces the stored bytes but keeps its original place in the
        // eviction order.
        if (received.put(sequenceNumber, media) == null)
            receivedOrder.add(sequenceNumber);
        while (receivedOrder.size() > keep)
            received.remove(receivedOrder.removeFirst());
    }
}
