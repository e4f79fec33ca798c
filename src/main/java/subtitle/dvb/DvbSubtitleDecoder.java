/*
 * Decodes DVB subtitle packets. The constructor reads page ids from the first initialization blob,
 * and each decode runs the shared parser, resetting it first when asked.
 */
package subtitle.dvb;

import subtitle.SubtitleDecoder;
import subtitle.SubtitleOutput;

import util.ByteStreamReader;

import java.util.List;

public final class DvbSubtitleDecoder extends SubtitleDecoder {

    private final DvbSubtitleParser parser;

    public DvbSubtitleDecoder(List<byte[]> initializationData) {
        super("DvbDecoder");
        // Only the first blob is read, and an empty list makes get(0) throw. The subtitle page id
        // is read first, then the ancillary page id.
        ByteStreamReader reader = new ByteStreamReader(initializationData.get(0));

        final int subtitlePageId = reader.readUnsignedShort();
        final int ancillaryPageId = reader.readUnsignedShort();
        parser = new DvbSubtitleParser(subtitlePageId, ancillaryPageId);
    }

    @Override
    protected SubtitleOutput decode(byte[] bytes, int length, boolean reset) {
        if (reset) {
            parser.reset();
        }
        return new DvbSubtitleOutput(parser.decode(bytes, length));
    }

}
