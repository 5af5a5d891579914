/*
 * Loads seven binary map resources into fixed-size byte arrays during construction and decodes
 * packed bit fields from them on demand. Segments and nodes are fixed-width records read directly
 * by index. Additional nodes, additional names, streets and rivers are variable-length records,
 * each walked by its own cursor fields that reset, next and seek calls move and that the get and
 * read calls then use. The constructor fills the street suffixes and assigns app before loadData,
 * which needs app.splash and leaves the letter index, river count and record cursors ready.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class RoadDataLoader {
    public JMNApp app;

    /**
     * Segment records are 5 bytes each, so 37520 bytes hold 7504 segments.
     */
    public int segmentBufferSize;
    public byte[] segmentData;
    public short segmentCount;
    public short nodeBufferSize;
    public byte[] nodeData;
    public short nodeCount;
    public short addNodeBufferSize;
    public byte[] addNodeData;
    public short addNameBufferSize;
    public byte[] addNameData;

    public byte flags;
    public int cursor;
    public int pointer;
    public int counter;
    /**
     * Cursor into addNodeData: key of the current record, offset of its header, and its payload
     * size in bytes (point count times 3).
     */
    public int recordKey;
    public int recordOffset;
    public int recordLength;
    /**
     * Cursor into addNameData: code of the current record, offset of its header, and its text
     * length in bytes.
     */
    public int addNameCode;
    public int addNameOffset;
    public int addNameLength;

    /**
     * Key of the previous seekAddNode call; a larger key continues scanning from the current
     * record instead of from the start.
     */
    public short lastKey;

    public int streetBufferSize;
    public byte[] streetData;
    public String[] suffixes;
    public char[] nameBuffer;
    /**
     * For each of 32 letter slots, the position of the first street whose name starts with that
     * letter, or -1 before buildLetterIndex fills gaps.
     */
    public short[] letterIndex;
    public int letterPos;
    public int streetIndex;
    public int streetOffset;
    public int streetNameLength;

    public short riverBufferSize;
    public byte[] riverData;
    public int riverCount;
    public int riverIndex;
    public int riverOffset;
    public int riverLength;

    public int mstrBufferSize;
    public byte[] mstrData;

    public RoadDataLoader(JMNApp a) {
        segmentBufferSize = 37520;
        segmentData = new byte[segmentBufferSize];
        segmentCount = 0;
        nodeBufferSize = 14739;
        nodeData = new byte[nodeBufferSize];
        nodeCount = 0;
        addNodeBufferSize = 8019;
        addNodeData = new byte[addNodeBufferSize];
        addNameBufferSize = 367;
        addNameData = new byte[addNameBufferSize];

        flags = 0;
        cursor = 0;
        pointer = 0;
        counter = 0;
        recordKey = 0;
        recordOffset = 0;
        recordLength = 0;
        addNameCode = 0;
        addNameOffset = 0;
        addNameLength = 0;

        lastKey = 0;

        streetBufferSize = 35601;
        streetData = new byte[streetBufferSize];
        suffixes = new String[8];
        suffixes[0] = "";
        suffixes[1] = "";
        suffixes[2] = "";
        suffixes[3] = "";
        suffixes[4] = "";
        suffixes[5] = "";
        suffixes[6] = "";
        suffixes[7] = "";
        nameBuffer = new char[32];
        letterIndex = new short[32];
        letterPos = 0;
        streetIndex = 0;
        streetOffset = 0;
        streetNameLength = 0;

        riverBufferSize = 1074;
        riverData = new byte[riverBufferSize];
        riverCount = 0;
        riverIndex = 0;
        riverOffset = 0;
        riverLength = 0;

        mstrBufferSize = 1876;
        mstrData = new byte[mstrBufferSize];

        app = a;
        // Entry 0 stays empty, so a street whose header has suffix bits 0 gets no suffix; entries
        // 1 to 7 come from texts 25 to 31.
        for (int i = 1; i < 8; i++) {
            suffixes[i] = app.strings.texts[24+i];
        }

        loadData();
        System.gc();
    }

    public void loadData() {
        try {
            DataInputStream dis1 = new DataInputStream(getClass().getResourceAsStream("segments.dat"));
            DataInputStream dis2 = new DataInputStream(getClass().getResourceAsStream("nodes.dat"));
            DataInputStream dis3 = new DataInputStream(getClass().getResourceAsStream("add_nodes.dat"));
            DataInputStream dis4 = new DataInputStream(getClass().getResourceAsStream("add_names.dat"));
            DataInputStream dis5 = new DataInputStream(getClass().getResourceAsStream("streets.dat"));
            DataInputStream dis6 = new DataInputStream(getClass().getResourceAsStream("rivers.dat"));
            DataInputStream dis7 = new DataInputStream(getClass().getResourceAsStream("mstr.dat"));

            if (dis1 != null) {
                try {
                    // readFully, as one read may return fewer bytes; the counts come from the
                    // fixed buffer sizes.
                    dis1.readFully(segmentData, 0, segmentBufferSize);
                    // 37520 / 5 = 7504 segment records.
                    segmentCount = (short)(segmentBufferSize / 5);
                    app.splash.addProgress((byte)3);
                    dis2.readFully(nodeData, 0, nodeBufferSize);
                    // 14739 / 3 = 4913 node records of 3 bytes each.
                    nodeCount = (short)(nodeBufferSize / 3);
                    app.splash.addProgress((byte)3);
                    dis3.readFully(addNodeData, 0, addNodeBufferSize);
                    dis4.readFully(addNameData, 0, addNameBufferSize);
                    app.splash.addProgress((byte)3);
                    dis5.readFully(streetData, 0, streetBufferSize);
                    // Must follow the street read, as it walks streetData to find where each
                    // letter starts.
                    buildLetterIndex();
                    dis7.readFully(mstrData, 0, mstrBufferSize);

                    dis6.readFully(riverData, 0, riverBufferSize);
                    // The first record counts as one river, and each successful nextRiver adds
                    // one, so riverCount ends equal to the number of records and the river cursor
                    // ends on the last one.
                    resetRiver();
                    riverCount++;
                    while(nextRiver()) {
                        riverCount++;
                    }
                    app.splash.addProgress((byte)3);

                    // Loads the first record's key and length, so that seeks and coordinate reads
                    // have a valid starting cursor.
                    resetNodeRecord();

                    resetAddName();

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            dis1.close();
            dis2.close();
            dis3.close();
            dis4.close();
            dis5.close();
            dis6.close();
            // Failures while closing are ignored.
            dis7.close();
        } catch (IOException ioe) {}
    }

    // Four 2-bit values are packed into each byte, highest bits first
    public int getMstrBits(final int index) {
        // Example: index 5 reads byte 1, and 5 % 4 = 1 gives a shift of (3 - 1) * 2 = 4, so the
        // result is bits 5 and 4 of that byte as a value from 0 to 3.
        return (mstrData[index / 4] & 0xFF) >> (3 - (index % 4)) * 2 & 3;
    }

    // Segment records are 5 bytes of packed bit fields
    public short getSegmentStreet(final int index) {
        // The street id takes 12 bits: all of byte 0 and the high nibble of byte 1.
        return (short)(((segmentData[index * 5] & 0xFF) << 4) ^ ((segmentData[index * 5 + 1] & 0xF0) >> 4));
    }

    public int getSegmentStartNode(final int index) {
        // The start node takes 13 bits: bits 1 and 0 of byte 1, all of byte 2, and the top 3 bits
        // of byte 3.
        return ((segmentData[index * 5 + 1] & 0x03) << 11) ^ ((segmentData[index * 5 + 2] & 0xFF) << 3) ^ ((segmentData[index * 5 + 3] & 0xE0) >> 5);
    }

    public int getSegmentEndNode(final int index) {
        // The end node takes 13 bits: the low 5 bits of byte 3 and all of byte 4.
        return ((segmentData[index * 5 + 3] & 0x1F) << 8) ^ (segmentData[index * 5 + 4] & 0xFF);
    }

    /**
     * Byte 1 holds the street's low nibble in bits 7 to 4, this bridge flag in bit 3, the named
     * flag in bit 2 and the start node's top bits in bits 1 and 0.
     */
    public boolean isSegmentBridge(final int index) {
        if ((segmentData[index * 5 + 1] & 0x08) != 0) return true;
        return false;
    }

    public boolean isSegmentNamed(final int index) {
        if ((segmentData[index * 5 + 1] & 0x04) != 0) return true;
        return false;
    }

    // Node records are 3 bytes holding two 12-bit coordinates
    public int getNodeX(final int index) {
        // Example: bytes 0x12 0x34 0x56 give x 0x123 = 291 and y 0x456 = 1110, each in the range 0
        // to 4095.
        return ((nodeData[index * 3] & 0xFF) << 4) ^ ((nodeData[index * 3 + 1] & 0xF0) >> 4);
    }

    public int getNodeY(final int index) {
        return ((nodeData[index * 3 + 1] & 0x0F) << 8) ^ (nodeData[index * 3 + 2] & 0xFF);
    }

    /**
     * Records are a 2-byte key, a 1-byte point count, then 3 bytes per point. This moves past the
     * header and payload only if the next header starts inside the buffer; otherwise it leaves the
     * cursor unchanged and returns false.
     */
    public boolean nextAddNode() {
        if (recordOffset + recordLength + 3 < addNodeData.length) {
            recordOffset += recordLength + 3;
            recordKey = (short)readRecordKey();
            recordLength = (addNodeData[recordOffset + 2] & 0xFF) * 3;
            return true;
        }
        return false;
    }

    /**
     * When k is not above the previous key, the scan restarts at the first record; for example,
     * seeking 5 then 9 continues forward, but seeking 9 then 5 restarts. A continued scan only
     * finds keys at or after the current record.
     */
    public boolean seekAddNode(final int k) {
        if (lastKey >= k) {
            resetNodeRecord();
        }
        lastKey = (short)k;
        // If the current record already has key k, the cursor does not move.
        while (recordKey != k) {
            if (!nextAddNode()) {
                // Back to the first record, so that a later, larger key is looked for from there.
                resetNodeRecord();
                return false;
            }
        }
        return true;
    }

    public void resetNodeRecord() {
        lastKey = 0;
        recordOffset = 0;
        recordKey = readRecordKey();
        recordLength = (addNodeData[recordOffset + 2] & 0xFF) * 3;
    }

    public int readRecordKey() {
        return ((addNodeData[recordOffset] & 0xFF) << 8) + (addNodeData[recordOffset + 1] & 0xFF);
    }

    /**
     * index selects a point within the current record; the 3 skips the key and count header.
     */
    public int getAddNodeX(final int index) {
        return ((addNodeData[recordOffset + 3 + index * 3] & 0xFF) << 4) ^ ((addNodeData[recordOffset + 4 + index * 3] & 0xF0) >> 4);
    }

    public int getAddNodeY(final int index) {
        return ((addNodeData[recordOffset + 4 + index * 3] & 0x0F) << 8) ^ (addNodeData[recordOffset + 5 + index * 3] & 0xFF);
    }

    public void resetAddName() {
        addNameOffset = 0;
        addNameCode = readAddNameCode();
        addNameLength = addNameData[addNameOffset + 2] & 0xFF;
    }

    /**
     * Records are a 2-byte code, a 1-byte text length, then that many bytes of text.
     */
    public boolean nextAddName() {
        if (addNameOffset + addNameLength + 3 < addNameData.length) {
            addNameOffset += addNameLength + 3;
            addNameCode  = readAddNameCode();
            addNameLength = addNameData[addNameOffset + 2] & 0xFF;
            return true;
        }
        return false;
    }

    public int readAddNameCode() {
        return ((addNameData[addNameOffset] & 0xFF) << 8) + (addNameData[addNameOffset + 1] & 0xFF);
    }

    /**
     * Always scans from the first record, unlike seekAddNode. On a miss, the cursor is left on the
     * last record.
     */
    public boolean seekAddName(final int code) {
        resetAddName();
        while (addNameCode != code) {
            if (!nextAddName()) return false;
        }
        return true;
    }

    public String readAddName() {
        // The bytes are turned into a String with the platform default charset before
        // latinToCyrillic converts them, and texts[45] is appended.
        String s = new String(addNameData, addNameOffset + 3, addNameLength);
        return JMNApp.latinToCyrillic(s) + app.strings.texts[45];
    }

    /**
     * Each street record is one header byte followed by the name bytes; streetIndex counts records
     * from 0.
     */
    public void resetStreet() {
        streetIndex = 0;
        streetOffset = 0;
        streetNameLength = streetData[streetOffset] & 0x1F;
    }

    public boolean nextStreet() {
        if (streetOffset + streetNameLength + 1 < streetBufferSize) {
            streetOffset += streetNameLength + 1;
            streetIndex++;
            streetNameLength = streetData[streetOffset] & 0x1F;
            return true;
        }
        return false;
    }

    /**
     * Linear scan from the first street; seeking index 0 stops at the first street at once, and an
     * index past the last street returns false.
     */
    public boolean seekStreet(final int index) {
        resetStreet();
        while (streetIndex < index) {
            if (!nextStreet()) return false;
        }
        return true;
    }

    // The header byte holds the name length in the low 5 bits and the suffix index in the high 3 bits
    public String readStreetName() {
        String s = new String(streetData, streetOffset + 1, streetNameLength);
        // Example: header 0x65 gives length 0x65 & 0x1F = 5 and suffix index (0x65 >> 5) & 7 = 3.
        return JMNApp.latinToCyrillic(s) + suffixes[(streetData[streetOffset] >> 5) & 0x07];
    }

    public void buildLetterIndex() {
        resetStreet();

        for (letterPos = 0; letterPos < 32; letterPos++) {
            letterIndex[letterPos] = -1;
        }

        letterPos = 0;
        do {
            // A first name byte from 0xC0 to 0xDF maps to slot byte & 0x3F, and one from 0xE0 to
            // 0xFF maps to byte & 0x1F, so 0xC1 and 0xE1 share slot 1. Only the first street for a
            // slot is kept.
            if ((streetData[streetOffset + 1] & 0xFF) >= 0xC0 && (streetData[streetOffset + 1] & 0xFF) < 0xE0) {
                if (letterIndex[(streetData[streetOffset + 1] & 0x3F)] == -1) {
                    letterIndex[(streetData[streetOffset + 1] & 0x3F)] = (short)letterPos;
                }
            }

            if ((streetData[streetOffset + 1] & 0xFF) >= 0xE0 && (streetData[streetOffset + 1] & 0xFF) < 0x100) {
                if (letterIndex[(streetData[streetOffset + 1] & 0x1F)] == -1) {
                    letterIndex[(streetData[streetOffset + 1] & 0x1F)] = (short)letterPos;
                }
            }
            // letterPos counts in step with streetIndex, so stored positions can be passed to
            // seekStreet.
            letterPos++;
        } while (nextStreet());

        // Letters without streets point to the next letter that has one
        for (int j = 31; j > 0; j--) {
            if (letterIndex[j - 1] == -1) {
                letterIndex[j - 1] = letterIndex[j];
            }
        }
    }

    public int getLetterIndex(char letter) {
        // Uppercase and lowercase Cyrillic letters both map to slots 0 to 31; any other character
        // returns 0, the first street.
        if (letter >= '\u0410' && letter < '\u0430') {
            return letterIndex[letter - '\u0410'];
        }
        if (letter >= '\u0430' && letter < '\u0450') {
            return letterIndex[letter - '\u0430'];
        }
        return 0;
    }

    public void resetRiver() {
        riverIndex = 0;
        riverOffset = 0;
        // The 2-byte header's low 15 bits give the point count; times 3 gives the payload size in
        // bytes, and the top bit is masked off.
        riverLength = (short)((((riverData[riverOffset] & 0x7f) << 8) ^ (riverData[riverOffset + 1] & 0xFF)) * 3);
    }

    public boolean nextRiver() {
        if (riverOffset + riverLength + 2 < riverData.length) {
            riverOffset += riverLength + 2;
            riverIndex++;
            riverLength = (short)((((riverData[riverOffset] & 0x7f) << 8) ^ (riverData[riverOffset + 1] & 0xFF)) * 3);
            return true;
        }
        return false;
    }

    public int getRiverX(final int index) {
        // The 2 skips the header; each point is two 12-bit coordinates packed into 3 bytes, as in
        // node records.
        return ((riverData[riverOffset + 2 + index * 3] & 0xFF) << 4) ^ ((riverData[riverOffset + 3 + index * 3] & 0xF0) >> 4);
    }

    public int getRiverY(final int index) {
        return ((riverData[riverOffset + 3 + index * 3] & 0x0F) << 8) ^ (riverData[riverOffset + 4 + index * 3] & 0xFF);
    }
}
