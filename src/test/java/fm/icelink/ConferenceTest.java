/*
 * Builds pairs of audio peers that join the same WebSync conference path, feeds a synthetic 1 kHz
 * tone into one peer's microphone and checks that the other peer's speaker renders it at 8 kHz.
 * Each Peer gets local audio from UserMedia with its own Mic, creates a Speaker whenever a link
 * needs a renderer, then joins "/conf"; tone and assertTone make and check the samples on either
 * side, and toneArrives joins the two. The tests cover PCMU and PCMA links, leaving the
 * conference, and codec choice when one offered format cannot be used.
 */
package fm.icelink;

import fm.SingleAction;
import fm.SingleFunction;
import fm.icelink.webrtc.AudioBuffer;
import fm.icelink.webrtc.AudioCaptureInitializeArgs;
import fm.icelink.webrtc.AudioCaptureProvider;
import fm.icelink.webrtc.AudioRenderInitializeArgs;
import fm.icelink.webrtc.AudioRenderProvider;
import fm.icelink.webrtc.AudioStream;
import fm.icelink.webrtc.CreateAudioRenderProviderArgs;
import fm.icelink.webrtc.GetMediaArgs;
import fm.icelink.webrtc.GetMediaSuccessArgs;
import fm.icelink.webrtc.LocalMediaStream;
import fm.icelink.webrtc.UserMedia;
import fm.icelink.websync.ClientExtensions;
import fm.icelink.websync.JoinConferenceArgs;
import fm.icelink.websync.LeaveConferenceArgs;
import fm.websync.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Two peers in one conference, signalled over the WebSync stand-in, sending microphone audio to each other. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    /** The microphone: the test raises its frames (48 kHz stereo PCM, as capture providers give). */
    static class Mic extends AudioCaptureProvider {
        @Override public void initialize(AudioCaptureInitializeArgs args) { }
        @Override public void destroy() { }
        /**
         * start reports success so getMedia finishes with no real device; frames come only from
         * the test's raiseFrame calls.
         */
        @Override public boolean start() { return true; }
        @Override public void stop() { }
        @Override public String getLabel() { return "test microphone"; }
        @Override public String[] getDeviceNames() { return new String[] { "test microphone" }; }
    }

    /** The speaker for one peer's audio: keeps what it is given. */
    static class Speaker extends AudioRenderProvider {
        final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        /**
         * Stays 0 until initialize runs, which the last test uses to show no renderer was set up.
         */
        int rate;
        boolean destroyed;
        @Override public void initialize(AudioRenderInitializeArgs args) { rate = args.getClockRate(); }
        @Override public void destroy() { destroyed = true; }
        @Override public void render(AudioBuffer frame) { heard.write(frame.getData(), frame.getIndex(), frame.getLength()); }
    }

    /** A peer with a microphone, and a speaker for each peer it links to, in the conference at url. */
    static class Peer extends SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> {
        final Mic mic = new Mic();
        final List<Speaker> speakers = new ArrayList<>();
        final Client client;
        final Conference conference;

        Peer(String url, StreamFormat... formats) throws Exception {
            final LocalMediaStream[] local = new LocalMediaStream[1];
            GetMediaArgs media = new GetMediaArgs(true, false);
            media.setAudioCaptureProvider(mic);
            // The Peer itself is the factory, so invoke below adds one Speaker for each remote
            // link.
            media.setCreateAudioRenderProvider(this);
            media.setOnSuccess(new SingleAction<GetMediaSuccessArgs>() {
                @Override public void invoke(GetMediaSuccessArgs args) { local[0] = args.getLocalStream(); }
            });
            UserMedia.getMedia(media);
            // getMedia must call onSuccess before it returns, or the stream is still null here.
            assertNotNull("local media started", local[0]);
            AudioStream audio = formats.length == 0 ? new AudioStream(local[0]) : new AudioStream(local[0], true, formats);
            conference = new Conference(new Stream[] { audio });
            client = new Client(url);
            // Peers built with the same url are the ones expected to meet; speaker() then checks
            // that each got exactly one link.
            ClientExtensions.joinConference(client, new JoinConferenceArgs("/conf", conference));
        }

        @Override public AudioRenderProvider invoke(CreateAudioRenderProviderArgs args) {
            speakers.add(new Speaker());
            return speakers.get(speakers.size() - 1);
        }

        Speaker speaker() {
            assertEquals("one speaker for the one peer", 1, speakers.size());
            return speakers.get(0);
        }
    }

    /** n 48 kHz stereo samples of a 1 kHz tone from sample start on, as 16-bit PCM (both channels alike). */
    public static byte[] tone(int start, int n) {
        byte[] pcm = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            // Amplitude 8000 out of 32767; at 48 kHz one 1 kHz period is 48 samples, so sample 12
            // gives 8000·sin(π/2) = 8000, stored as bytes 0x40 then 0x1F.
            short s = (short) Math.round(8000 * Math.sin(2 * Math.PI * 1000 * (start + i) / 48000.0));
            // Little-endian, low byte first; the second byte pair repeats the first for the right
            // channel.
            pcm[4 * i] = pcm[4 * i + 2] = (byte) s;
            pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** Checks that 16-bit PCM at 8 kHz (G.711's rate) is that tone, within G.711's error. */
    public static void assertTone(byte[] pcm, int samples) {
        assertEquals(samples * 2, pcm.length);
        for (int k = 0; k < samples; k++)
            assertEquals("sample " + k, 8000 * Math.sin(2 * Math.PI * k / 8), (short) ((pcm[2 * k] & 0xFF) | (pcm[2 * k + 1] << 8)), 300);
    }

    /** Sends 3 frames (20 ms each) of tone from one peer's microphone; the other peer hears them. */
    static void toneArrives(Peer from, Peer to) {
        // Frames start at samples 0, 960 and 1920 so the wave runs on unbroken; 2880 samples at 48
        // kHz are 60 ms, or 480 samples at 8 kHz.
        for (int f = 0; f < 3; f++) from.mic.raiseFrame(new AudioBuffer(tone(960 * f, 960)));
        assertEquals(8000, to.speaker().rate);
        // Checked right after raising, so delivery must happen inside raiseFrame; heard only
        // grows, so each direction of a pair can be checked once.
        assertTone(to.speaker().heard.toByteArray(), 480);
    }

    @Test
    public void twoPeersLinkAndHearEachOtherOverPcmuOrPcma() throws Exception {
        Peer a = new Peer("http://conf.test/pcmu"), b = new Peer("http://conf.test/pcmu");
        toneArrives(a, b);
        toneArrives(b, a);
        // c offers only PCMA, so its link with d has to run over it.
        Peer c = new Peer("http://conf.test/pcma", new StreamFormat(8, "PCMA", 8000, null)), d = new Peer("http://conf.test/pcma");
        toneArrives(c, d);
        toneArrives(d, c);
    }

    @Test
    public void leavingTheConferenceEndsTheLinkOnBothSides() throws Exception {
        Peer a = new Peer("http://conf.test/leave"), b = new Peer("http://conf.test/leave");
        ClientExtensions.leaveConference(a.client, new LeaveConferenceArgs("/conf"));
        assertTrue("A's speaker for B is gone", a.speaker().destroyed);
        assertTrue("B's speaker for A is gone", b.speaker().destroyed);
        a.mic.raiseFrame(new AudioBuffer(tone(0, 960)));
        b.mic.raiseFrame(new AudioBuffer(tone(0, 960)));
        assertEquals(0, a.speaker().heard.size() + b.speaker().heard.size());
    }

    @Test
    public void anUnknownCodecInTheOfferIsPassedOverForOneBothSidesKnow() throws Exception {
        StreamFormat opus = new StreamFormat(-1, AudioStream.getOpusEncodingName(), 48000, "2");
        StreamFormat pcmu = new StreamFormat(0, "PCMU", 8000, null);
        Peer a = new Peer("http://conf.test/unknown", opus, pcmu), b = new Peer("http://conf.test/unknown", opus, pcmu);
        // The tone still arrives at 8 kHz, so the pair settled on PCMU rather than Opus.
        toneArrives(a, b);

        Peer c = new Peer("http://conf.test/unknown-only", opus), d = new Peer("http://conf.test/unknown-only", opus);
        c.mic.raiseFrame(new AudioBuffer(tone(0, 960)));
        // With only Opus offered, d still gets its one Speaker, but initialize never runs and
        // nothing is rendered.
        assertEquals("nothing to decode with", 0, d.speaker().heard.size());
        assertEquals("no renderer was set up", 0, d.speaker().rate);
    }
}
