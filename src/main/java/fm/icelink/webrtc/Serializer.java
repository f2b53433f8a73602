/*
 * Wraps the object helpers of fm.Serializer with callbacks. On output they fill a map of property
 * name to JSON text; on input a factory makes an empty object and a callback applies each name and
 * raw value. Success and failure share writeMediaArgs and readMediaArg. Failure also carries the
 * exception's message, which comes back as a plain Exception with only that message: its type and
 * stack trace are not kept.
 */
package fm.icelink.webrtc;

import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.SerializeCallback;

import java.util.HashMap;

/**
 * JSON for the results of starting local media (passed across to host runtimes such as Adobe AIR):
 * {"audio":true,"audioDeviceNumber":-1,"video":false,...[,"exception":"message"]}.
 */
class Serializer
{
    public static String serializeLocalStartSuccessArgs(LocalStartSuccessArgs args)
    {
        // The map values must already be JSON text; writeMediaArgs supplies boolean and integer
        // literals.
        return fm.Serializer.serializeObject(args, new SerializeCallback<LocalStartSuccessArgs>()
        {
            public void invoke(LocalStartSuccessArgs obj, HashMap<String, String> json)
            {
                writeMediaArgs(obj, json);
            }
        });
    }

    public static LocalStartSuccessArgs deserializeLocalStartSuccessArgs(String json)
    {
        return fm.Serializer.deserializeObject(json, new EmptyFunction<LocalStartSuccessArgs>()
        {
            public LocalStartSuccessArgs invoke()
            {
                return new LocalStartSuccessArgs();
            }
        }, new DeserializeCallback<LocalStartSuccessArgs>()
        {
            public void invoke(LocalStartSuccessArgs obj, String name, String json)
            {
                readMediaArg(obj, name, json);
            }
        });
    }

    public static String serializeLocalStartFailureArgs(LocalStartFailureArgs args)
    {
        return fm.Serializer.serializeObject(args, new SerializeCallback<LocalStartFailureArgs>()
        {
            public void invoke(LocalStartFailureArgs obj, HashMap<String, String> json)
            {
                writeMediaArgs(obj, json);
                // The key is written only when an exception is present, so a failure without one
                // serializes like a success.
                if (obj.getException() != null)
                    json.put("exception", fm.Serializer.serializeString(obj.getException().getMessage()));
            }
        });
    }

    public static LocalStartFailureArgs deserializeLocalStartFailureArgs(String json)
    {
        return fm.Serializer.deserializeObject(json, new EmptyFunction<LocalStartFailureArgs>()
        {
            public LocalStartFailureArgs invoke()
            {
                return new LocalStartFailureArgs();
            }
        }, new DeserializeCallback<LocalStartFailureArgs>()
        {
            public void invoke(LocalStartFailureArgs obj, String name, String json)
            {
                // Any name other than "exception" goes to the shared reader, which ignores names
                // it does not know.
                if (name.equals("exception"))
                    obj.setException(new Exception(fm.Serializer.deserializeString(json)));
                else
                    readMediaArg(obj, name, json);
            }
        });
    }

    private static void writeMediaArgs(BaseMediaArgs args, HashMap<String, String> json)
    {
        // String.valueOf yields true/false and decimal integers, which are valid JSON literals and
        // the exact forms readMediaArg parses back.
        json.put("audio", String.valueOf(args.getAudio()));
        json.put("audioDeviceNumber", String.valueOf(args.getAudioDeviceNumber()));
        json.put("video", String.valueOf(args.getVideo()));
        json.put("videoDeviceNumber", String.valueOf(args.getVideoDeviceNumber()));
        json.put("videoWidth", String.valueOf(args.getVideoWidth()));
        json.put("videoHeight", String.valueOf(args.getVideoHeight()));
        json.put("videoFrameRate", String.valueOf(args.getVideoFrameRate()));
    }

    private static void readMediaArg(BaseMediaArgs args, String name, String json)
    {
        // Only the exact text "true" sets a flag; anything else gives false. Integer.parseInt
        // throws NumberFormatException on values such as "1.0" or "null", and that failure ends
        // the deserialization.
        json = json.trim();
        if (name.equals("audio"))
            args.setAudio(json.equals("true"));
        else if (name.equals("audioDeviceNumber"))
            args.setAudioDeviceNumber(Integer.parseInt(json));
        else if (name.equals("video"))
            args.setVideo(json.equals("true"));
        else if (name.equals("videoDeviceNumber"))
            args.setVideoDeviceNumber(Integer.parseInt(json));
        else if (name.equals("videoWidth"))
            args.setVideoWidth(Integer.parseInt(json));
        else if (name.equals("videoHeight"))
            args.setVideoHeight(Integer.parseInt(json));
        else if (name.equals("videoFrameRate"))
            args.setVideoFrameRate(Integer.parseInt(json));
    }
}
