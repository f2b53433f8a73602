/*
 * Turns RTP and RTCP traffic arriving on a Link into decoded video frames raised through the
 * capture base class. After start registers the two handlers on the link, an RTP packet for this
 * video stream index may be dropped or delayed by the simulation settings. It then goes through
 * the jitter buffer for its payload type, unless that is disabled. RED packets feed the FEC
 * receiver, whose recovered packets come back through fecReceiverCallback, while other packets are
 * depacketized and decoded by the codec mapped to their payload type. Picture loss requests go
 * back over the link, rate limited, on H.264 sequence gaps, while a key frame is awaited, or when
 * a decoder asks.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.ByteExtensions;
import fm.DateExtensions;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTCPPacket;
import fm.icelink.RTCPPliPacket;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

class RemoteVideoCaptureProvider extends VideoCaptureProvider {

    /* Vars */
    private long _lastPLITimestamp = -1;

    /* Private */
    private boolean _bypassDecode;
    private VideoCodec[] _codecs;
    private boolean _disableJitterBuffer;
    private boolean _disablePLI;
    private Link _link;
    private Stream _negotiatedStream;
    private RemoteVideoRenderProvider _renderProvider;
    private VideoStream _stream;
    private int _streamIndex;

    /* Private - Simulation */
    private int __dropPacketProbability = 0;
    private int __delayPacketProbability = 0;
    private int __delayPacketMaximum = 0;
    /**
     * When true, decoding is held back until a key frame has been seen, as decided by
     * getDelayDecode.
     */
    private boolean __delayDecodeOnPendingKeyFrame = true;

    /* Private - Last Received Key Frame */
    private boolean _keyFrameReceived = false;

    /* Private - Codec Support */
    private HashMap _codecHash = new HashMap();
    private HashMap _jitterBufferHash = new HashMap();

    /* Private - Delay */
    private ArrayList _delayedReceives = new ArrayList();

    /* Private - Sequence Number */
    private int _lastSequenceNumber = -1;

    /* Private - FEC */
    private int _redPayloadType;
    private int _fecPayloadType;
    private FecReceiver _fecReceiver;

    /* Private - Link event handlers */
    private SingleAction _onLinkReceiveRTPEvent;
    private SingleAction _onLinkReceiveRTCPEvent;

    @Override
    public void destroy() {
        for (VideoCodec codec : getCodecs()) {
            Log.infoFormat("Destroying video decoder: {0}", new String[] { codec.getKey() });

            try {
                codec.destroyInternal();
            }
            catch (Exception ex) {
                Log.error(StringExtensions.format("Could not destroy video decoder: {0}", codec.getKey()), ex);
            }
        }
    }

    /**
     * Recovered packets skip the jitter buffer and the RED check and go straight to decoding;
     * bytes that do not parse are ignored.
     */
    final void fecReceiverCallback(FecRawPacket fecRawPacket) {
        // Convert to RTP packet.
        RTPPacket packet = RTPPacket.parseBytes(fecRawPacket.getData(), fecRawPacket.getLength());
        if (packet != null) {
            // Receive packet.
            receivePacket(packet);
        }
    }

    public boolean getBypassDecode() {
        return _bypassDecode;
    }

    public VideoCodec[]  getCodecs() {
        return _codecs;
    }

    /**
     * True only while the option is on and no key frame has arrived since the last PLI or since
     * construction.
     */
    private boolean getDelayDecode() {
        return (getDelayDecodeOnPendingKeyFrame() && !_keyFrameReceived);
    }

    public boolean getDelayDecodeOnPendingKeyFrame() {
        return __delayDecodeOnPendingKeyFrame;
    }

    public int getDelayPacketMaximum() {
        return __delayPacketMaximum;
    }

    public int getDelayPacketProbability() {
        return __delayPacketProbability;
    }

    @Override
    public String[] getDeviceNames() {
        // Without a link there are no devices; otherwise the single device is named by the remote
        // peer id.
        if (getLink() == null) {
            return new String[] {};
        }
        return new String[] { getLink().getPeerId() };
    }

    public boolean getDisableJitterBuffer() {
        return _disableJitterBuffer;
    }

    public boolean getDisablePLI() {
        return _disablePLI;
    }

    public int getDropPacketProbability() {
        return __dropPacketProbability;
    }

    @Override
    public int getFrontDeviceNumber() {
        return 0;
    }

    @Override
    public Object getPreviewControl() {
        return null;
    }

    @Override
    public int getRearDeviceNumber() {
        return 0;
    }

    @Override
    public String getLabel() {
        ArrayList<String> codecNames = new ArrayList<String>();
        // With codecs named VP8 and H264 the label is "Remote Video Capture (VP8, H264)".
        for (VideoCodec codec : getCodecs()) {
            codecNames.add(codec.getEncodingName());
        }
        return StringExtensions.format("Remote Video Capture ({0})", StringExtensions.join(", ", codecNames.toArray(new String[] {})));
    }

    public Link getLink() {
        return _link;
    }

    public Stream getNegotiatedStream() {
        return _negotiatedStream;
    }

    public RemoteVideoRenderProvider getRenderProvider() {
        return _renderProvider;
    }

    public VideoStream getStream() {
        return _stream;
    }

    public int getStreamIndex() {
        return _streamIndex;
    }

    private boolean isKeyFrame(String encodingName, byte[] frame) {
        // Encoding names are compared without case; VP8 and H.264 frames are inspected for key
        // frame bits, every JPEG frame counts as a key frame since each one stands alone, and any
        // other encoding never does.
        return ((Global.equals(StringExtensions.toLower(encodingName), StringExtensions.toLower(VideoStream.getVp8EncodingName())) && Vp8Padep.isKeyFrame(frame)) || (Global.equals(StringExtensions.toLower(encodingName), StringExtensions.toLower(VideoStream.getH264EncodingName())) && H264Padep.isKeyFrame(frame)) || Global.equals(StringExtensions.toLower(encodingName), StringExtensions.toLower(VideoStream.getJpegEncodingName())));
    }

    final void onLinkReceiveRTCP(LinkReceiveRTCPArgs args) {
        try {
            // RTCP for other stream types is ignored; when muted the codecs are skipped but the
            // render provider still receives the packets.
            if (!Global.equals(args.getStream().getType(), StreamType.Video)) {
                return;
            }

            if (!super.getIsMuted()) {
                for (VideoCodec codec : getCodecs()) {
                    codec.processRTCP(args.getPackets());
                }
            }

            // Dispatch to video render provider.
            if (getRenderProvider() != null) {
                getRenderProvider().enqueueRtcpPackets(args.getPackets());
            }
        }
        catch (Exception ex) {
            Log.error("Could not capture remote video RTCP frame.", ex);
        }
    }

    final void onLinkReceiveRTP(LinkReceiveRTPArgs args) {
        // Drop the packet?
        if ( getDropPacketProbability() == 0 || !super.shouldDropPacket(getDropPacketProbability())) {
            long now = DateExtensions.getTicks(DateExtensions.getUtcNow());

            // Should this packet be delayed?
            if (getDelayPacketProbability() == 0 || !super.shouldDelayPacket(getDelayPacketProbability())) {
                // Receive packet immediately.
                receive(args);
            }
            else {
                // Prepare to receive the packet, but delay it (10000 ticks per millisecond).
                _delayedReceives.add(new RemoteCaptureDelayedReceiveArgs(args, now + (super.getPacketDelay(getDelayPacketMaximum()) * 10000)));
            }

            // Check for pending frames to be delivered.
            for (int i = 0; i < ArrayListExtensions.getCount(_delayedReceives); i++) {
                // After removeAt the next entry shifts into slot i, so i-- keeps it from being
                // skipped; released packets are handled after the current one, so their order can
                // differ from arrival order.
                RemoteCaptureDelayedReceiveArgs delayedReceive = (RemoteCaptureDelayedReceiveArgs)ArrayListExtensions.getItem(_delayedReceives).get(i);
                if (delayedReceive.isReady(now)) {
                    // Remove from pending list.
                    ArrayListExtensions.removeAt(_delayedReceives, i);
                    i--;

                    // Receive the frame.
                    receive(delayedReceive.getReceiveArgs());
                }
            }
        }
    }

    private void processPacket(RTPPacket packet) {
        // RED packets go to the FEC receiver with the header length and sequence number, and FEC
        // is then processed; media it recovers reaches receivePacket through fecReceiverCallback,
        // not from here.
        if (packet.getPayloadType() == _redPayloadType) {
            try {
                // Process received red RTP packet fo FEC data.
                byte[] packetBytes = packet.getBytes();
                if (!_fecReceiver.addReceivedRedPacket(RTPPacket.getHeaderLength(), packet.getSequenceNumber(), packetBytes, ArrayExtensions.getLength(packetBytes), _fecPayloadType)) {
                    Log.warn("Could not add received RED packet for video stream.");
                }
                else if (!_fecReceiver.processReceivedFec()) {
                    Log.warn("Could not process received FEC for video stream.");
                }
            }
            catch (Exception ex) {
                Log.error("An exception occurred while processing a RED packet.", ex);
            }
        }
        else {
            // Process non-red packet.
            receivePacket(packet);
        }
    }

    private void receive(LinkReceiveRTPArgs args) {
        try {
            // Filters run in order: muted, then non-video, then another stream index.
            if (super.getIsMuted()) {
                return;
            }

            if (!Global.equals(args.getStream().getType(), StreamType.Video)) {
                return;
            }

            if (args.getStreamIndex() != getStreamIndex()) {
                return;
            }

            if (getDisableJitterBuffer()) {
                processPacket(args.getPacket());
            }
            else {
                // Get jitter buffer from cache
                Holder<RemoteCaptureJitterBuffer> jitterBufferHolder = new Holder<RemoteCaptureJitterBuffer>(null);
                // A payload type with no registered codec has no buffer and goes straight to
                // processPacket, where receivePacket ignores it unless it is the RED type.
                boolean hasJitterBuffer = HashMapExtensions.tryGetValue(_jitterBufferHash, ByteExtensions.toString(args.getPacket().getPayloadType()), jitterBufferHolder);
                RemoteCaptureJitterBuffer jitterBuffer = jitterBufferHolder.getValue();

                if (hasJitterBuffer) {
                    // Enqueue packet into jitter buffer.
                    if (!jitterBuffer.push(args.getPacket())) {
                        Log.debug("Discarding late video packet.");
                    }

                    for (RTPPacket packet : jitterBuffer.pull()) {
                        processPacket(packet);
                    }
                }
                else {
                    processPacket(args.getPacket());
                } 
            }
        }
        catch (Exception ex) {
            Log.error("Could not capture remote video frame.", ex);
        }
    }

    private void receiveKeyFrame() {
        // Clearing the timestamp lets the next PLI go out at once instead of waiting out the
        // throttle.
        _keyFrameReceived = true;
        _lastPLITimestamp = -1;
    }

    private void receivePacket(RTPPacket packet) {
        // Get codec from cache
        Holder<VideoCodec> codecHolder = new Holder<VideoCodec>(null);
        // Packets whose payload type maps to no codec are dropped silently.
        boolean hasCodec = HashMapExtensions.tryGetValue(_codecHash, ByteExtensions.toString(packet.getPayloadType()), codecHolder);
        VideoCodec codec = codecHolder.getValue();

        if (hasCodec) {
            // Send PLI?
            if ((Global.equals(StringExtensions.toLower(codec.getEncodingName()), StringExtensions.toLower(VideoStream.getH264EncodingName())) && (updateSequenceNumber(packet) > 0)) && !getDisablePLI()) {
                sendPLI(packet.getSynchronizationSource(), "Packet sequence violated.");
            }

            // depacketize returns null until a whole frame has been assembled from the packets.
            byte[] frame = codec.depacketize(packet);
            if (frame != null) {
                // While waiting, a key frame ends the wait so it is decoded below in this same
                // call; any other frame asks for a PLI and is not decoded.
                if (getDelayDecode()) {
                    if (isKeyFrame(codec.getEncodingName(), frame)) {
                        receiveKeyFrame();
                    }
                    else {
                        sendPLI(packet.getSynchronizationSource(), "Pending keyframe required.");
                    }
                }

                if (getBypassDecode()) {
                    // Bypass raises the still-encoded frame in a 0x0 buffer, even while a key
                    // frame is pending.
                    super.raiseFrame(new VideoBuffer(0, 0, new VideoPlane(frame)));
                }
                else if (!getDelayDecode()) {
                    // Frames the decoder returns with the result are raised first so their order
                    // is kept; only the current buffer gets the packet timestamp.
                    VideoBuffer buffer = codec.decodeInternal(frame);
                    if (buffer != null) {
                        buffer.setPresentationTimestamp(packet.getTimestamp());

                        if (buffer.getPreviousBuffers() != null) {
                            for (VideoBuffer previousBuffer : buffer.getPreviousBuffers()) {
                                super.raiseFrame(previousBuffer);
                            }
                        }

                        super.raiseFrame(buffer);
                    }

                    // Send PLI?
                    if (codec.decoderNeedsKeyFrame()) {
                        sendPLI(packet.getSynchronizationSource(), "Decoder needs keyframe.");
                    }
                }
            }
        }
    }

    /**
     * Each codec gets a map entry and a jitter buffer using its clock rate and the given bounds;
     * if two codecs share a payload type the later one replaces the earlier in both maps. Handlers
     * are built here but only attached by start.
     */
    public RemoteVideoCaptureProvider(Link link, Stream negotiatedStream, VideoStream stream, int streamIndex, VideoCodec[] codecs, RemoteVideoRenderProvider renderProvider, int jitterBufferMin, int jitterBufferMax) {
        // Set class vars.
        setLink(link);
        setNegotiatedStream(negotiatedStream);
        setStream(stream);
        setStreamIndex(streamIndex);
        setCodecs(codecs);
        setRenderProvider(renderProvider);

        // Map codecs to hash.
        for (VideoCodec codec : codecs) {
            // Add codec to list.
            HashMapExtensions.getItem(_codecHash).put(IntegerExtensions.toString(codec.getPayloadType()), codec);

            // Add codec jitter buffer to list.
            HashMapExtensions.getItem(_jitterBufferHash).put(IntegerExtensions.toString(codec.getPayloadType()), new RemoteCaptureJitterBuffer("video", codec.getClockRate(), jitterBufferMin, jitterBufferMax));

            // Remember the RED/FEC payload types.
            if (Global.equals(StringExtensions.toLower(codec.getEncodingName()), StringExtensions.toLower(VideoStream.getRedEncodingName()))) {
                _redPayloadType = codec.getPayloadType();
            }
            if (Global.equals(StringExtensions.toLower(codec.getEncodingName()), StringExtensions.toLower(VideoStream.getUlpFecEncodingName()))) {
                _fecPayloadType = codec.getPayloadType();
            }
        }

        // Create FEC receiver.
        _fecReceiver = new FecReceiver(
            new SingleAction<FecRawPacket>() {
                // Exceptions from the callback are swallowed so they never reach the FEC receiver.
                public void invoke(FecRawPacket rawPacket) {
                    try {
                        fecReceiverCallback(rawPacket);
                    }
                    catch (Exception ex) {}
                }
            }
        );

        // Create Link event handlers.
        _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() {
            // Exceptions are swallowed here so a failing packet never propagates into the link's
            // event dispatch.
            public void invoke(LinkReceiveRTPArgs args) {
                try {
                    onLinkReceiveRTP(args);
                }
                catch (Exception ex) {}
            }
        };
        _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() {
            public void invoke(LinkReceiveRTCPArgs args) {
                try {
                    onLinkReceiveRTCP(args);
                }
                catch (Exception ex) { }
            }
        };
    }

    void sendPLI(long synchronizationSource, String reason) {
        // A request goes out only when more than 10,000,000 ticks have passed since the last one
        // sent: with the last at 0, a call at 5,000,000 is skipped and one at 10,000,001 is sent.
        long now = DateExtensions.getTicks(DateExtensions.getUtcNow());

        // Limit PLI requests to one every 10 seconds (10000000 ticks).
        if (_lastPLITimestamp == -1 || (now - _lastPLITimestamp) > 10000000L) {
            // Show the PLI reason.
            Log.infoFormat("Sending PLI for video stream. {0}", new String[] { reason });

            // Send PLI packet to publisher.
            RTCPPliPacket pliPacket = new RTCPPliPacket();
            pliPacket.setMediaSourceSynchronizationSource(synchronizationSource);
            // The PLI names the sender's SSRC and goes out on the link under this provider's
            // stream.
            getLink().sendRTCP(getStream(), new RTCPPacket[] { pliPacket });

            // Update PLI timestamp.
            _lastPLITimestamp = now;
        }

        // Clear keyframe flag.
        _keyFrameReceived = false;
    }

    public void setBypassDecode(boolean bypassDecode) {
        _bypassDecode = bypassDecode;
    }

    private void setCodecs( VideoCodec[] codecs) {
        _codecs = codecs;
    }

    public void setDelayDecodeOnPendingKeyFrame(boolean delayDecodeOnPendingKeyFrame) {
        __delayDecodeOnPendingKeyFrame = delayDecodeOnPendingKeyFrame;
    }

    public void setDelayPacketMaximum(int delayPacketMaximum) {
        // Negative maximums become 0.
        __delayPacketMaximum = MathAssistant.max(delayPacketMaximum, 0);
    }

    public void setDelayPacketProbability(int delayPacketProbability) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        __delayPacketProbability = MathAssistant.max(MathAssistant.min(delayPacketProbability, 100), 0);
    }

    public void setDisableJitterBuffer(boolean disableJitterBuffer) {
        _disableJitterBuffer = disableJitterBuffer;
    }

    public void setDisablePLI(boolean disablePLI) {
        _disablePLI = disablePLI;
    }

    public void setDropPacketProbability(int dropPacketProbability) {
        // Clamped to 0..100 like the delay probability.
        __dropPacketProbability = MathAssistant.max(MathAssistant.min(dropPacketProbability, 100), 0);
    }

    private void setLink(Link link) {
        _link = link;
    }

    private void setNegotiatedStream(Stream stream) {
        _negotiatedStream = stream;
    }

    private void setRenderProvider(RemoteVideoRenderProvider renderProvider) {
        _renderProvider = renderProvider;
    }

    private void setStream(VideoStream stream) {
        _stream = stream;
    }

    private void setStreamIndex(int streamIndex) {
        _streamIndex = streamIndex;
    }

    @Override
    public void initialize(VideoCaptureInitializeArgs args) {}

    @Override
    public boolean start() {
        // Remove the Link event handlers.
        getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);

        // Add the Link event handlers.
        getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);

        return true;
    }

    @Override
    public void stop() {
        // Remove the Link event handlers.
        getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
    }

    private int updateSequenceNumber(RTPPacket packet) {
        // Returns the number of sequence numbers skipped since the last packet: last 100 and new
        // 103 give a delta of 3 and 2 missing, new 101 gives 0; the first packet always gives 0.
        int dropCount = (_lastSequenceNumber > -1) ? RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastSequenceNumber) - 1 : 0;
        _lastSequenceNumber = packet.getSequenceNumber();
        return dropCount;
    }
}
