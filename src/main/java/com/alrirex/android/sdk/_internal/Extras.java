package com.alrirex.android.sdk._internal;

import java.io.IOException;

/** A message whose fields are not read here: all of them are kept and written back unchanged. */
public final class Extras extends ProtoMessage<Extras> {
    public Extras() {
        unknownFields = null;
        cachedSize = -1;
    }

    @Override
    public final MessageLite mergeFrom(ProtoReader input) throws IOException {
        // Reads until tag 0 (end of input or limit) or an end-group tag; every other field is kept
        // raw.
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !storeUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
