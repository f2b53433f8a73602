/*
 * Defines message classes that serialize to and parse from the protocol buffer wire format through
 * ProtoWriter and ProtoReader. Record2 groups a timestamp with two Batch messages, an Extras
 * message and a Container. A Batch holds Buckets of timestamped id and value lists, and a
 * Container holds Labels, each with Point2 entries, and Sections, each with Sample entries. In
 * every class writeTo and computeSerializedSize walk the same fields in field-number order,
 * skipping defaults, null references and empty arrays, with the base class part counted first and
 * written last. Each mergeFrom loops over tags, overwriting scalars and appending repeated entries
 * to arrays already present.
 */
package com.alrirex.android.sdk._internal;

import java.io.IOException;

/**
 * Acts as a namespace: member classes of an interface are implicitly public and static, so each
 * message class can be created without an enclosing instance.
 */
public interface WireMessages {

    /**
     * Has one repeated field: Bucket messages in field 1, each written as its own length-delimited
     * entry with tag 10, which is field number 1 shifted left three bits plus wire type 2.
     */
    final class Batch extends ProtoMessage<Batch> {

        /**
         * Starts as the shared empty array rather than null, but the write and size code still
         * accept a null array and null elements and skip them.
         */
        public Bucket[] buckets;

        /**
         * Puts every field at its default, so a fresh Batch contributes no Batch fields to the
         * output.
         */
        public Batch() {
            buckets = Bucket.emptyArray();
            unknownFields = null;
            memoizedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter out) throws IOException {
            // Null entries are skipped here and in computeSerializedSize alike, keeping the two
            // byte counts equal; an array of bucket, null, bucket yields two field-1 entries.
            if (buckets != null && buckets.length > 0) {
                for (int i = 0; i < buckets.length; i++) {
                    Bucket element = buckets[i];
                    if (element != null) {
                        out.writeMessage(1, element);
                    }
                }
            }
            // The base class part goes after all known fields; computeSerializedSize adds it
            // first, which leaves the total unchanged.
            super.writeTo(out);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (buckets != null && buckets.length > 0) {
                for (int i = 0; i < buckets.length; i++) {
                    Bucket element = buckets[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader in) throws IOException {

            // Ends on tag 0 or when parseUnknownField returns false; any other unknown tag is
            // handed to parseUnknownField and the loop goes on.
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                case 0:
                    return this;
                // Field 1, length-delimited. The tag of the first entry is already consumed, so
                // the loop reads an entry and then the next tag for each counted entry except the
                // last.
                case 10: {
                    // The count is taken with the reader on the first entry; it sets how many
                    // Bucket entries this pass reads before control returns to the outer loop.
                    int length = ProtoArrays.repeatedLength(in, 10);
                    int i = this.buckets == null ? 0 : this.buckets.length;
                    // With 2 buckets already held and a count of 3, newArray has 5 slots: slots 0
                    // and 1 are copied, slots 2 and 3 are read inside the loop and slot 4 after
                    // it.
                    Bucket[] newArray = new Bucket[i + length];
                    if (i != 0) {
                        System.arraycopy(this.buckets, 0, newArray, 0, i);
                    }
                    // Stops one short so the tag after the last entry is left for the outer
                    // readTag to dispatch. The count must be at least 1: with 0, i equals the
                    // array length and the read below throws ArrayIndexOutOfBoundsException.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Bucket();
                        in.readMessage(newArray[i]);
                        in.readTag();
                    }
                    newArray[i] = new Bucket();
                    in.readMessage(newArray[i]);
                    // The field is replaced only after every entry is read, so an IOException
                    // midway leaves the previous array in place.
                    this.buckets = newArray;
                    break;
                }
                default:
                    // A false result ends parsing early and returns the message filled so far.
                    if (!parseUnknownField(in, tag)) {
                        return this;
                    }
                }
            }
        }
    }

    /**
     * One timestamped group: the timestamp as field 1, ids as packed zigzag varints in field 2 and
     * values as packed plain varints in field 3.
     */
    final class Bucket extends ProtoMessage<Bucket> {

