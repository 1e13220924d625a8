/*
 * Checks that ImageAtlas finds each entry of a hand-built archive by name and returns its bytes
 * whole. The archive is an int 0, the entry count 2, then for each entry the text's length, its
 * name in modified UTF-8 and an int 3, and last both texts back to back; readEntry gets the
 * archive again through a stream that yields one byte per read.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class AtlasTest {
    /** A stream that hands over one byte a read, as archive streams may. */
    static InputStream trickle(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(1, len));
            }
        };
    }

    @Test
    public void unpagedEntriesAreReadWholeAfterANonAsciiName() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(2);
        String[] names = { "Tor\u00e9 \uD83C\uDFC6", "b" };
        String[] texts = { "first", "second" };
        for (int i = 0; i < 2; i++) {
            out.writeInt(texts[i].length());
            out.writeUTF(names[i]);
            out.writeInt(3);
        }
        out.writeBytes(texts[0] + texts[1]);
        ImageAtlas atlas = new ImageAtlas("/none", new ByteArrayInputStream(bytes.toByteArray()));
        for (int i = 0; i < 2; i++) {
            assertEquals(texts[i], new String(atlas.readEntry(names[i], trickle(bytes.toByteArray()))));
        }
    }
}
