/*
 * Checks three parts of the media stack under Robolectric: JPEG video between two conference peers
 * with and without forward error correction, the Android camera capturer's rotation, scaling and
 * preview transform, and the Adobe AIR audio providers driven through their named FRE functions.
 * Video peers capture from a Lens the test fires, render into a list, and log each incoming RTP
 * packet's kind so arrivals can be compared with what was shown. The audio test reuses
 * ConferenceTest's tone and check over Robolectric's recorder and track shadows, whose static
 * hooks it sets and then clears.
 */
package fm.icelink.webrtc;

import android.Manifest;
import android.app.Activity;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.TextureView;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import fm.SingleAction;
import fm.SingleFunction;
import fm.icelink.Conference;
import fm.icelink.ConferenceTest;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.Stream;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.websync.ClientExtensions;
import fm.icelink.websync.JoinConferenceArgs;
import fm.video.AndroidCapturer;
import fm.video.Buffer;
import fm.video.CaptureEvent;
import fm.video.Scale;
import fm.websync.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Video between two conference peers, the Android camera capturer, and the Adobe AIR audio providers. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** The camera: the test raises its frames. */
    static class Lens extends VideoCaptureProvider {
        @Override public void initialize(VideoCaptureInitializeArgs args) { }
        @Override public void destroy() { }
        @Override public boolean start() { return true; }
        @Override public void stop() { }
        @Override public String getLabel() { return "test camera"; }
        @Override public String[] getDeviceNames() { return new String[] { getLabel() }; }
        @Override public int getFrontDeviceNumber() { return 0; }
        @Override public int getRearDeviceNumber() { return 0; }
        @Override public Object getPreviewControl() { return null; }
    }

    /** A peer with a camera and a screen for the other peer's video, in the conference at url. */
    static class Peer extends VideoRenderProvider {
        final Lens lens = new Lens();
        final List<VideoBuffer> shown = new ArrayList<>();
        final List<String> arrived = new ArrayList<>();
        final VideoStream video;
        final String url;

        @Override public void initialize(VideoRenderInitializeArgs args) { }
        @Override public void destroy() { }
        @Override public void render(VideoBuffer frame) { shown.add(frame); }

        Peer(String url) throws Exception {
            this.url = url;
            // Registered before the VideoStream is built so its links can carry JPEG.
            VideoStream.registerJpegCodec();
            final LocalMediaStream[] local = new LocalMediaStream[1];
            GetMediaArgs media = new GetMediaArgs(false, true);
            media.setVideoCaptureProvider(lens);
            media.setCreateVideoRenderProvider(new SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
                // Every remote video renders into this Peer's shown list; with two peers there is
                // one remote.
                @Override public VideoRenderProvider invoke(CreateVideoRenderProviderArgs args) { return Peer.this; }
            });
            media.setOnSuccess(new SingleAction<GetMediaSuccessArgs>() {
                @Override public void invoke(GetMediaSuccessArgs args) { local[0] = args.getLocalStream(); }
            });
            UserMedia.getMedia(media);
            video = new VideoStream(local[0]);
            // notes what arrives on the link: "jpeg", or what a RED packet carries: "media" or "fec"
            video.addOnLinkInit(new SingleAction<StreamLinkInitArgs>() {
                @Override public void invoke(StreamLinkInitArgs init) {
                    init.getLink().addOnReceiveRTP(new SingleAction<LinkReceiveRTPArgs>() {
                        @Override public void invoke(LinkReceiveRTPArgs args) {
                            int jpeg = VideoStream.getJpegPayloadType();
                            // A RED block header (RFC 2198) starts with the follow bit, so masking
                            // with 0x7F leaves the block's payload type: JPEG counts as carried
                            // media, anything else as FEC.
                            arrived.add(args.getPacket().getPayloadType() == jpeg ? "jpeg" : (args.getPacket().getPayload()[0] & 0x7F) == jpeg ? "media" : "fec");
                        }
                    });
                }
            });
        }

        void join() {
            // Kept out of the constructor so a test can set FEC and loss options on the stream
            // before any link forms; each join uses a new Client.
            ClientExtensions.joinConference(new Client(url), new JoinConferenceArgs("/video", new Conference(new Stream[] { video })));
        }
    }

    /** A 40x40 I420 frame whose bytes start at the given value. */
    static VideoBuffer frame(int first) {
        // I420 at 40x40 is 1600 luma bytes plus two 20x20 chroma planes of 400, 2400 bytes in all;
        // values wrap at 256 through the byte cast.
        byte[] pixels = new byte[40 * 40 * 3 / 2];
        for (int i = 0; i < pixels.length; i++) pixels[i] = (byte) (first + i);
        return new VideoBuffer(40, 40, new VideoPlane(pixels));
    }

    static byte[] bytes(VideoBuffer buffer) {
        VideoPlane plane = buffer.getPlane();
        // Copies only the plane's window from index for length bytes, so frames are compared by
        // content whatever their offsets.
        return Arrays.copyOfRange(plane.getData(), plane.getIndex(), plane.getIndex() + plane.getLength());
    }

    @Test
    public void aCapturedFrameArrivesDecodedOnThePeer() throws Exception {
        Peer a = new Peer("http://video.test/frame"), b = new Peer("http://video.test/frame");
        a.join();
        b.join();
        a.lens.raiseFrame(frame(7));
        assertEquals(1, b.shown.size());
        assertEquals("40x40", b.shown.get(0).getWidth() + "x" + b.shown.get(0).getHeight());
        assertArrayEquals(bytes(frame(7)), bytes(b.shown.get(0)));
        // The one 2400-byte frame arrived as three plain JPEG packets, none wrapped in RED.
        assertEquals("no FEC unless asked for", Arrays.asList("jpeg", "jpeg", "jpeg"), b.arrived);
    }

    @Test
    public void aLostPacketIsRecoveredFromTheFecPacket() throws Exception {
        Peer a = new Peer("http://video.test/fec"), b = new Peer("http://video.test/fec");
        // A loss threshold of 0 means FEC is expected with every frame without first measuring
        // loss.
        a.video.setPercentLossToTriggerFEC(0);
        a.video.setDropPacketProbability(25);
        // Without the jitter buffer, b renders a frame as soon as it can be decoded, so the count
        // can be checked right after each frame.
        b.video.setDisableJitterBuffer(true);
        a.join();
        b.join();
        int recovered = 0;
        for (int f = 0; f < 200 && recovered < 2; f++) {
            int before = b.shown.size();
            b.arrived.clear();
            a.lens.raiseFrame(frame(f));
            Thread.sleep(1);
            // each frame goes in 3 RED packets of media and one of FEC; one lost media packet can be rebuilt
            int lost = 3 - (int) b.arrived.stream().filter("media"::equals).count();
            // E.g. arrived [media, media, fec] gives lost 1 with FEC present, so the frame is
            // decodable and counted as recovered; [media, fec] gives lost 2, so b's count must
            // stay the same.
            boolean decodable = lost == 0 || (lost == 1 && b.arrived.contains("fec"));
            assertEquals("frame " + f + " after " + b.arrived, decodable ? before + 1 : before, b.shown.size());
            if (decodable) assertArrayEquals(bytes(frame(f)), bytes(b.shown.get(before)));
            if (decodable && lost == 1) recovered++;
        }
        // Exactly 2, because the loop ends as soon as two frames were rebuilt; fewer means 200
        // frames passed without that.
        assertEquals("frames rebuilt from FEC", 2, recovered);
    }

    @Test
    public void theCameraCapturerTurnsAndScalesItsFrames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants the camera permission and registers camera 0 as a back camera mounted at 90
        // degrees, so the capturer has a device to open.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        TextureView view = new TextureView(activity);
        view.layout(0, 0, 300, 300);

        AndroidCapturer capturer = new AndroidCapturer(activity, Scale.Contain, view);
        capturer.setDesiredWidth(320);
        capturer.setDesiredHeight(240);
        capturer.setDesiredFrameRate(15);
        // Frames may be added from the capturer's thread while the test reads the list, hence a
        // copy-on-write list and the wait below.
        final List<Buffer> frames = new CopyOnWriteArrayList<>();
        capturer.initialize(new CaptureEvent() {
            @Override public void onFrameCaptured(Buffer buffer) { frames.add(buffer); }
            @Override public void onCameraParameters(Camera.Parameters parameters) { }
            @Override public void onInfoMessageLogged(String message) { }
            @Override public void onErrorMessageLogged(String message) { }
        });
        assertTrue(capturer.start());
        Camera.Size size = capturer.getCamera().getParameters().getPreviewSize();
        assertEquals("nearest preview size", "320x240", size.width + "x" + size.height);

        // a back camera mounted at 90 degrees on an upright display: frames turn a quarter clockwise
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        nv21[0] = 1;                          // top-left luma
        nv21[320 * 239] = 2;                  // bottom-left luma
        nv21[320 * 240] = 3;                  // V of the top-left chroma block
        nv21[320 * 240 + 1] = 4;              // U of the top-left chroma block
        // NV21 holds the 320x240 luma plane, 76800 bytes, then interleaved V and U at half
        // resolution, which is why V sits before U above.
        shadowOf(capturer.getCamera()).invokePreviewCallback(nv21);
        waitFor(() -> !frames.isEmpty());
        capturer.stop();
        // Turning a W x H image a quarter clockwise sends pixel (x, y) to (H-1-y, x) in an H x W
        // image: (0,0) lands at index 239 and (0,239) at 0 in the 240-wide luma plane.
        assertEquals("240x320", frames.get(0).getWidth() + "x" + frames.get(0).getHeight());
        byte[] i420 = frames.get(0).getPlanes()[0].getData();
        assertEquals(1, i420[239]);           // top-left went to top-right
        assertEquals(2, i420[0]);             // bottom-left went to top-left
        // I420 follows luma with the U plane and then the V plane, each 120x160 = 19200 bytes; the
        // top-left chroma block turns to column 119 of row 0.
        assertEquals(4, i420[76800 + 119]);   // U plane (120x160): top-right
        assertEquals(3, i420[76800 + 19200 + 119]);

        // the preview shows the turned 240x320 image whole in the 300x300 view: 225x300
        float[] m = new float[9];
        view.getTransform(null).getValues(m);
        // Contain fits 240x320 into 300x300 by the smaller ratio, min(300/240, 300/320) = 0.9375,
        // giving 225x300; against the full view that is 225/300 = 0.75 across and 300/300 = 1
        // down.
        assertEquals(0.75f, m[Matrix.MSCALE_X], 0.001f);
        assertEquals(1f, m[Matrix.MSCALE_Y], 0.001f);
    }

    @Test
    public void theAdobeProvidersCaptureAndRenderAudioAsAirCallsThem() throws Exception {
        // the microphone hears a 1 kHz tone (48 kHz stereo); the speaker keeps what it plays
        final int[] position = { 0 };
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInByteArray(byte[] data, int offset, int length, boolean blocking) {
                // Each read fills the buffer with length/4 stereo 16-bit samples of the tone and
                // advances position, so successive reads continue the wave; length is taken to be
                // a multiple of 4.
                System.arraycopy(ConferenceTest.tone(position[0], length / 4), 0, data, offset, length);
                position[0] += length / 4;
                return length;
            }
        });
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        FREContext.setActivity(Robolectric.buildActivity(Activity.class).setup().get());

        AdobeAudioCaptureProvider capture = new AdobeAudioCaptureProvider();
        call(capture, "initializeInternal", FREObject.newObject("{\"deviceNumber\":null}"));
        assertTrue(call(capture, "startInternal").getAsBool());
        final int[] ready = { 0 };
        waitFor(() -> {
            // Each status event is a name and a value; the counts of raiseFrames events are summed
            // over polls until three frames are ready.
            for (String[] event : capture.getStatusEvents())
                if (event[0].equals("raiseFrames")) ready[0] += Integer.parseInt(event[1]);
            return ready[0] >= 3;
        });
        call(capture, "stopInternal");
        call(capture, "getFrames", FREObject.newObject(3));
        // getFrames hands its result back as the context's ActionScript data, not as the call's
        // return value.
        FREArray frames = (FREArray) capture.getActionScriptData();
        assertEquals(3, frames.getLength());

        AdobeAudioRenderProvider render = new AdobeAudioRenderProvider();
        call(render, "initializeInternal", FREObject.newObject("{\"clockRate\":8000,\"channels\":1}"));
        for (int i = 0; i < 3; i++) {
            FREByteArray pcmu = (FREByteArray) frames.getObjectAt(i);
            // 20 ms at 8 kHz with one byte per G.711 sample is 160 bytes.
            assertEquals("20 ms of PCMU", 160, pcmu.getLength());
            call(render, "renderInternal", pcmu, FREObject.newObject(0), FREObject.newObject(160));
        }
        call(render, "destroyInternal");
        // The shadow listener and source are static, so they are removed before the tests that
        // follow.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();

        // Three 160-byte frames decode to 480 16-bit samples, which must match the tone from its
        // first sample.
        ConferenceTest.assertTone(played.toByteArray(), 480);
    }

    static FREObject call(FREContext context, String function, FREObject... args) {
        // The function must be registered under that name in the context's map; it is called with
        // the context itself as the first argument.
        return context.getFunctions().get(function).call(context, args);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        // Polls up to 200 times at 10 ms, about 2 s, then checks once more so a condition met
        // during the last wait still passes.
        assertTrue("waited 2 s", condition.getAsBoolean());
    }
}