        /**
         * Written once under the lock and read without it; volatile makes that write visible to
         * threads taking the unlocked fast path.
         */
        private static volatile Bucket[] _emptyArray;

        /**
         * Double-checked: the outer test skips locking once the array exists, and the inner test
         * keeps two threads that both saw null from each creating one. The lock is
         * ProtoLocks.LOCK, which the other emptyArray helpers in this interface also take.
         */
        public static Bucket[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (ProtoLocks.LOCK) {
                    if (_emptyArray == null) {
                        // A zero-length array has no elements to change, so one instance can be
                        // handed to every new Batch.
                        _emptyArray = new Bucket[0];
                    }
                }
            }
            return _emptyArray;
        }

        public long timestamp;
        /**
         * Written through encodeZigZag32, so small negative ids such as -1 take one varint byte.
         */
        public int[] ids; // signed, varint
        /**
         * Written as plain int32 varints with no zigzag step, unlike ids.
         */
        public int[] values; // signed, varint

        public Bucket() {
            timestamp = 0L;
            ids = ProtoArrays.EMPTY_INT_ARRAY;
            values = ProtoArrays.EMPTY_INT_ARRAY;
            unknownFields = null;
            memoizedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter out) throws IOException {
            // Zero is the default and is not written; a reader that finds no field 1 keeps the
            // constructor's 0L, so the value still round-trips.
            if (timestamp != 0L) {
                out.writeInt64(1, timestamp);
            }
            // Packed form: one tag, the byte length as a varint, then the varints back to back.
            // The length must precede the data, so sizes are summed in a first pass. Example: ids
            // {1, -1} zigzag to 2 and 1, one byte each, giving dataSize 2 and the bytes 18, 2, 2,
            // 1.
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += ProtoWriter.computeUInt32SizeNoTag(ProtoWriter.encodeZigZag32(ids[i]));
                }
                // Tag 18 is field 2 with wire type 2; it is written raw because one tag covers the
                // whole list.
                out.writeRawVarint32(18);
                out.writeRawVarint32(dataSize);
                for (int i = 0; i < ids.length; i++) {
                    out.writeSInt32NoTag(ids[i]);
                }
            }
            if (values != null && values.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < values.length; i++) {
                    // Sized with computeInt32SizeNoTag to match writeInt32NoTag below; using the
                    // zigzag size here would put a wrong length before the data.
                    dataSize += ProtoWriter.computeInt32SizeNoTag(values[i]);
                }
                // Tag 26 is field 3 with wire type 2.
                out.writeRawVarint32(26);
                out.writeRawVarint32(dataSize);
                for (int i = 0; i < values.length; i++) {
                    out.writeInt32NoTag(values[i]);
                }
            }
            super.writeTo(out);
        }

        @Override
        protected final int computeSerializedSize() {
            // Mirrors writeTo branch for branch; a change to one must be made in the other, or the
            // counted and written byte totals differ.
            int size = super.computeSerializedSize();
            if (timestamp != 0L) {
                size += ProtoWriter.computeInt64Size(1, timestamp);
            }
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += ProtoWriter.computeUInt32SizeNoTag(ProtoWriter.encodeZigZag32(ids[i]));
                }
                size += dataSize;
                // One byte for tag 18, since any tag below 128 fits in a single varint byte.
                size += 1;
                // Adds the varint holding dataSize; for ids {1, -1} the ids field counts 2 + 1 + 1
                // = 4 bytes.
                size += ProtoWriter.computeUInt32SizeNoTag(dataSize);
            }
            if (values != null && values.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < values.length; i++) {
                    dataSize += ProtoWriter.computeInt32SizeNoTag(values[i]);
                }
                size += dataSize;
                // Tag 26 is also below 128 and takes one byte.
                size += 1;
                size += ProtoWriter.computeUInt32SizeNoTag(dataSize);
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader in) throws IOException {

            // Accepts ids and values both unpacked, one varint per tag (16 and 24), and packed,
            // one length-delimited run (18 and 26), appending to each array's contents either way;
            // writeTo emits only the packed forms.
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                case 0:
                    return this;
                case 8: {
                    this.timestamp = in.readInt64();
                    break;
                }
                // Unpacked ids follow the same count-then-read steps as Batch's buckets, with
                // readSInt32 undoing the zigzag step of the writer.
                case 16: {
                    int length = ProtoArrays.repeatedLength(in, 16);
                    int i = this.ids == null ? 0 : this.ids.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.ids, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = in.readSInt32();
                        in.readTag();
                    }
                    newArray[i] = in.readSInt32();
                    this.ids = newArray;
                    break;
                }
                case 18: {
                    // readInt32 reads the byte length of the packed run and pushLimit confines
                    // later reads to it; the value it returns is kept for popLimit once the run is
                    // read.
                    int limit = in.pushLimit(in.readInt32());
                    int length = 0;
                    int startPos = in.getPosition();
                    // Varints vary in width, so the byte length alone does not give the entry
                    // count; this pass only counts, and rewinding to startPos lets the second pass
                    // decode the same bytes into an array of the right size. Bytes 2, 1 count as 2
                    // entries.
                    while (in.getBytesUntilLimit() > 0) {
                        in.readSInt32();
                        length++;
                    }
                    in.rewindToPosition(startPos);
                    int i = this.ids == null ? 0 : this.ids.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.ids, 0, newArray, 0, i);
                    }
                    // No tags sit between packed entries, so this loop runs to the full length; an
                    // empty run gives length 0 and a copy of the old ids.
                    for (; i < newArray.length; i++) {
                        newArray[i] = in.readSInt32();
                    }
                    this.ids = newArray;
                    // Restores the enclosing limit so the rest of this message can be read.
                    in.popLimit(limit);
                    break;
                }
                case 24: {
                    // Unpacked values are read with readInt32, matching the non-zigzag writer.
                    int length = ProtoArrays.repeatedLength(in, 24);
                    int i = this.values == null ? 0 : this.values.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.values, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = in.readInt32();
                        in.readTag();
                    }
                    newArray[i] = in.readInt32();
                    this.values = newArray;
                    break;
                }
                case 26: {
                    // Packed values go through the same count, rewind and decode passes as tag 18,
                    // with readInt32 in both passes so counting and decoding step over the same
                    // varints.
                    int limit = in.pushLimit(in.readInt32());
                    int length = 0;
                    int startPos = in.getPosition();
                    while (in.getBytesUntilLimit() > 0) {
                        in.readInt32();
                        length++;
                    }
                    in.rewindToPosition(startPos);
                    int i = this.values == null ? 0 : this.values.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.values, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = in.readInt32();
                    }
                    this.values = newArray;
                    in.popLimit(limit);
                    break;
                }
                default:
                    // Same early stop as in Batch: the message is returned as read so far.
                    if (!parseUnknownField(in, tag)) {
                        return this;
                    }
                }
            }
        }
    }

    /**
     * Groups a timestamp in field 1 with nested messages in fields 2 to 5; a null reference means
     * absent and is neither written nor counted.
     */
    final class Record2 extends ProtoMessage<Record2> {
        public long timestamp;
        /**
         * primary and secondary share the Batch type and are told apart on the wire only by field
         * number, 2 and 3.
         */
        public WireMessages.Batch primary;
        public WireMessages.Batch secondary;
        public Extras tertiary;
        public WireMessages.Container trailer;

        /**
         * Nested messages start null, unlike the repeated fields elsewhere that start as empty
         * arrays, so readers of these fields must check for null.
         */
        public Record2() {
            timestamp = 0L;
            primary = null;
            secondary = null;
            tertiary = null;
            trailer = null;
            unknownFields = null;
            memoizedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter out) throws IOException {
            // Output follows field numbers 1 to 5 in order, each part written only when set.
            if (timestamp != 0L) {
                out.writeInt64(1, timestamp);
            }
            if (primary != null) {
                out.writeMessage(2, primary);
            }
            if (secondary != null) {
                out.writeMessage(3, secondary);
            }
            if (tertiary != null) {
                out.writeMessage(4, tertiary);
            }
            if (trailer != null) {
                out.writeMessage(5, trailer);
            }
            super.writeTo(out);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (timestamp != 0L) {
                size += ProtoWriter.computeInt64Size(1, timestamp);
            }
            if (primary != null) {
                size += ProtoWriter.computeMessageSize(2, primary);
            }
            if (secondary != null) {
                size += ProtoWriter.computeMessageSize(3, secondary);
            }
            if (tertiary != null) {
                size += ProtoWriter.computeMessageSize(4, tertiary);
            }
            if (trailer != null) {
                size += ProtoWriter.computeMessageSize(5, trailer);
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader in) throws IOException {

            // Each nested field is created on first sight and reused afterwards, so a second tag
            // 18 is read into the existing primary rather than a new instance.
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                case 0:
                    return this;
                case 8: {
                    this.timestamp = in.readInt64();
                    break;
                }
                // Tag 18 is field 2, length-delimited; readMessage reads the nested bytes into
                // primary.
                case 18: {
                    if (this.primary == null) {
                        this.primary = new WireMessages.Batch();
                    }
                    in.readMessage(this.primary);
                    break;
                }
                // Tag 26, field 3, fills secondary in the same way.
                case 26: {
                    if (this.secondary == null) {
                        this.secondary = new WireMessages.Batch();
                    }
                    in.readMessage(this.secondary);
                    break;
                }
                // Tag 34, field 4, holds the Extras message.
                case 34: {
                    if (this.tertiary == null) {
                        this.tertiary = new Extras();
                    }
                    in.readMessage(this.tertiary);
                    break;
                }
                // Tag 42, field 5, holds the trailing Container.
                case 42: {
                    if (this.trailer == null) {
                        this.trailer = new WireMessages.Container();
                    }
                    in.readMessage(this.trailer);
                    break;
                }
                default:
                    if (!parseUnknownField(in, tag)) {
                        return this;
                    }
                }
            }
        }
    }

    /**
     * Holds labels in field 3 and sections in field 4; it has no fields 1 or 2, so their tags fall
     * to parseUnknownField.
     */
    final class Container extends ProtoMessage<Container> {

        public Label[] labels;
        public Section[] sections;

        /**
         * Both arrays start as the shared empty arrays, so a new Container writes no Container
         * fields.
         */
        public Container() {
            labels = Label.emptyArray();
            sections = Section.emptyArray();
            unknownFields = null;
            memoizedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter out) throws IOException {
            // All labels are written before any section whatever order they arrived in; on reading
            // each kind is appended to its own array, so order within a kind is kept.
            if (labels != null && labels.length > 0) {
                for (int i = 0; i < labels.length; i++) {
                    Label element = labels[i];
                    if (element != null) {
                        out.writeMessage(3, element);
                    }
                }
            }
            if (sections != null && sections.length > 0) {
                for (int i = 0; i < sections.length; i++) {
                    Section element = sections[i];
                    if (element != null) {
                        out.writeMessage(4, element);
                    }
                }
            }
            super.writeTo(out);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (labels != null && labels.length > 0) {
                for (int i = 0; i < labels.length; i++) {
                    Label element = labels[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(3, element);
                    }
                }
            }
            if (sections != null && sections.length > 0) {
                for (int i = 0; i < sections.length; i++) {
                    Section element = sections[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(4, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader in) throws IOException {

            while (true) {
                int tag = in.readTag();
                switch (tag) {
                case 0:
                    return this;
                // Labels arriving in separate runs, such as labels, sections, labels, are appended
                // one run at a time, each run adding the count repeatedLength gives for it.
                case 26: {
                    int length = ProtoArrays.repeatedLength(in, 26);
                    int i = this.labels == null ? 0 : this.labels.length;
                    Label[] newArray = new Label[i + length];
                    if (i != 0) {
                        System.arraycopy(this.labels, 0, newArray, 0, i);
                    }
                    // Again the loop stops one short, leaving the tag after the last label for the
                    // outer loop; the count must be at least 1.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Label();
                        in.readMessage(newArray[i]);
                        in.readTag();
                    }
                    newArray[i] = new Label();
                    in.readMessage(newArray[i]);
                    this.labels = newArray;
                    break;
                }
                // Tag 34 is field 4; sections are gathered by the same append steps as labels.
                case 34: {
                    int length = ProtoArrays.repeatedLength(in, 34);
                    int i = this.sections == null ? 0 : this.sections.length;
                    Section[] newArray = new Section[i + length];
                    if (i != 0) {
                        System.arraycopy(this.sections, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Section();
                        in.readMessage(newArray[i]);
                        in.readTag();
                    }
                    newArray[i] = new Section();
                    in.readMessage(newArray[i]);
                    this.sections = newArray;
                    break;
                }
                default:
                    if (!parseUnknownField(in, tag)) {
                        return this;
                    }
                }
            }
        }
    }

    /**
     * A name string in field 1 and repeated Point2 entries in field 2.
     */
    final class Label extends ProtoMessage<Label> {

        private static volatile Label[] _emptyArray;

        public static Label[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (ProtoLocks.LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Label[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Must not be null: writeTo and computeSerializedSize call name.equals, which would throw
         * NullPointerException.
         */
        public String name;
        public WireMessages.Point2[] points;

        public Label() {
            name = "";
            points = Point2.emptyArray();
            unknownFields = null;
            memoizedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter out) throws IOException {
            // The empty string is the default and is left out; on parse, an absent field 1 keeps
            // the constructor's empty name.
            if (!name.equals("")) {
                out.writeString(1, name);
            }
            if (points != null && points.length > 0) {
                for (int i = 0; i < points.length; i++) {
                    Point2 element = points[i];
                    if (element != null) {
                        out.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(out);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!name.equals("")) {
                size += ProtoWriter.computeStringSize(1, name);
            }
            if (points != null && points.length > 0) {
                for (int i = 0; i < points.length; i++) {
                    Point2 element = points[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader in) throws IOException {

            while (true) {
                int tag = in.readTag();
                switch (tag) {
                case 0:
                    return this;
                case 10: {
                    // A later tag 10 overwrites the earlier name, so only the last one is kept.
                    this.name = in.readString();
                    break;
                }
                // Here tag 18 is the repeated Point2 field, not a packed integer run as in Bucket;
                // each tag value has meaning only within its own class.
                case 18: {
                    int length = ProtoArrays.repeatedLength(in, 18);
                    int i = this.points == null ? 0 : this.points.length;
                    Point2[] newArray = new Point2[i + length];
                    if (i != 0) {
                        System.arraycopy(this.points, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Point2();
                        in.readMessage(newArray[i]);
                        in.readTag();
                    }
                    newArray[i] = new Point2();
                    in.readMessage(newArray[i]);
                    this.points = newArray;
                    break;
                }
                default:
                    if (!parseUnknownField(in, tag)) {
                        return this;
                    }
                }
            }
        }
    }

    /**
     * Raw bytes in field 1 and repeated Sample entries in field 2.
     */
    final class Section extends ProtoMessage<Section> {

        private static volatile Section[] _emptyArray;

        public static Section[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (ProtoLocks.LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Section[0];
                    }
                }
            }
            return _emptyArray;
        }

        public byte[] payload;
        public WireMessages.Sample[] samples;

        public Section() {
            payload = ProtoArrays.EMPTY_BYTE_ARRAY;
            samples = Sample.emptyArray();
            unknownFields = null;
            memoizedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter out) throws IOException {
            // Compared by content, so any array equal to ProtoArrays.EMPTY_BYTE_ARRAY counts as
            // absent, not only that one instance.
            if (!java.util.Arrays.equals(payload, ProtoArrays.EMPTY_BYTE_ARRAY)) {
                out.writeBytes(1, payload);
            }
            if (samples != null && samples.length > 0) {
                for (int i = 0; i < samples.length; i++) {
                    Sample element = samples[i];
                    if (element != null) {
                        out.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(out);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Uses the same content test as writeTo so both skip the same payloads.
            if (!java.util.Arrays.equals(payload, ProtoArrays.EMPTY_BYTE_ARRAY)) {
                size += ProtoWriter.computeBytesSize(1, payload);
            }
            if (samples != null && samples.length > 0) {
                for (int i = 0; i < samples.length; i++) {
                    Sample element = samples[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader in) throws IOException {

            while (true) {
                int tag = in.readTag();
                switch (tag) {
                case 0:
                    return this;
                case 10: {
                    // readBytes replaces the payload; when field 1 occurs twice only the last
                    // bytes are kept.
                    this.payload = in.readBytes();
                    break;
                }
                // Samples are appended after any already held, one counted run at a time.
                case 18: {
                    int length = ProtoArrays.repeatedLength(in, 18);
                    int i = this.samples == null ? 0 : this.samples.length;
                    Sample[] newArray = new Sample[i + length];
                    if (i != 0) {
                        System.arraycopy(this.samples, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Sample();
                        in.readMessage(newArray[i]);
                        in.readTag();
                    }
                    newArray[i] = new Sample();
                    in.readMessage(newArray[i]);
                    this.samples = newArray;
                    break;
                }
                default:
                    if (!parseUnknownField(in, tag)) {
                        return this;
                    }
                }
            }
        }
    }

    /**
     * Combines a payload in field 1 with ids and values in fields 2 and 3, using the same tags and
     * encodings as Bucket for the lists, and a timestamp in field 4.
     */
    final class Sample extends ProtoMessage<Sample> {

        private static volatile Sample[] _emptyArray;

        public static Sample[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (ProtoLocks.LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Sample[0];
                    }
                }
            }
            return _emptyArray;
        }

        public byte[] payload;
        public int[] ids; // signed, varint
        public int[] values; // signed, varint
        public long timestamp;

        public Sample() {
            payload = ProtoArrays.EMPTY_BYTE_ARRAY;
            ids = ProtoArrays.EMPTY_INT_ARRAY;
            values = ProtoArrays.EMPTY_INT_ARRAY;
            timestamp = 0L;
            unknownFields = null;
            memoizedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter out) throws IOException {
            if (!java.util.Arrays.equals(payload, ProtoArrays.EMPTY_BYTE_ARRAY)) {
                out.writeBytes(1, payload);
            }
            // Same packed layout as Bucket: tag 18, the zigzag byte length, then zigzag varints.
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += ProtoWriter.computeUInt32SizeNoTag(ProtoWriter.encodeZigZag32(ids[i]));
                }
                out.writeRawVarint32(18);
                out.writeRawVarint32(dataSize);
                for (int i = 0; i < ids.length; i++) {
                    out.writeSInt32NoTag(ids[i]);
                }
            }
            // Values again skip zigzag; the length is summed with computeInt32SizeNoTag to match
            // writeInt32NoTag.
            if (values != null && values.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < values.length; i++) {
                    dataSize += ProtoWriter.computeInt32SizeNoTag(values[i]);
                }
                out.writeRawVarint32(26);
                out.writeRawVarint32(dataSize);
                for (int i = 0; i < values.length; i++) {
                    out.writeInt32NoTag(values[i]);
                }
            }
            // The timestamp comes last here because it is field 4, while in Bucket it is field 1
            // and comes first.
            if (timestamp != 0L) {
                out.writeInt64(4, timestamp);
            }
            super.writeTo(out);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!java.util.Arrays.equals(payload, ProtoArrays.EMPTY_BYTE_ARRAY)) {
                size += ProtoWriter.computeBytesSize(1, payload);
            }
            // Counts one byte for tag 18, one varint for dataSize and the data itself, as writeTo
            // emits them.
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += ProtoWriter.computeUInt32SizeNoTag(ProtoWriter.encodeZigZag32(ids[i]));
                }
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeUInt32SizeNoTag(dataSize);
            }
            if (values != null && values.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < values.length; i++) {
                    dataSize += ProtoWriter.computeInt32SizeNoTag(values[i]);
                }
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeUInt32SizeNoTag(dataSize);
            }
            if (timestamp != 0L) {
                size += ProtoWriter.computeInt64Size(4, timestamp);
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader in) throws IOException {

            // Accepts both unpacked and packed forms of ids and values, as Bucket does, appending
            // to what the arrays hold.
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                case 0:
                    return this;
                case 10: {
                    this.payload = in.readBytes();
                    break;
                }
                case 16: {
                    int length = ProtoArrays.repeatedLength(in, 16);
                    int i = this.ids == null ? 0 : this.ids.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.ids, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = in.readSInt32();
                        in.readTag();
                    }
                    newArray[i] = in.readSInt32();
                    this.ids = newArray;
                    break;
                }
                case 18: {
                    // The packed ids run is read in two passes under a pushed limit: count the
                    // varints, rewind, then decode into an array grown by that count.
                    int limit = in.pushLimit(in.readInt32());
                    int length = 0;
                    int startPos = in.getPosition();
                    while (in.getBytesUntilLimit() > 0) {
                        in.readSInt32();
                        length++;
                    }
                    in.rewindToPosition(startPos);
                    int i = this.ids == null ? 0 : this.ids.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.ids, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = in.readSInt32();
                    }
                    this.ids = newArray;
                    in.popLimit(limit);
                    break;
                }
                case 24: {
                    int length = ProtoArrays.repeatedLength(in, 24);
                    int i = this.values == null ? 0 : this.values.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.values, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = in.readInt32();
                        in.readTag();
                    }
                    newArray[i] = in.readInt32();
                    this.values = newArray;
                    break;
                }
                case 26: {
                    // Packed values use readInt32 in both passes; the limit is popped after the
                    // decode so later fields are read.
                    int limit = in.pushLimit(in.readInt32());
                    int length = 0;
                    int startPos = in.getPosition();
                    while (in.getBytesUntilLimit() > 0) {
                        in.readInt32();
                        length++;
                    }
                    in.rewindToPosition(startPos);
                    int i = this.values == null ? 0 : this.values.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.values, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = in.readInt32();
                    }
                    this.values = newArray;
                    in.popLimit(limit);
                    break;
                }
                // Tag 32 is field 4 as a varint; a later occurrence overwrites an earlier one.
                case 32: {
                    this.timestamp = in.readInt64();
                    break;
                }
                default:
                    if (!parseUnknownField(in, tag)) {
                        return this;
                    }
                }
            }
        }
    }

    /**
     * Carries three scalar ints in fields 2 to 4, packed ids and values in fields 5 and 6, and a
     * timestamp in field 7; field 1 is not used.
     */
    final class Point2 extends ProtoMessage<Point2> {

        private static volatile Point2[] _emptyArray;

        public static Point2[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (ProtoLocks.LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Point2[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * kind and count are written as plain int32 varints and left out when zero.
         */
        public int kind;
        public int count;
        public int flags; // unsigned, varint
        public int[] ids; // signed, varint
        public int[] values; // signed, varint
        public long timestamp;

        public Point2() {
            kind = 0;
            count = 0;
            flags = 0;
            ids = ProtoArrays.EMPTY_INT_ARRAY;
            values = ProtoArrays.EMPTY_INT_ARRAY;
            timestamp = 0L;
            unknownFields = null;
            memoizedSize = -1;
        }

        @Override
        public final void writeTo(ProtoWriter out) throws IOException {
            // Each scalar is skipped when zero; a reader that misses the field keeps the
            // constructor's 0.
            if (kind != 0) {
                out.writeInt32(2, kind);
            }
            if (count != 0) {
                out.writeInt32(3, count);
            }
            if (flags != 0) {
                out.writeUInt32(4, flags);
            }
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += ProtoWriter.computeUInt32SizeNoTag(ProtoWriter.encodeZigZag32(ids[i]));
                }
                // Tag 42 is field 5 length-delimited: 5 shifted left three bits is 40, plus wire
                // type 2.
                out.writeRawVarint32(42);
                out.writeRawVarint32(dataSize);
                for (int i = 0; i < ids.length; i++) {
                    out.writeSInt32NoTag(ids[i]);
                }
            }
            if (values != null && values.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < values.length; i++) {
                    dataSize += ProtoWriter.computeInt32SizeNoTag(values[i]);
                }
                // Tag 50 is field 6 length-delimited: 48 plus wire type 2.
                out.writeRawVarint32(50);
                out.writeRawVarint32(dataSize);
                for (int i = 0; i < values.length; i++) {
                    out.writeInt32NoTag(values[i]);
                }
            }
            if (timestamp != 0L) {
                // Field 7 is written with its own tag through writeInt64, not packed.
                out.writeInt64(7, timestamp);
            }
            super.writeTo(out);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (kind != 0) {
                size += ProtoWriter.computeInt32Size(2, kind);
            }
            if (count != 0) {
                size += ProtoWriter.computeInt32Size(3, count);
            }
            if (flags != 0) {
                size += ProtoWriter.computeUInt32Size(4, flags);
            }
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += ProtoWriter.computeUInt32SizeNoTag(ProtoWriter.encodeZigZag32(ids[i]));
                }
                size += dataSize;
                // Tags 42 and 50 are below 128, so each counts as one byte.
                size += 1;
                size += ProtoWriter.computeUInt32SizeNoTag(dataSize);
            }
            if (values != null && values.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < values.length; i++) {
                    dataSize += ProtoWriter.computeInt32SizeNoTag(values[i]);
                }
                size += dataSize;
                size += 1;
                size += ProtoWriter.computeUInt32SizeNoTag(dataSize);
            }
            if (timestamp != 0L) {
                size += ProtoWriter.computeInt64Size(7, timestamp);
            }
            return size;
        }

        @Override
        public final MessageLite mergeFrom(ProtoReader in) throws IOException {

            // Tags follow Point2's own field numbers: 16, 24 and 32 for the scalars, 40 and 42 for
            // ids unpacked and packed, 48 and 50 for values, and 56 for the timestamp.
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                case 0:
                    return this;
                case 16: {
                    this.kind = in.readInt32();
                    break;
                }
                case 24: {
                    this.count = in.readInt32();
                    break;
                }
                case 32: {
                    this.flags = in.readInt32();
                    break;
                }
                // Unpacked ids: the loop stops one short so the tag after the last id stays for
                // the outer loop; the count must be at least 1.
                case 40: {
                    int length = ProtoArrays.repeatedLength(in, 40);
                    int i = this.ids == null ? 0 : this.ids.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.ids, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = in.readSInt32();
                        in.readTag();
                    }
                    newArray[i] = in.readSInt32();
                    this.ids = newArray;
                    break;
                }
                // Packed ids: counted in one pass under the pushed limit, then decoded after the
                // rewind into the grown array.
                case 42: {
                    int limit = in.pushLimit(in.readInt32());
                    int length = 0;
                    int startPos = in.getPosition();
                    while (in.getBytesUntilLimit() > 0) {
                        in.readSInt32();
                        length++;
                    }
                    in.rewindToPosition(startPos);
                    int i = this.ids == null ? 0 : this.ids.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.ids, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = in.readSInt32();
                    }
                    this.ids = newArray;
                    in.popLimit(limit);
                    break;
                }
                // Unpacked values read with readInt32, appended after any held.
                case 48: {
                    int length = ProtoArrays.repeatedLength(in, 48);
                    int i = this.values == null ? 0 : this.values.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.values, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = in.readInt32();
                        in.readTag();
                    }
                    newArray[i] = in.readInt32();
                    this.values = newArray;
                    break;
                }
                // Packed values: the rewind to startPos lets the decode pass read exactly the
                // varints the count pass stepped over.
                case 50: {
                    int limit = in.pushLimit(in.readInt32());
                    int length = 0;
                    int startPos = in.getPosition();
                    while (in.getBytesUntilLimit() > 0) {
                        in.readInt32();
                        length++;
                    }
                    in.rewindToPosition(startPos);
                    int i = this.values == null ? 0 : this.values.length;
                    int[] newArray = new int[i + length];
                    if (i != 0) {
                        System.arraycopy(this.values, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = in.readInt32();
                    }
                    this.values = newArray;
                    in.popLimit(limit);
                    break;
                }
                // Tag 56 is field 7 as a varint; a later occurrence overwrites an earlier one.
                case 56: {
                    this.timestamp = in.readInt64();
                    break;
                }
                default:
                    if (!parseUnknownField(in, tag)) {
                        return this;
                    }
                }
            }
        }
    }
}
