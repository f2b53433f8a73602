/*
 * Keeps a process-wide registry of audio codec registrations and wires each AudioStream's link
 * lifecycle to render and capture providers. The registry is three collections guarded by one
 * lock: a hash keyed by registration key, and two ordered lists, with preferred registrations
 * listed ahead of the rest. The static initializer seeds the registry with the two G.711 formats.
 * A stream snapshots the registry into its offered formats when it is constructed, then reacts to
 * base-class events in a fixed order: link init stores a local render provider on the link, link
 * up matches negotiated formats and builds the outgoing and incoming providers and tracks, and
 * link down detaches and destroys them. Per-stream settings are copied into providers at link up,
 * so later changes affect only links that come up afterwards.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a WebRTC audio stream.
*/
public class AudioStream extends BaseWebRTCStream
{
    /**
     * Returned by getOpusEncodingName; the static initializer registers nothing under this name.
     */
    private static String __opusEncodingName = "opus";
    /**
     * G.711 A-law encoding name.
     */
    public static String getPcmaEncodingName()
    {
        return __pcmaEncodingName;
    }
    private static String __pcmaEncodingName = "PCMA";
    /**
     * Static RTP payload type used when PCMA is registered in the static initializer and
     * advertised by getStreamFormats.
     */
    private static int __pcmaPayloadType = 8;
    /**
     * G.711 A-law payload type.
     */
    public static int getPcmaPayloadType()
    {
        return __pcmaPayloadType;
    }
    /**
     * G.711 mu-law encoding name.
     */
    public static String getPcmuEncodingName()
    {
        return __pcmuEncodingName;
    }
    private static String __pcmuEncodingName = "PCMU";
    /**
     * G.711 mu-law payload type.
     */
    public static int getPcmuPayloadType()
    {
        return __pcmuPayloadType;
    }

    /**
     * Static RTP payload type for PCMU, registered first in the static initializer, so PCMU
     * precedes PCMA among non-preferred formats.
     */
    private static int __pcmuPayloadType = 0;
    /**
     * Maps registration key to registration, so registerCodec can find a registration with the
     * same key. Each entry here also sits in exactly one of the two lists below.
     */
    private static HashMap _registrationsHash = new HashMap();
    /**
     * Non-preferred registrations in registration order; getRegistrations lists them after the
     * preferred ones.
     */
    private static ArrayList _registrationsList = new ArrayList();
    /**
     * Preferred registrations in registration order; getRegistrations and getStreamFormats list
     * these first.
     */
    private static ArrayList _preferredRegistrationsList = new ArrayList();
    /**
     * Guards all three registry collections; every read and write of them takes this lock.
     */
    private static Object _registrationsLock = new Object();

