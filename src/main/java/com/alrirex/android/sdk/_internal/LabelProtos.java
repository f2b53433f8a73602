/*
 * Encodes and decodes a labelled entry in the protocol buffer wire format: an integer kind and two
 * strings. writeTo emits only fields that differ from their defaults, computeSize counts exactly
 * those bytes, and mergeFrom reads tags until it meets 0, overwriting each field as it arrives.
 */
package com.alrirex.android.sdk._internal;

import java.io.IOException;

public interface LabelProtos {
  public static final class LabelEntry extends ProtoMessage<LabelEntry> {
    public int kind = 0;
    public String label = "";
    public String description = "";
    public LabelEntry() {
      unknownFields = null;
      cachedSize = -1;
    }
    @Override
    public final void writeTo(ProtoWriter output) throws IOException {
      // Fields go out in ascending field-number order, and computeSize must test the same
      // conditions, or the size it reports will differ from the bytes written.
      if (kind != 0) {
        output.writeInt32(1, kind);
      }
      if (!label.equals("")) {
        output.writeString(2, label);
      }
      if (!description.equals("")) {
        output.writeString(3, description);
      }
      super.writeTo(output);
    }
    @Override
    protected final int computeSize() {
      int size = super.computeSize();
      if (kind != 0) {
        size += ProtoWriter.computeInt32Size(1, kind);
      }
      if (!label.equals("")) {
        size += ProtoWriter.computeStringSize(2, label);
      }
      if (!description.equals("")) {
        size += ProtoWriter.computeStringSize(3, description);
      }
      return size;
    }
    @Override
    public final ProtoMessageBase mergeFrom(ProtoReader input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tag 8 is field 1 with varint wire type (1 << 3 | 0); tags 18 and 26 are fields 2 and
          // 3, length-delimited strings.
          case 8: {
            int value = input.readRawVarint32();
            // Only the known values 0..2 are accepted; others are ignored.
            switch (value) {
              // A value such as 3 leaves kind at its previous value and is not passed to
              // storeUnknownField.
              case 0:
              case 1:
              case 2:
                kind = value;
                break;
            }
            break;
          }
          case 18: {
            label = input.readString();
            break;
          }
          case 26: {
            description = input.readString();
            break;
          }
          // When storeUnknownField returns false, parsing stops and the message is returned with
          // whatever was read so far.
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }
  }
}
