/*
 * Sets up a video RTP stream on each peer link and keeps a process-wide registry of video codec
 * factories, guarded by one lock. The registry supplies the default stream formats and matches
 * negotiated formats to codec factories. The constructor subscribes to link init, up and down
 * events. On init the stream hooks SDP offer/answer rewriting and stores a local render provider.
 * On up it matches formats to registrations, builds an outgoing provider fed by the local video
 * track, and builds an incoming capture provider with decoders whose track feeds the local render
 * provider. On down it ends the remote stream and detaches the providers; tuning properties are
 * copied into providers only at link-up.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.SDPAttribute;
import fm.icelink.SDPFormatParametersAttribute;
import fm.icelink.SDPMediaDescription;
import fm.icelink.SDPMessage;
import fm.icelink.SDPRtcpFeedbackAttribute;
import fm.icelink.SDPRtpMapAttribute;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoStream extends BaseWebRTCStream
{
    /**
     * Set once in the constructor and never null afterwards; its first video track, when one
     * exists, feeds each link's outgoing provider and is detached from it on link-down.
     */
    private LocalMediaStream _localStream;
    /**
     * Handed to the outgoing provider's constructor at link-up; the constructor turns it on for
     * mobile platforms.
     */
    private boolean _burstyFEC;
    /**
     * The decode flag goes to the incoming capture provider and the encode flag to the outgoing
     * provider, both at link-up.
     */
    private boolean _bypassDecode;
    private boolean _bypassEncode;
    /**
     * The FEC flag goes to the outgoing provider's constructor; the jitter-buffer and PLI flags go
     * to the incoming capture provider.
     */
    private boolean _disableFEC;
    private boolean _disableJitterBuffer;
    private boolean _disablePLI;

    /** 
     * Get or set the probability of an outgoing packet being dropped, where 0 percent represents 
     * no packets will be dropped and 100 percent represents all packets will be dropped. Set to 0 to ensure 
     * all packets are sent, and 100 to ensure all packets are dropped.
    */
    public int getDropPacketProbability()
    {
        // Alias with no field of its own, so it always reports the same value as the outgoing
        // getter.
        return getOutgoingDropPacketProbability();
    }
    public void setDropPacketProbability(int value)
    {
        setOutgoingDropPacketProbability(value);
    }

    /**
     * Read only in onStreamLinkUp and copied into the outgoing provider, so a change affects only
     * links that come up afterwards.
     */
    private int __outgoingDropPacketProbability = 0;
    /** 
     * Get or set the probability of an outgoing packet being dropped, where 0 percent represents 
     * no packets will be dropped and 100 percent represents all packets will be dropped. Set to 0 to ensure 
     * all packets are sent, and 100 to ensure all packets are dropped.
    */
    public int getOutgoingDropPacketProbability()
    {
        return __outgoingDropPacketProbability;
    }
    public void setOutgoingDropPacketProbability(int value)
    {
        // Clamped to 0..100, so 150 is stored as 100 and -5 as 0.
        __outgoingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /**
     * Copied into the incoming capture provider at link-up; later changes do not reach links that
     * are already up.
     */
    private int __incomingDropPacketProbability = 0;
    /** 
     * Get or set the probability of an incoming packet being dropped, where 0 percent represents 
     * no packets will be dropped and 100 percent represents all packets will be dropped. Set to 0 to ensure 
     * all packets are processed, and 100 to ensure all packets are dropped.
    */
    public int getIncomingDropPacketProbability()
    {
        return __incomingDropPacketProbability;
    }
    public void setIncomingDropPacketProbability(int value)
    {
        // Same 0..100 clamp as the outgoing setter.
        __incomingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /** 
     * Get or set the probability of an outgoing packet being delayed, where 0 percent represents 
     * no packets will be delayed and 100 percent represents all packets will be delayed. Set to 0 to ensure 
     * all packets are not delayed, and 100 to ensure all packets are delayed.
    */
    public int getDelayPacketProbability()
    {
        return getOutgoingDelayPacketProbability();
    }
    public void setDelayPacketProbability(int value)
    {
        setOutgoingDelayPacketProbability(value);
    }

    /**
     * Copied into the outgoing provider at link-up, together with the outgoing maximum delay.
     */
    private int __outgoingDelayPacketProbability = 0;
    /** 
     * Get or set the probability of an outgoing packet being delayed, where 0 percent represents 
     * no packets will be delayed and 100 percent represents all packets will be delayed. Set to 0 to ensure 
     * all packets are not delayed, and 100 to ensure all packets are delayed.
    */
    public int getOutgoingDelayPacketProbability()
    {
        return __outgoingDelayPacketProbability;
    }
    public void setOutgoingDelayPacketProbability(int value)
    {
        // Clamped to 0..100.
        __outgoingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /**
     * Copied into the incoming capture provider at link-up.
     */
    private int __incomingDelayPacketProbability = 0;
    /** 
     * Get or set the probability of an incoming packet being delayed, where 0 percent represents 
     * no packets will be delayed and 100 percent represents all packets will be delayed. Set to 0 to ensure 
     * all packets are not delayed, and 100 to ensure all packets are delayed.
    */
    public int getIncomingDelayPacketProbability()
    {
        return __incomingDelayPacketProbability;
    }
    public void setIncomingDelayPacketProbability(int value)
    {
        // Clamped to 0..100.
        __incomingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /** 
     * Get or set the maximum number of milliseconds that an outgoing packet should be delayed, where 0 represents 
     * no packets will be delayed and 1000 represents all packets will be delayed by up to 1000 ms.  
    */
    public int getDelayPacketMaximum()
    {
        return getOutgoingDelayPacketMaximum();
    }
    public void setDelayPacketMaximum(int value)
    {
        setOutgoingDelayPacketMaximum(value);
    }

    /**
     * Only negative values are corrected here; there is no upper cap.
     */
    private int __outgoingDelayPacketMaximum = 0;
    /** 
     * Get or set the maximum number of milliseconds that an outgoing packet should be delayed, where 0 represents 
     * no packets will be delayed and 1000 represents all packets will be delayed by up to 1000 ms.  
    */
    public int getOutgoingDelayPacketMaximum()
    {
        return __outgoingDelayPacketMaximum;
    }
    public void setOutgoingDelayPacketMaximum(int value)
    {
        // For example, -10 is stored as 0 and 5000 is stored unchanged.
        __outgoingDelayPacketMaximum = MathAssistant.max(value, 0);
    }

    /**
     * Copied into the incoming capture provider at link-up.
     */
    private int __incomingDelayPacketMaximum = 0;
    /** 
     * Get or set the maximum number of milliseconds that an incoming packet should be delayed, where 0 represents 
     * no packets will be delayed and 1000 represents all packets will be delayed by up to 1000 ms.  
    */
    public int getIncomingDelayPacketMaximum()
    {
        return __incomingDelayPacketMaximum;
    }
    public void setIncomingDelayPacketMaximum(int value)
    {
        // Only the lower bound of 0 is enforced.
        __incomingDelayPacketMaximum = MathAssistant.max(value, 0);
    }

    public boolean getBurstyFEC()
    {
        return _burstyFEC;
    }
    public void setBurstyFEC(boolean value)
    {
        _burstyFEC = value;
    }

    public boolean getBypassCodec()
    {
        // True if either direction is bypassed, so after setBypassEncode(true) alone this returns
        // true even though decoding still runs.
        return getBypassEncode() || getBypassDecode();
    }
    public void setBypassCodec(boolean value)
    {
        // Sets both directions to the same value, which overwrites any earlier per-direction
        // setting.
        setBypassEncode(value);
        setBypassDecode(value);
    }

    public boolean getBypassDecode()
    {
        return _bypassDecode;
    }
    public void setBypassDecode(boolean value)
    {
        _bypassDecode = value;
    }

    public boolean getBypassEncode()
    {
        return _bypassEncode;
    }
    public void setBypassEncode(boolean value)
    {
        _bypassEncode = value;
    }

    /**
     * Defaults to true and is copied into the incoming capture provider at link-up.
     */
    private boolean __delayDecodeOnPendingKeyFrame = true;
    public boolean getDelayDecodeOnPendingKeyFrame()
    {
        return __delayDecodeOnPendingKeyFrame;
    }
    public void setDelayDecodeOnPendingKeyFrame(boolean value)
    {
        __delayDecodeOnPendingKeyFrame = value;
    }

    public boolean getDisableFEC()
    {
        return _disableFEC;
    }
    public void setDisableFEC(boolean value)
    {
        _disableFEC = value;
    }

    public boolean getDisableJitterBuffer()
    {
        return _disableJitterBuffer;
    }
    public void setDisableJitterBuffer(boolean value)
    {
        _disableJitterBuffer = value;
    }

    public boolean getDisablePLI()
    {
        return _disablePLI;
    }
    public void setDisablePLI(boolean value)
    {
        _disablePLI = value;
    }

    /**
     * Default length of 100, passed to the capture provider's constructor together with the
     * maximum length.
     */
    private int __jitterBufferLength = 100;
    public int getJitterBufferLength()
    {
        return __jitterBufferLength;
    }
    public void setJitterBufferLength(int value)
    {
        // Only negative values are clamped; nothing here keeps this value at or below the maximum
        // length.
        __jitterBufferLength = MathAssistant.max(value, 0);
    }

    /**
     * Default maximum length of 300, also clamped only at zero.
     */
    private int __jitterBufferMaxLength = 300;
    public int getJitterBufferMaxLength()
    {
        return __jitterBufferMaxLength;
    }
    public void setJitterBufferMaxLength(int value)
    {
        __jitterBufferMaxLength = MathAssistant.max(value, 0);
    }

    /**
     * Default of 5, clamped to 0..100 and copied into the outgoing provider at link-up.
     */
    private int __percentLossToTriggerFEC = 5;
    public int getPercentLossToTriggerFEC()
    {
        return __percentLossToTriggerFEC;
    }
    public void setPercentLossToTriggerFEC(int value)
    {
        __percentLossToTriggerFEC = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /**
     * Compared case-insensitively in onLinkOfferAnswer to decide which rtpmap entries get extra
     * SDP attributes.
     */
    private static String __h264EncodingName = "H264";
    public static String getH264EncodingName()
    {
        return __h264EncodingName;
    }

    /**
     * Registered only when registerJpegCodec is called, together with the fixed payload type
     * below.
     */
    private static String __jpegEncodingName = "JPEG";
    public static String getJpegEncodingName()
    {
        return __jpegEncodingName;
    }

    private static int __jpegPayloadType = 26;
    public static int getJpegPayloadType()
    {
        return __jpegPayloadType;
    }

    /**
     * Both the red and ulpfec names are registered automatically by the static initializer at the
     * end of the class.
     */
    private static String __redEncodingName = "red";
    public static String getRedEncodingName()
    {
        return __redEncodingName;
    }

    private static String __ulpFecEncodingName = "ulpfec";
    public static String getUlpFecEncodingName()
    {
        return __ulpFecEncodingName;
    }

    /**
     * Compared case-insensitively in onLinkOfferAnswer; matching entries get an RTCP nack/pli
     * feedback attribute.
     */
    private static String __vp8EncodingName = "VP8";
    public static String getVp8EncodingName()
    {
        return __vp8EncodingName;
    }

    /**
     * The map is keyed by registration key and used to find duplicates. Each registration in the
     * map sits in exactly one of the two lists, which keep insertion order. All three collections
     * are read and written only while holding _registrationsLock.
     */
    private static HashMap _registrationsHash = new HashMap();
    private static ArrayList _registrationsList = new ArrayList();
    private static ArrayList _preferredRegistrationsList = new ArrayList();
    private static Object _registrationsLock = new Object();
    public static void registerCodec(String encodingName, EmptyFunction createCodecCallback)
    {
        // The overloads fill in defaults: preferred false, a 90000 clock rate, and -1 as the
        // static payload type.
        registerCodec(encodingName, createCodecCallback, false);
    }
    public static void registerCodec(String encodingName, EmptyFunction createCodecCallback, boolean preferred) 
    {
        registerCodec(encodingName, 90000, createCodecCallback, preferred);
    }
    public static void registerCodec(String encodingName, int clockRate, EmptyFunction createCodecCallback)
    {
        registerCodec(encodingName, clockRate, createCodecCallback, false);
    }
    public static void registerCodec(String encodingName, int clockRate, EmptyFunction createCodecCallback, boolean preferred)
    {
        // -1 passes both payload-type checks in the full overload.
        registerCodec(encodingName, clockRate, -1, createCodecCallback, preferred);
    }
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction createCodecCallback)
    {
        registerCodec(encodingName, clockRate, staticPayloadType, createCodecCallback, false);
    }
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction createCodecCallback, boolean preferred)
    {
        // Checked exceptions thrown below leave through sneakyThrow, so callers receive them
        // undeclared.
        try
        {
            if (encodingName == null)
            {
                throw new Exception("Encoding name cannot be null.");
            }
            if (clockRate < 0)
            {
                throw new Exception("Clock rate cannot be negative.");
            }
            // Only the upper bound is checked, so negative values such as the -1 default are
            // accepted.
            if (staticPayloadType > 127)
            {
                throw new Exception("Static payload types cannot be greater than 127.");
            }
            // These ranges come from the fact that if the RTCP packet type is between 200 and 204 (inclusive) it 
            // will appear the same as RTP packets, so those numbers should be avoided.
            if (staticPayloadType >= 72 && staticPayloadType <= 76)
            {
                throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
            }

            // The registration is built outside the lock, so the lock covers only the map and list
            // updates.
            VideoRegistration registration = new VideoRegistration();
            registration.setEncodingName(encodingName);
            registration.setClockRate(clockRate);
            registration.setStaticPayloadType(staticPayloadType);
            registration.setCreateCodecCallback(createCodecCallback);
            registration.setPreferred(preferred);

            synchronized (_registrationsLock)
            {
                Holder existingRegistrationHolder = new Holder(null);
                // Duplicates are found through getKey(). A second registration with the same key
                // replaces the first in the map and removes it from whichever list held it, after
                // logging a warning.
                boolean found = HashMapExtensions.tryGetValue(_registrationsHash, registration.getKey(), existingRegistrationHolder);
                VideoRegistration existingRegistration = (VideoRegistration)existingRegistrationHolder.getValue();
                if (found)
                {
                    Log.warnFormat("Overwriting existing video codec registration ({0}).", new String[] { registration.getKey() });
                    _registrationsList.remove(existingRegistration);
                    _preferredRegistrationsList.remove(existingRegistration);
                }
                // put replaces any earlier entry, so the map holds one registration per key.
                HashMapExtensions.getItem(_registrationsHash).put(registration.getKey(), registration);
                // Preferred registrations go to a separate list that lookups read first;
                // re-registering with a different flag moves the entry between lists.
                if (registration.getPreferred())
                {
                    _preferredRegistrationsList.add(registration);
                }
                else
                {
                    _registrationsList.add(registration);
                }
            }
        }
        catch (Throwable undeclared)
        {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns a snapshot copied under the lock, so callers can iterate without holding it. Names
     * are compared in lower case, so "vp8" matches a "VP8" registration. Preferred matches come
     * before the others, each group in registration order. If nothing matches, the array is empty.
     */
    static VideoRegistration[] getRegistrations(String encodingName)
    {
        ArrayList registrations = new ArrayList();
        synchronized (_registrationsLock)
        {
            for (VideoRegistration preferredRegistration : ((ArrayList<VideoRegistration>)_preferredRegistrationsList))
            {
                if (Global.equals(StringExtensions.toLower(preferredRegistration.getEncodingName()), StringExtensions.toLower(encodingName)))
                {
                    registrations.add(preferredRegistration);
                }
            }
            for (VideoRegistration registration : ((ArrayList<VideoRegistration>)_registrationsList))
            {
                if (Global.equals(StringExtensions.toLower(registration.getEncodingName()), StringExtensions.toLower(encodingName)))
                {
                    registrations.add(registration);
                }
            }
        }
        return (VideoRegistration[])registrations.toArray(new VideoRegistration[0]);
    }
    
    /**
     * Same snapshot and ordering as the filtered overload, with no name filter; this ordering
     * decides the order of the default stream formats.
     */
    static VideoRegistration[] getRegistrations()
    {
        ArrayList registrations = new ArrayList();
        synchronized (_registrationsLock)
        {
            for (VideoRegistration preferredRegistration : ((ArrayList<VideoRegistration>)_preferredRegistrationsList))
            {
                registrations.add(preferredRegistration);
            }
            for (VideoRegistration registration : ((ArrayList<VideoRegistration>)_registrationsList))
            {
                registrations.add(registration);
            }
        }
        return (VideoRegistration[])registrations.toArray(new VideoRegistration[0]);
    }


    static VideoCodec createJpegCodec()
    {
        return new JpegCodec();
    }

    static VideoCodec createRedCodec()
    {
        return new RedCodec();
    }

    static VideoCodec createUlpFecCodec()
    {
        return new UlpFecCodec();
    }

    /**
     * Registers JPEG with a 90000 clock rate and payload type 26, not preferred.
     */
    public static void registerJpegCodec()
    {
        registerCodec(__jpegEncodingName, 90000, __jpegPayloadType, new EmptyFunction(){
		    public VideoCodec invoke()
            {
                try
                {
                    return createJpegCodec();
                }
                catch (Exception ex)
                {
                    // A failing factory yields null instead of an exception, so the caller of the
                    // callback must handle a null codec.
                    return null;
                }
            }
        });
    }

    /**
     * Builds one format per registration in preferred-first order. It is evaluated when a stream
     * is constructed, so codecs registered later are missing from streams already built with the
     * default constructors.
     */
    private static StreamFormat[] getStreamFormats()
    {
        ArrayList streamFormats = new ArrayList();

        for (VideoRegistration registration : getRegistrations())
        {
            streamFormats.add(new StreamFormat(registration.getStaticPayloadType(), registration.getEncodingName(), registration.getClockRate(), registration.getEncodingParameters()));
        }

        return (StreamFormat[])streamFormats.toArray(new StreamFormat[0]);
    }

    /**
     * Rewrites the SDP text of an offer or answer in place: it parses the text, adds attributes
     * for VP8 and H264 rtpmap entries, and serializes the result back.
     */
    final void onLinkOfferAnswer(LinkOfferAnswerArgs args)
    {
        SDPMessage message = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());

        for (SDPMediaDescription desc : message.getMediaDescriptions())
        {
            for (SDPAttribute attribute : desc.getMediaAttributes())
            {
                if (attribute instanceof SDPRtpMapAttribute)
                {
                    SDPRtpMapAttribute rtpMapAttribute = (SDPRtpMapAttribute)attribute;

                    if (Global.equals(StringExtensions.toLower(rtpMapAttribute.getEncodingName()), StringExtensions.toLower(getVp8EncodingName())))
                    {
                        // Adds an rtcp-fb attribute with nack and pli for the VP8 payload type.
                        desc.addMediaAttribute(new SDPRtcpFeedbackAttribute(rtpMapAttribute.getPayloadType(), "nack", "pli"));
                    }

                    if (Global.equals(StringExtensions.toLower(rtpMapAttribute.getEncodingName()), StringExtensions.toLower(getH264EncodingName())))
                    {
                        // H264 gets the same feedback attribute, plus an fmtp line with fixed
                        // profile and packetization parameters.
                        desc.addMediaAttribute(new SDPRtcpFeedbackAttribute(rtpMapAttribute.getPayloadType(), "nack", "pli"));
                        // The fmtp attribute is keyed by the payload type as text, so payload type
                        // 100 produces the key "100".
                        desc.addMediaAttribute(new SDPFormatParametersAttribute(IntegerExtensions.toString(rtpMapAttribute.getPayloadType()), "profile-level-id=42e01f;level-asymmetry-allowed=1;in-band-parameter-sets=1;packetization-mode=1"));
                    }
                }
            }
        }

        // Without writing the serialized message back, the added attributes would be lost.
        args.getOfferAnswer().setSdpMessage(message.toString());
    }

    final void onStreamLinkDown(StreamLinkDownArgs args)
    {
        try
        {
            // Removes the link's remote stream and ends it; a missing stream is skipped.
            MediaStream remoteStream = LinkExtensions.getDeleteRemoteStream(args.getLink());

            if (remoteStream != null)
            {
                remoteStream.end();
            }

            // An outgoing provider exists only when the local stream had a video track at link-up,
            // so this check mirrors that case.
            if (ArrayExtensions.getLength(_localStream.getVideoTracks()) > 0)
            {
                final MediaStreamTrack videoTrack = _localStream.getVideoTracks()[0];
                final RemoteVideoRenderProvider remoteVideoRenderProvider = LinkExtensions.getRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                if (remoteVideoRenderProvider != null)
                {
                    // The order matters: the provider is detached from the track so no more frames
                    // reach it, then it is forgotten by the link, then it is destroyed.
                    videoTrack.removeVideoRender(remoteVideoRenderProvider);
                    LinkExtensions.unsetRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                    remoteVideoRenderProvider.destroyInternal();
                }
            }

            // The local render provider is unset even when no video track exists; it is not
            // destroyed here.
            LinkExtensions.unsetLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
        }
        catch (Exception ex)
        {
            Log.error("Could not process video stream link down event.", ex);
        }
    }

    final void onStreamLinkInit(StreamLinkInitArgs args)
    {
        try
        {
            args.getLink().removeOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>() {
                public void invoke(LinkOfferAnswerArgs offerAnswerArgs) {
                    try
                    {
                        VideoStream.this.onLinkOfferAnswer(offerAnswerArgs);
                    }
                    catch (Exception ex){}
                }
            });
			
            // Hooks the SDP rewrite into this link's offers and answers; any exception from the
            // rewrite is swallowed.
            args.getLink().addOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>() {
                public void invoke(LinkOfferAnswerArgs offerAnswerArgs) {
                    try
                    {
                        VideoStream.this.onLinkOfferAnswer(offerAnswerArgs);
                    }
                    catch (Exception ex){}
                }
            });

            SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> createVideoRenderProvider = _localStream.getCreateVideoRenderProvider();
            // A null factory means the local stream was stopped. No local render provider is
            // stored, so link-up later finds none and skips local rendering.
            if (createVideoRenderProvider == null)
            {
                Log.error("Video stream initialized for a new peer link, but local media stream has been stopped!");
                return;
            }

            CreateVideoRenderProviderArgs newArgs = new CreateVideoRenderProviderArgs();
            newArgs.setPeerId(args.getPeerId());
            newArgs.setPeerState(args.getPeerState());
            
            VideoRenderProvider localVideoRenderProvider = createVideoRenderProvider.invoke(newArgs);
            if (localVideoRenderProvider == null)
            {
                Log.warn("Video stream initialized for a new peer link, but no video render provider could be found. Incoming video will be discarded. GetMediaArgs.CreateVideoRenderProvider must be set to render video media (no default exists for this platform).");
            }
            else
            {
                // Stored per link and stream index; onStreamLinkUp reads it and onStreamLinkDown
                // unsets it.
                LinkExtensions.setLocalVideoRenderProvider(args.getLink(), localVideoRenderProvider, args.getStreamIndex());
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process video stream link init event.", ex);
        }
    }

    final void onStreamLinkUp(StreamLinkUpArgs args)
    {
        try
        {
            // Without a negotiated stream, no providers are created and the link carries no video.
            if (args.getNegotiatedStream() == null)
            {
                Log.error("Could not find negotiated video stream. Perhaps the peer did not include a video stream in their offer/answer.");
                return;
            }

            // The two lists are parallel, so index i of each describes one matched pair. A pair
            // needs the same name (compared case-insensitively), clock rate and encoding
            // parameters. For example, negotiated [VP8/90000, red/90000] with both registered
            // gives [VP8, red] in both lists.
            ArrayList localStreamFormats = new ArrayList();
            ArrayList registrations = new ArrayList();
            for (StreamFormat remoteStreamFormat : args.getNegotiatedStream().getFormats())
            {
                for (VideoRegistration registration : getRegistrations(remoteStreamFormat.getEncodingName()))
                {
                    if (registration.getClockRate() == remoteStreamFormat.getClockRate()
                        && Global.equals(registration.getEncodingParameters(), remoteStreamFormat.getEncodingParameters()))
                    {
                        localStreamFormats.add(remoteStreamFormat);
                        registrations.add(registration);
                    }
                }
            }

            // If nothing matched, no video is set up for this link and nothing is logged.
            if (ArrayListExtensions.getCount(registrations) > 0)
            {
                // The first pair sets the sending format and registration: negotiated order
                // decides first, then preferred registrations within the same name.
                StreamFormat localStreamFormat = (StreamFormat)ArrayListExtensions.getItem(localStreamFormats).get(0);
                VideoRegistration registration = (VideoRegistration)ArrayListExtensions.getItem(registrations).get(0);

                MediaStream remoteStream = LinkExtensions.getInsertRemoteStream(args.getLink());

                RemoteVideoRenderProvider remoteVideoRenderProvider = null;

                // Without a local video track the outgoing provider stays null, and that null is
                // passed to the capture provider below.
                if (ArrayExtensions.getLength(_localStream.getVideoTracks()) > 0)
                {
                    remoteVideoRenderProvider = new RemoteVideoRenderProvider
                    (
                        args.getConference(),
                        args.getLink(),
                        this,
                        localStreamFormat,
                        (StreamFormat[])localStreamFormats.toArray(new StreamFormat[0]),
                        registration,
                        getDisableFEC(),
                        getBurstyFEC()
                    );
                    // The outgoing simulation and FEC settings are copied here, so later property
                    // changes do not affect this link.
                    remoteVideoRenderProvider.setDropPacketProbability(getOutgoingDropPacketProbability());
                    remoteVideoRenderProvider.setDelayPacketProbability(getOutgoingDelayPacketProbability());
                    remoteVideoRenderProvider.setDelayPacketMaximum(getOutgoingDelayPacketMaximum());
                    remoteVideoRenderProvider.setBypassEncode(getBypassEncode());
                    remoteVideoRenderProvider.setPercentLossToTriggerFEC(getPercentLossToTriggerFEC());
                    // Stored so that onStreamLinkDown can detach and destroy it.
                    LinkExtensions.setRemoteVideoRenderProvider(args.getLink(), remoteVideoRenderProvider, args.getStreamIndex());

                    try
                    {
                        VideoRenderInitializeArgs initializeArgs = new VideoRenderInitializeArgs();
                        initializeArgs.setLocalStream(_localStream);
                        initializeArgs.setRemoteStream(remoteStream);
                        initializeArgs.setClockRate(registration.getClockRate());
                        // If initialization fails, the error is logged and the provider is still
                        // attached to the track below.
                        remoteVideoRenderProvider.initializeInternal(initializeArgs);
                    }
                    catch (Exception ex)
                    {
                        Log.error("Could not initialize remote video render provider.", ex);
                    }
                    // Attaches to the first video track only; frames start reaching the provider
                    // from here.
                    _localStream.getVideoTracks()[0].addVideoRender(remoteVideoRenderProvider);
                }

                // Creates a decoder for each matched pair and gives it the payload type from its
                // paired negotiated format. A decoder that fails to build is logged and left out,
                // so the array can be shorter than the matched list.
                ArrayList codecs = new ArrayList();
                for (int c=0;c<ArrayListExtensions.getCount(registrations);c++)
                {
                    Log.infoFormat("Creating video decoder: {0}", new String[] { ((VideoRegistration)ArrayListExtensions.getItem(registrations).get(c)).getKey() });
                    try
                    {
                        VideoCodec codec = ((VideoRegistration)ArrayListExtensions.getItem(registrations).get(c)).createCodec(CodecUsage.Decoder, args.getConference(), args.getLink(), args.getLink().getPeerId(), args.getLink().getPeerState());
                        codec.setPayloadType(((StreamFormat)ArrayListExtensions.getItem(localStreamFormats).get(c)).getPayloadType());
                        codecs.add(codec);
                    }
                    catch (Exception ex)
                    {
                        Log.error(StringExtensions.format("Could not create video decoder: {0}", ((VideoRegistration)ArrayListExtensions.getItem(registrations).get(c)).getKey()), ex);
                    }
                }
                // Handles incoming media for this link, using the decoders, the outgoing provider
                // (possibly null) and the jitter buffer lengths.
                RemoteVideoCaptureProvider remoteVideoCaptureProvider = new RemoteVideoCaptureProvider
                (
                    args.getLink(),
                    args.getNegotiatedStream(),
                    this,
                    args.getStreamIndex(),
                    (VideoCodec[])codecs.toArray(new VideoCodec[0]),
                    remoteVideoRenderProvider,
                    getJitterBufferLength(),
                    getJitterBufferMaxLength()
                );
                // The incoming simulation, PLI, bypass, jitter and key-frame settings are copied
                // once, at this point.
                remoteVideoCaptureProvider.setDropPacketProbability(getIncomingDropPacketProbability());
                remoteVideoCaptureProvider.setDelayPacketProbability(getIncomingDelayPacketProbability());
                remoteVideoCaptureProvider.setDelayPacketMaximum(getIncomingDelayPacketMaximum());
                remoteVideoCaptureProvider.setDisablePLI(getDisablePLI());
                remoteVideoCaptureProvider.setBypassDecode(getBypassDecode());
                remoteVideoCaptureProvider.setDisableJitterBuffer(getDisableJitterBuffer());
                remoteVideoCaptureProvider.setDelayDecodeOnPendingKeyFrame(getDelayDecodeOnPendingKeyFrame());

                try
                {
                    // A start failure is only logged; the track is still built and added below.
                    remoteVideoCaptureProvider.startInternal();
                }
                catch (Exception ex)
                {
                    Log.error("Could not start remote video capture provider.", ex);
                }

                // The provider stored by onStreamLinkInit; it is null if none could be created.
                VideoRenderProvider localVideoRenderProvider = LinkExtensions.getLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
                if (localVideoRenderProvider != null) 
                {
                    try
                    {
                        VideoRenderInitializeArgs initializeArgs = new VideoRenderInitializeArgs();
                        initializeArgs.setLocalStream(_localStream);
                        initializeArgs.setRemoteStream(remoteStream);
                        initializeArgs.setClockRate(registration.getClockRate());
                        // Initialized with the clock rate of the first matched registration, the
                        // same one used for the outgoing provider.
                        localVideoRenderProvider.initializeInternal(initializeArgs);
                    }
                    catch (Exception ex)
                    {
                        Log.error("Could not initialize local video render provider.", ex);
                    }
                }

                final MediaStreamTrack videoTrack = MediaStreamTrack.fromVideoCapture(remoteVideoCaptureProvider, false);
                if (localVideoRenderProvider != null)
                {
                    videoTrack.addVideoRender(localVideoRenderProvider);
                }
                // Makes the incoming video track part of the link's remote stream, which
                // onStreamLinkDown later ends.
                remoteStream.addVideoTrack(videoTrack);
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process video stream link up event.", ex);
        }
    }

    public VideoStream(LocalMediaStream localStream)
    {
        // Defaults to automatic negotiation and to every registered format, in preferred-first
        // order.
        this(localStream, true);
    }
    public VideoStream(LocalMediaStream localStream, boolean autoNegotiateStream)
    {
        this(localStream, autoNegotiateStream, getStreamFormats());
    }
    public VideoStream(LocalMediaStream localStream, boolean autoNegotiateStream, StreamFormat[] streamFormats)
    {
        // The base is built before the null check because Java requires the super call first.
        super(StreamType.Video, StreamProtocol.Rtp, streamFormats, autoNegotiateStream);

        try
        {
            if (localStream == null)
            {
                throw new Exception("localStream cannot be null.");
            }

            _localStream = localStream;

            // Caps the number of packets the base stream queues at 30.
            super.setMaxQueuedPackets(30);

            // Each lifecycle handler wraps its method and swallows any exception; the methods also
            // catch and log their own errors.
            super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>() {
                public void invoke(StreamLinkInitArgs linkInitArgs) {
                    try
                    {
                        VideoStream.this.onStreamLinkInit(linkInitArgs);
                    }
                    catch (Exception ex){}
                }
            });

            super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>() {
                public void invoke(StreamLinkUpArgs linkUpArgs) {
                    try
                    {
                        VideoStream.this.onStreamLinkUp(linkUpArgs);
                    }
                    catch (Exception ex){}
                }
            });

            super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>() {
                public void invoke(StreamLinkDownArgs linkDownArgs) {
                    try
                    {
                        VideoStream.this.onStreamLinkDown(linkDownArgs);
                    }
                    catch (Exception ex){}
                }
            });

            // On mobile, bursty FEC is switched on by default; calling setBurstyFEC before link-up
            // overrides it.
            if (DefaultProviders.isMobile())
            {
                setBurstyFEC(true);
            }
        }
        catch (Throwable undeclared)
        {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(x) where the
        // compiler expects a throw.
        throw (T)thrown;
    }

    /**
     * Runs when the class loads, before any stream is constructed, so the default stream formats
     * always include red and ulpfec. Both are non-preferred, with a 90000 clock rate and no static
     * payload type. A failure is logged as fatal and not rethrown.
     */
    static
    {
        try
        {
            registerCodec(__redEncodingName, new EmptyFunction(){
                    public VideoCodec invoke()
                {
                    try
                    {
                        return createRedCodec();
                    }
                    catch (Exception ex)
                    {
                        // Returns null instead of propagating the creation failure, as in the JPEG
                        // callback.
                        return null;
                    }
                }
            }, false);
            registerCodec(__ulpFecEncodingName, new EmptyFunction(){
                public VideoCodec invoke()
                {
                    try
                    {
                        return createUlpFecCodec();
                    }
                    catch (Exception ex)
                    {
                        return null;
                    }
                }
            }, false);
        }
        catch (Exception ex)
        {
            Log.fatal("Could not register default video stream formats.", ex);
        }
    }
}