    /**
     * Runs once when the class loads, so the G.711 defaults exist before any stream snapshots the
     * registry. Both are 8000 Hz mono and non-preferred.
     */
    static
    {
        try
        {
            AudioStream.registerCodec(AudioStream.getPcmuEncodingName(), 8000, 1, AudioStream.getPcmuPayloadType(), new EmptyFunction()
            {
                public AudioCodec invoke()
                {
                    // A factory that throws yields a null codec instead of propagating; what
                    // AudioRegistration.createCodec does with that null is decided there.
                    try
                    {
                        return AudioStream.createPcmuCodec();
                    }
                    catch (Exception ex)
                    {
                        return null;
                    }
                }
            }, false);
            AudioStream.registerCodec(AudioStream.getPcmaEncodingName(), 8000, 1, AudioStream.getPcmaPayloadType(), new EmptyFunction()
            {
                public AudioCodec invoke()
                {
                    try
                    {
                        return AudioStream.createPcmaCodec();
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
            // Registration failures here are logged and not rethrown, so class loading still
            // completes, just without the default formats.
            Log.fatal("Could not register default audio stream formats.", ex);
        }
    }

    /**
     * These four flags default to false and are read only in onStreamLinkUp, where they are copied
     * into that link's providers.
     */
    private boolean _bypassDecode;
    private boolean _bypassEncode;
    private boolean _disableJitterBuffer;
    private boolean _disablePLC;

    /**
     * Assigned once in the constructor after a null check, so the link handlers can dereference it
     * without checking.
     */
    private LocalMediaStream _localStream = null;

    /**
     * Initializes a new instance of the AudioStream class with the
     * specified local media stream.
     */
    public AudioStream(
        final LocalMediaStream localStream,
        boolean preferSimulcast
    )
    {
        // The offered formats are a snapshot of the registry taken now; codecs registered after
        // this stream is constructed are not offered by it.
        this(localStream, preferSimulcast, AudioStream.getStreamFormats());
    }

    /**
     * Initializes a new instance of the AudioStream class with the
     * specified local media stream and stream formats.
     */
    public AudioStream(
        final LocalMediaStream localStream,
        boolean preferSimulcast,
        StreamFormat[] preferredStreamFormats
    )
    {
        // The base constructor runs before the null check below, because Java requires the super
        // call first.
        super(StreamType.Audio, StreamProtocol.Rtp, preferredStreamFormats, preferSimulcast);

        try
        {
            // This checked Exception is caught by the Throwable handler below and rethrown
            // unchecked through rethrow.
            if (localStream == null)
                throw new Exception("localStream cannot be null.");

            _localStream = localStream;

            super.setMaxQueuedPackets(50);
            // Each onStreamLink* method catches and logs its own Exceptions, so these empty
            // catches only keep a failure from reaching the base class's event dispatch.
            super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>()
            {
                public void invoke(StreamLinkInitArgs args)
                {
                    try
                    {
                        onStreamLinkInit(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
            super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>()
            {
                public void invoke(StreamLinkUpArgs args)
                {
                    try
                    {
                        onStreamLinkUp(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
            super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>()
            {
                public void invoke(StreamLinkDownArgs args)
                {
                    try
                    {
                        onStreamLinkDown(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
        }
        catch (Throwable ex)
        {
            // Rethrows the original throwable as is, so callers see the "localStream cannot be
            // null." Exception even though the constructor declares none.
            throw rethrow(ex);
        }
    }

    /**
     * Initializes a new instance of the AudioStream class with the
     * specified local media stream.
     */
    public AudioStream(final LocalMediaStream localStream)
    {
        // Defaults preferSimulcast to true and the formats to the registry snapshot.
        this(localStream, true);
    }

    static AudioCodec createPcmaCodec()
    {
        return new PcmaCodec();
    }

    static AudioCodec createPcmuCodec()
    {
        return new PcmuCodec();
    }

    /**
     * Gets a value indicating whether encode or decode is bypassed.
     */
    public boolean getBypassCodec()
    {
        // True when either direction is bypassed; setBypassCodec sets both together.
        return getBypassEncode() || getBypassDecode();
    }

    /**
     * Gets a value indicating whether to bypass decode.
     */
    public boolean getBypassDecode()
    {
        return _bypassDecode;
    }

    /**
     * Gets a value indicating whether to bypass encode.
     */
    public boolean getBypassEncode()
    {
        return _bypassEncode;
    }

    /**
     * Gets the outgoing delay packet maximum.
     */
    public int getDelayPacketMaximum()
    {
        // Plain aliases of the outgoing settings; the getters and setters without a direction
        // prefix all read or write the outgoing fields.
        return getOutgoingDelayPacketMaximum();
    }

    /**
     * Gets the outgoing delay packet probability.
     */
    public int getDelayPacketProbability()
    {
        return getOutgoingDelayPacketProbability();
    }

    /**
     * Gets a value indicating whether to disable jitter buffering.
     */
    public boolean getDisableJitterBuffer()
    {
        return _disableJitterBuffer;
    }

    /**
     * Gets a value indicating whether to disable packet loss concealment.
     */
    public boolean getDisablePLC()
    {
        return _disablePLC;
    }

    /**
     * Gets the outgoing drop packet probability.
     */
    public int getDropPacketProbability()
    {
        return getOutgoingDropPacketProbability();
    }

    /**
     * The six incoming and outgoing simulation values default to 0. Setters clamp probabilities to
     * 0..100 and maximums to at least 0.
     */
    private int __incomingDelayPacketMaximum = 0;

    /**
     * Gets the maximum delay of an incoming packet.
     */
    public int getIncomingDelayPacketMaximum()
    {
        return __incomingDelayPacketMaximum;
    }

    private int __incomingDelayPacketProbability = 0;

    /**
     * Gets the probability (%) that an incoming packet will be delayed.
     */
    public int getIncomingDelayPacketProbability()
    {
        return __incomingDelayPacketProbability;
    }

    private int __incomingDropPacketProbability = 0;

    /**
     * Gets the probability (%) that an incoming packet will be dropped.
     */
    public int getIncomingDropPacketProbability()
    {
        return __incomingDropPacketProbability;
    }

    /**
     * The jitter buffer length and maximum default to 100 and 300 and reach the capture provider
     * at link up. Their setters floor each at 0 separately, so nothing here ties the length to the
     * maximum.
     */
    private int __jitterBufferLength = 100;

    /**
     * Gets the length of the jitter buffer.
     */
    public int getJitterBufferLength()
    {
        return __jitterBufferLength;
    }

    private int __jitterBufferMaxLength = 300;

    /**
     * Gets the maximum length of the jitter buffer.
     */
    public int getJitterBufferMaxLength()
    {
        return __jitterBufferMaxLength;
    }

    /**
     * Opus encoding name.
     */
    public static String getOpusEncodingName()
    {
        return __opusEncodingName;
    }

    private int __outgoingDelayPacketMaximum = 0;

    /**
     * Gets the maximum delay of an outgoing packet.
     */
    public int getOutgoingDelayPacketMaximum()
    {
        return __outgoingDelayPacketMaximum;
    }

    private int __outgoingDelayPacketProbability = 0;

    /**
     * Gets the probability (%) that an outgoing packet will be delayed.
     */
    public int getOutgoingDelayPacketProbability()
    {
        return __outgoingDelayPacketProbability;
    }

    private int __outgoingDropPacketProbability = 0;

    /**
     * Gets the probability (%) that an outgoing packet will be dropped.
     */
    public int getOutgoingDropPacketProbability()
    {
        return __outgoingDropPacketProbability;
    }

    /**
     * Copies both lists under the lock, preferred first and each in insertion order, into a new
     * array. Callers can iterate the result without holding the lock while registrations change.
     */
    static AudioRegistration[] getRegistrations()
    {
        ArrayList registrations = new ArrayList();
        synchronized (AudioStream._registrationsLock)
        {
            for (AudioRegistration registration : (ArrayList<AudioRegistration>)_preferredRegistrationsList)
            {
                registrations.add(registration);
            }

            for (AudioRegistration registration : (ArrayList<AudioRegistration>)_registrationsList)
            {
                registrations.add(registration);
            }
        }
        return (AudioRegistration[])registrations.toArray(new AudioRegistration[] { });
    }

    /**
     * Same ordering as the overload above, keeping only registrations whose encoding name matches
     * ignoring case; for example "pcmu" returns the PCMU registration.
     */
    static AudioRegistration[] getRegistrations(String encodingName)
    {
        ArrayList registrations = new ArrayList();
        synchronized (AudioStream._registrationsLock)
        {
            for (AudioRegistration registration : (ArrayList<AudioRegistration>)_preferredRegistrationsList)
            {
                if (Global.equals(StringExtensions.toLower(registration.getEncodingName()), StringExtensions.toLower(encodingName)))
                {
                    registrations.add(registration);
                }
            }

            for (AudioRegistration registration : (ArrayList<AudioRegistration>)_registrationsList)
            {
                if (Global.equals(StringExtensions.toLower(registration.getEncodingName()), StringExtensions.toLower(encodingName)))
                {
                    registrations.add(registration);
                }
            }
        }
        return (AudioRegistration[])registrations.toArray(new AudioRegistration[] { });
    }

    /**
     * Builds one StreamFormat per registration, in getRegistrations order, using the
     * registration's static payload type. A registration made without one carries -1, as set by
     * the registerCodec overloads that omit it. For example, the PCMU default yields payload type
     * 0, "PCMU", clock rate 8000.
     */
    private static StreamFormat[] getStreamFormats()
    {
        ArrayList streamFormats = new ArrayList();
        for (AudioRegistration registration : AudioStream.getRegistrations())
        {
            streamFormats.add(new StreamFormat(
                registration.getStaticPayloadType(),
                registration.getEncodingName(),
                registration.getClockRate(),
                registration.getEncodingParameters()
            ));
        }
        return (StreamFormat[])streamFormats.toArray(new StreamFormat[] { });
    }

    /**
     * Undoes onStreamLinkUp and onStreamLinkInit for one link and stream index. Errors are logged
     * and not rethrown.
     */
    final void onStreamLinkDown(StreamLinkDownArgs args)
    {
        try
        {
            // Removes the link's remote stream from the link and ends it; there is nothing to end
            // if link up never inserted one.
            MediaStream remoteStream = LinkExtensions.getDeleteRemoteStream(args.getLink());
            if (remoteStream != null)
                remoteStream.end();

            // Only the first local audio track is touched, the same one link up attached the
            // remote render provider to.
            if (ArrayExtensions.getLength(_localStream.getAudioTracks()) > 0)
            {
                MediaStreamTrack localTrack = _localStream.getAudioTracks()[0];
                RemoteAudioRenderProvider remoteAudioRenderProvider = LinkExtensions.getRemoteAudioRenderProvider(args.getLink(), args.getStreamIndex());
                if (remoteAudioRenderProvider != null)
                {
                    // Detaches from the track before unsetting and destroying, so the track stops
                    // feeding the provider before destroyInternal runs.
                    localTrack.removeAudioRender(remoteAudioRenderProvider);
                    LinkExtensions.unsetRemoteAudioRenderProvider(args.getLink(), args.getStreamIndex());
                    remoteAudioRenderProvider.destroyInternal();
                }
            }
            // The local render provider is only unset from the link here; this method never calls
            // destroyInternal on it.
            LinkExtensions.unsetLocalAudioRenderProvider(args.getLink(), args.getStreamIndex());
        }
        catch (Exception ex)
        {
            Log.error("Could not process audio stream link down event.", ex);
        }
    }

    /**
     * Creates the provider that renders this link's incoming audio and stores it on the link for
     * onStreamLinkUp. If it returns early, link up runs without a local render provider.
     */
    final void onStreamLinkInit(final StreamLinkInitArgs args)
    {
        try
        {
            SingleFunction createAudioRenderProvider = _localStream.getCreateAudioRenderProvider();
            // A null factory is read as the local media stream having been stopped, so no provider
            // is stored for this link.
            if (createAudioRenderProvider == null)
            {
                Log.error("Audio stream initialized for a new peer link, but local media stream has been stopped!");
                return;
            }

            CreateAudioRenderProviderArgs createAudioRenderProviderArgs = new CreateAudioRenderProviderArgs();
            createAudioRenderProviderArgs.setPeerId(args.getPeerId());
            createAudioRenderProviderArgs.setPeerState(args.getPeerState());
            // The factory receives the peer's id and state, so it can create a different provider
            // for each peer.
            AudioRenderProvider audioRenderProvider = (AudioRenderProvider)createAudioRenderProvider.invoke(createAudioRenderProviderArgs);
            if (audioRenderProvider == null)
            {
                Log.warn("Audio stream initialized for a new peer link, but no audio render provider could be found. Incoming audio will be discarded. GetMediaArgs.CreateAudioRenderProvider must be set to render audio media (no default exists for this platform).");
                return;
            }

            // Stored by link and stream index; onStreamLinkUp reads it back with the same key and
            // onStreamLinkDown unsets it.
            LinkExtensions.setLocalAudioRenderProvider(args.getLink(), audioRenderProvider, args.getStreamIndex());
        }
        catch (Exception ex)
        {
            Log.error("Could not process audio stream link init event.", ex);
        }
    }

    /**
     * Matches negotiated formats to registrations, then builds the outgoing path (local track to
     * remote render provider) and the incoming path (decoders in a remote capture provider,
     * wrapped in a track on the link's remote stream). Failures after matching are logged step by
     * step, so later steps still run.
     */
    final void onStreamLinkUp(final StreamLinkUpArgs args)
    {
        try
        {
            // Returns before anything is created or attached, so link down later finds no remote
            // render provider to remove.
            if (args.getNegotiatedStream() == null)
            {
                Log.error("Could not find negotiated audio stream. Perhaps the peer did not include an audio stream in their offer/answer.");
                return;
            }

            // find all registrations that we share with the remote peer
            ArrayList formats = new ArrayList();
            ArrayList registrations = new ArrayList();
            // formats and registrations are parallel lists: entry i of one pairs with entry i of
            // the other. A pair is added when the encoding name matches ignoring case and the
            // clock rate and encoding parameters are equal. Order follows the negotiated formats,
            // so index 0 is the first negotiated format with a match. For example, negotiated
            // [PCMA/8000, PCMU/8000] gives PCMA at index 0 for sending and render setup.
            for (StreamFormat streamFormat : args.getNegotiatedStream().getFormats())
            {
                for (AudioRegistration registrationCandidate : AudioStream.getRegistrations(streamFormat.getEncodingName()))
                {
                    if (
                        registrationCandidate.getClockRate() == streamFormat.getClockRate()
                        && Global.equals(registrationCandidate.getEncodingParameters(), streamFormat.getEncodingParameters())
                    )
                    {
                        formats.add(streamFormat);
                        registrations.add(registrationCandidate);
                    }
                }
            }

            // With no match, nothing is inserted into the link's remote stream and no provider is
            // created.
            if (ArrayListExtensions.getCount(registrations) <= 0)
            {
                Log.warn("No matching audio registrations found for active audio stream.");
                return;
            }

            // Link down later removes this stream with getDeleteRemoteStream and ends it.
            MediaStream remoteStream = LinkExtensions.getInsertRemoteStream(args.getLink());

            RemoteAudioRenderProvider remoteAudioRenderProvider = null;
            // Without a local audio track this stays null and is passed as null to the capture
            // provider below.
            if (ArrayExtensions.getLength(_localStream.getAudioTracks()) > 0)
            {
                remoteAudioRenderProvider = new RemoteAudioRenderProvider(
                    args.getConference(),
                    args.getLink(),
                    this,
                    (StreamFormat)ArrayListExtensions.getItem(formats).get(0),
                    (AudioRegistration)ArrayListExtensions.getItem(registrations).get(0)
                );
                // Outgoing simulation and encode bypass are copied now; changing them on this
                // stream later does not reach this provider.
                remoteAudioRenderProvider.setDropPacketProbability(getOutgoingDropPacketProbability());
                remoteAudioRenderProvider.setDelayPacketProbability(getOutgoingDelayPacketProbability());
                remoteAudioRenderProvider.setDelayPacketMaximum(getOutgoingDelayPacketMaximum());
                remoteAudioRenderProvider.setBypassEncode(getBypassEncode());
                // Stored on the link before initialization, so link down can still find, detach
                // and destroy it if initialization fails.
                LinkExtensions.setRemoteAudioRenderProvider(args.getLink(), remoteAudioRenderProvider, args.getStreamIndex());

                // Clock rate and channels come from the index-0 registration, the same pair the
                // provider was constructed with.
                try
                {
                    AudioRenderInitializeArgs remoteAudioRenderProviderInitializeArgs = new AudioRenderInitializeArgs();
                    remoteAudioRenderProviderInitializeArgs.setLocalStream(_localStream);
                    remoteAudioRenderProviderInitializeArgs.setRemoteStream(remoteStream);
                    remoteAudioRenderProviderInitializeArgs.setClockRate(((AudioRegistration)ArrayListExtensions.getItem(registrations).get(0)).getClockRate());
                    remoteAudioRenderProviderInitializeArgs.setChannels(((AudioRegistration)ArrayListExtensions.getItem(registrations).get(0)).getChannels());
                    remoteAudioRenderProvider.initializeInternal(remoteAudioRenderProviderInitializeArgs);
                }
                catch (Exception ex)
                {
                    Log.error("Could not initialize remote audio render provider.", ex);
                }

                // Attached even when initialization failed above; link down removes it from this
                // same first track.
                _localStream.getAudioTracks()[0].addAudioRender(remoteAudioRenderProvider);
            }

            // Creates one decoder per matched pair. A failed one is logged and skipped, so the
            // codec array can be shorter than registrations, and its positions then no longer line
            // up with formats.
            ArrayList codecs = new ArrayList();
            for (int i = 0; i < ArrayListExtensions.getCount(registrations); i++)
            {
                Log.infoFormat("Creating audio decoder: {0}", new String[] { ((AudioRegistration)ArrayListExtensions.getItem(registrations).get(i)).getKey() });
                try
                {
                    AudioCodec codec = ((AudioRegistration)ArrayListExtensions.getItem(registrations).get(i)).createCodec(
                        CodecUsage.Decoder,
                        args.getConference(),
                        args.getLink(),
                        args.getLink().getPeerId(),
                        args.getLink().getPeerState()
                    );
                    // Uses the payload type negotiated for this session, not the registration's
                    // static one, since the peer may have assigned a different number.
                    codec.setPayloadType(((StreamFormat)ArrayListExtensions.getItem(formats).get(i)).getPayloadType());
                    codecs.add(codec);
                }
                catch (Exception ex)
                {
                    Log.error(StringExtensions.format("Could not create audio decoder: {0}", ((AudioRegistration)ArrayListExtensions.getItem(registrations).get(i)).getKey()), ex);
                }
            }

            // Receives every decoder plus the remote render provider, which may be null, and both
            // jitter buffer lengths.
            RemoteAudioCaptureProvider remoteAudioCaptureProvider = new RemoteAudioCaptureProvider(
                args.getLink(),
                args.getNegotiatedStream(),
                this,
                args.getStreamIndex(),
                (AudioCodec[])codecs.toArray(new AudioCodec[] { }),
                remoteAudioRenderProvider,
                getJitterBufferLength(),
                getJitterBufferMaxLength()
            );
            // Incoming simulation, PLC, decode bypass and jitter settings are copied now; later
            // changes to this stream do not reach this provider.
            remoteAudioCaptureProvider.setDropPacketProbability(getIncomingDropPacketProbability());
            remoteAudioCaptureProvider.setDelayPacketProbability(getIncomingDelayPacketProbability());
            remoteAudioCaptureProvider.setDelayPacketMaximum(getIncomingDelayPacketMaximum());
            remoteAudioCaptureProvider.setDisablePLC(getDisablePLC());
            remoteAudioCaptureProvider.setBypassDecode(getBypassDecode());
            remoteAudioCaptureProvider.setDisableJitterBuffer(getDisableJitterBuffer());

            try
            {
                // A start failure is logged and the provider is still wrapped in a track and added
                // to the remote stream below.
                remoteAudioCaptureProvider.startInternal();
            }
            catch (Exception ex)
            {
                Log.error("Could not start remote audio capture provider.", ex);
            }

            // Set by onStreamLinkInit for this link and stream index; null if that handler
            // returned early or never stored one.
            AudioRenderProvider localAudioRenderProvider = LinkExtensions.getLocalAudioRenderProvider(args.getLink(), args.getStreamIndex());
            if (localAudioRenderProvider != null)
            {
                try
                {
                    AudioRenderInitializeArgs localAudioRenderProviderInitializeArgs = new AudioRenderInitializeArgs();
                    localAudioRenderProviderInitializeArgs.setLocalStream(_localStream);
                    localAudioRenderProviderInitializeArgs.setRemoteStream(remoteStream);
                    // Initialized with the same index-0 clock rate and channels as the remote
                    // render provider, so both ends of the link are set up with the first matched
                    // format.
                    localAudioRenderProviderInitializeArgs.setClockRate(((AudioRegistration)ArrayListExtensions.getItem(registrations).get(0)).getClockRate());
                    localAudioRenderProviderInitializeArgs.setChannels(((AudioRegistration)ArrayListExtensions.getItem(registrations).get(0)).getChannels());
                    localAudioRenderProvider.initializeInternal(localAudioRenderProviderInitializeArgs);
                }
                catch (Exception ex)
                {
                    Log.error("Could not initialize local audio render provider.", ex);
                }
            }

            MediaStreamTrack remoteAudioTrack = MediaStreamTrack.fromAudioCapture(
                remoteAudioCaptureProvider,
                false
            );

            // Attaching the render before adding the track to the stream means the track already
            // has its renderer when it becomes part of the remote stream.
            if (localAudioRenderProvider != null)
            {
                remoteAudioTrack.addAudioRender(localAudioRenderProvider);
            }
            remoteStream.addAudioTrack(remoteAudioTrack);
        }
        catch (Exception ex)
        {
            Log.error("Could not process audio stream link up event.", ex);
        }
    }

    /**
     * Registers the specified audio encoding.
     */
    public static void registerCodec(
        String encodingName,
        int clockRate,
        int channels,
        int staticPayloadType,
        EmptyFunction createCodec
    )
    {
        // Defaults preferredCodec to false, so the registration goes at the end of the
        // non-preferred list.
        AudioStream.registerCodec(encodingName, clockRate, channels, staticPayloadType, createCodec, false);
    }

    /**
     * Registers the specified audio encoding.
     */
    public static void registerCodec(
        String encodingName,
        int clockRate,
        int channels,
        int staticPayloadType,
        EmptyFunction createCodec,
        boolean preferredCodec
    )
    {
        try
        {
            // Validation runs before taking the lock, so a rejected call leaves the registry
            // unchanged.
            if (encodingName == null)
                throw new Exception("Encoding name cannot be null.");

            if (clockRate < 0)
                throw new Exception("Clock rate cannot be negative.");

            // Payload types are 7-bit; there is no lower bound, which lets the overloads without a
            // static type pass -1.
            if (staticPayloadType > 127)  // 7 bits
                throw new Exception("Static payload types cannot be greater than 127.");

            // For example, 74 is rejected while 71 and 77 pass.
            if (staticPayloadType >= 72 && staticPayloadType <= 76)
                throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");

            AudioRegistration newRegistration = new AudioRegistration();
            newRegistration.setEncodingName(encodingName);
            newRegistration.setClockRate(clockRate);
            newRegistration.setChannels(channels);
            newRegistration.setStaticPayloadType(staticPayloadType);
            newRegistration.setCreateCodecCallback(createCodec);
            newRegistration.setPreferred(preferredCodec);

            synchronized (AudioStream._registrationsLock)
            {
                Holder oldRegistrationHolder = new Holder(null);
                // A duplicate key means an existing registration is replaced. The old one is
                // removed from both lists and the new one appended to the end of the list its flag
                // selects. So re-registering PCMU as non-preferred moves it after PCMA, and
                // re-registering it as preferred moves it ahead of all non-preferred codecs.
                boolean exists = HashMapExtensions.tryGetValue(AudioStream._registrationsHash, newRegistration.getKey(), oldRegistrationHolder);
                AudioRegistration oldRegistration = (AudioRegistration)oldRegistrationHolder.getValue();
                if (exists)
                {
                    Log.warnFormat("Overwriting existing audio codec registration ({0}).", new String[] { newRegistration.getKey() });
                    AudioStream._registrationsList.remove(oldRegistration);
                    AudioStream._preferredRegistrationsList.remove(oldRegistration);
                }

                // Overwrites any old hash entry for the key, so the hash and lists keep exactly
                // one registration per key.
                HashMapExtensions.getItem(_registrationsHash).put(newRegistration.getKey(), newRegistration);
                if (newRegistration.getPreferred())
                {
                    AudioStream._preferredRegistrationsList.add(newRegistration);
                }
                else
                {
                    AudioStream._registrationsList.add(newRegistration);
                }
            }
        }
        catch (Throwable ex)
        {
            // Lets the checked validation Exceptions above escape a method that declares none.
            throw rethrow(ex);
        }
    }

    /**
     * Registers the specified audio encoding.
     */
    public static void registerCodec(
        String encodingName,
        int clockRate,
        int channels,
        EmptyFunction createCodec,
        boolean preferredCodec
    )
    {
        // Passes -1 as the static payload type; it passes validation and reaches getStreamFormats
        // unchanged.
        AudioStream.registerCodec(encodingName, clockRate, channels, -1, createCodec, preferredCodec);
    }

    /**
     * Registers the specified audio encoding.
     */
    public static void registerCodec(
        String encodingName,
        int clockRate,
        int channels,
        EmptyFunction createCodec
    )
    {
        // Non-preferred and with no static payload type.
        AudioStream.registerCodec(encodingName, clockRate, channels, createCodec, false);
    }

    /**
     * Sets a value indicating whether to bypass both encode and decode.
     */
    public void setBypassCodec(boolean value)
    {
        // Equivalent to calling both setters; getBypassCodec then reports the same value.
        setBypassEncode(value);
        setBypassDecode(value);
    }

    /**
     * Sets a value indicating whether to bypass decode.
     */
    public void setBypassDecode(boolean value)
    {
        _bypassDecode = value;
    }

    /**
     * Sets a value indicating whether to bypass encode.
     */
    public void setBypassEncode(boolean value)
    {
        _bypassEncode = value;
    }

    /**
     * Sets the outgoing delay packet maximum.
     */
    public void setDelayPacketMaximum(int value)
    {
        setOutgoingDelayPacketMaximum(value);
    }

    /**
     * Sets the outgoing delay packet probability.
     */
    public void setDelayPacketProbability(int value)
    {
        setOutgoingDelayPacketProbability(value);
    }

    /**
     * Sets a value indicating whether to disable jitter buffering.
     */
    public void setDisableJitterBuffer(boolean value)
    {
        _disableJitterBuffer = value;
    }

    /**
     * Sets a value indicating whether to disable packet loss concealment.
     */
    public void setDisablePLC(boolean value)
    {
        _disablePLC = value;
    }

    /**
     * Sets the outgoing drop packet probability.
     */
    public void setDropPacketProbability(int value)
    {
        setOutgoingDropPacketProbability(value);
    }

    /**
     * Sets the maximum delay of an incoming packet.
     */
    public void setIncomingDelayPacketMaximum(int value)
    {
        // Floors at 0, so -5 becomes 0; larger values pass through unchanged.
        __incomingDelayPacketMaximum = MathAssistant.max(value, 0);
    }

    /**
     * Sets the probability (%) that an incoming packet will be delayed.
     */
    public void setIncomingDelayPacketProbability(int value)
    {
        // Clamps to 0..100: 150 becomes 100 and -3 becomes 0.
        __incomingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /**
     * Sets the probability (%) that an incoming packet will be dropped.
     */
    public void setIncomingDropPacketProbability(int value)
    {
        // Clamps to 0..100 like the delay probability; for example, 250 becomes 100.
        __incomingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /**
     * Sets the length of the jitter buffer.
     */
    public void setJitterBufferLength(int value)
    {
        // Floors at 0 only, so -10 becomes 0; it is not capped at the maximum length.
        __jitterBufferLength = MathAssistant.max(value, 0);
    }

    /**
     * Sets the maximum length of the jitter buffer.
     */
    public void setJitterBufferMaxLength(int value)
    {
        // Floors at 0 only, so -1 becomes 0; it is not checked against the jitter buffer length.
        __jitterBufferMaxLength = MathAssistant.max(value, 0);
    }

    /**
     * Sets the maximum delay of an outgoing packet.
     */
    public void setOutgoingDelayPacketMaximum(int value)
    {
        // Floors at 0; reached directly or through setDelayPacketMaximum.
        __outgoingDelayPacketMaximum = MathAssistant.max(value, 0);
    }

    /**
     * Sets the probability (%) that an outgoing packet will be delayed.
     */
    public void setOutgoingDelayPacketProbability(int value)
    {
        // Clamps to 0..100; reached directly or through setDelayPacketProbability.
        __outgoingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /**
     * Sets the probability (%) that an outgoing packet will be dropped.
     */
    public void setOutgoingDropPacketProbability(int value)
    {
        // Clamps to 0..100; reached directly or through setDropPacketProbability.
        __outgoingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, and T is inferred as an unchecked type at each
        // call site, so checked exceptions pass without being declared. The RuntimeException
        // return type lets callers write "throw rethrow(ex)" so the compiler treats the catch
        // block as ending there.
        throw (T)thrown;
    }
}
