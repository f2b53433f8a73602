package com.alrirex.android.sdk._internal;

import java.io.IOException;

public interface GeoProtos {
    /** A geographic point; its fields are kept as read and written back unchanged. */
    final class GeoPoint extends ProtoMessage<GeoPoint> {
        public GeoPoint() {
            unknownFields = null;
            cachedSize = -1;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Stops at tag 0, the end of input or limit, or at an end-group tag, which is not
                // stored; other fields stay raw.
                if (tag == 0 || !storeUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
}
