package unnamed;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;

/**
 * Shared predicate that keeps only two ID3 frame types while decoding.
 */
public final class Id3FrameFilter implements Id3Decoder.FramePredicate {
    public static final Id3FrameFilter INSTANCE = new Id3FrameFilter();

    @Override
    public final boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        ExtractorsFactory factory = Mp3Extractor.FACTORY;
        if (i2 == 67 && i3 == 79 && i4 == 77 && (i5 == 77 || i == 2)) {
            return true;
        }
        if (i2 == 77 && i3 == 76 && i4 == 76 && (i5 == 84 || i == 2)) {
            return true;
        }
        return false;
    }
}
