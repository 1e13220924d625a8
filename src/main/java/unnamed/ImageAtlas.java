/*
 * Parses an index of named binary entries from a resource and later extracts one entry's bytes by
 * skipping to its position. The constructor reads a page size and the entry records into index,
 * mapping each name to {length, offset, format, page}. readEntry opens the same resource or a
 * numbered page resource, skips to the offset, and may wrap the bytes with a prefix and suffix
 * from FORMAT_MARKERS. Unpaged data follows the index, so readEntry adds bytesRead to find it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ImageAtlas
{
    private final String basePath;
    
    private int pageSize;
    private int[] lengths;
    private String[] names;
    private int[] offsets;
    
    /**
     * The byte size of the header and all records, counted as they are parsed.
     */
    private int bytesRead;
    
    public Hashtable index;
    
    /**
     * Format n uses row 2n as its prefix and row 2n+1 as its suffix; format 3 is returned
     * unwrapped.
     */
    public static final byte[][] FORMAT_MARKERS = new byte[][] {
        { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0 },
        { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 },
        { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0 },
        { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126, 0 },
        { -1, -40, -1, -32, 0, 16, 74, 70, 73, 70, 0, 1 },
        { -1, -39 }, new byte[0], new byte[0]
    };
    
    public ImageAtlas(String path) {
        this(path, null);
    }
    
    public ImageAtlas(String path, InputStream in) {
        this.pageSize = 0;
        this.lengths = new int[0];
        this.names = new String[0];
        this.offsets = new int[0];
        this.index = new Hashtable();
        this.bytesRead = 0;
        this.basePath = path;
        
        DataInputStream input = null;
        InputStream stream = in;
        try {
            try {
                if (stream == null) {
                    stream = this.getClass().getResourceAsStream(path);
                }
                input = new DataInputStream(stream);
                pageSize = input.readInt();
                bytesRead += 4;
                
                final int entryCount = input.readInt();
                bytesRead += 4;
                
                lengths = new int[entryCount];
                names = new String[entryCount];
                offsets = new int[entryCount];
                
                int currentOffset = 0;
                int pageIndex = -1;
                int pageOffset = 0;
                // With pageSize above 0, entries are packed into pages in file order and offsets
                // restart at 0 on each page; otherwise page stays -1 and offsets run on through
                // the one resource. Example with pageSize 100 and lengths 60, 30 and 50: page 0
                // holds offsets 0 and 60, then the running total of 140 exceeds 100, so the third
                // entry goes to page 1 at offset 0.
                if (pageSize > 0) pageIndex = 0;
                for (int i = 0; i < entryCount; i++) {
                    lengths[i] = input.readInt();
                    bytesRead += 4;
                    
                    names[i] = input.readUTF();
                    // readUTF read the name as writeUTF writes it, with its two-byte length prefix.
                    final ByteArrayOutputStream utf = new ByteArrayOutputStream();
                    new DataOutputStream(utf).writeUTF(names[i]);
                    bytesRead += utf.size();
                    
                    // Stored in offsets, but readEntry uses it as the format number.
                    offsets[i] = input.readInt();
                    bytesRead += 4;
                    
                    if (pageSize > 0) {
                        pageOffset += lengths[i];
                        if (pageOffset > pageSize) {
                            pageOffset = lengths[i];
                            pageIndex++;
                            currentOffset = 0;
                        }
                    }
                    index.put(names[i], new int[] { lengths[i], currentOffset, offsets[i], pageIndex });
                    currentOffset += lengths[i];
                }
            }
            catch (Exception ex) {
                // A failure is printed and leaves index holding the entries read so far.
                ex.printStackTrace();
            }
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException io) {}
            }
            // A stream supplied by the caller is closed too.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException io) {}
            }
        }
    }
    
    /**
     * Returns null instead of throwing when the name is absent or reading fails.
     */
    public final byte[] getResource(String name) {
        try {
            return readEntry(name, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public final byte[] readEntry(String name, InputStream in) throws IOException {
        Object value;
        if ((value = index.get(name)) == null) throw new IOException(name);
        
        byte[] data = null;
        final int[] entry = (int[])value;
        final int length = entry[0];
        final int offset = entry[1];
        final int type = entry[2];
        final int page = entry[3];
        InputStream stream = in;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            try {
                if (stream == null) {
                    // Paged entries come from basePath followed by the page number.
                    stream = this.getClass().getResourceAsStream(basePath + (page >= 0 ? page + "" : ""));
                }
                final int dataStart = (page < 0) ? bytesRead + offset : offset;
                final DataInputStream input = new DataInputStream(stream);
                int bytesRead = 0;
                final byte[] tempBuffer = new byte[10000];
                // Skips by whole 10000-byte blocks and then the remainder: dataStart 25300 reads
                // two blocks up to 20000, then 5300 bytes.
                while (bytesRead <= dataStart - 10000) {
                    input.readFully(tempBuffer);
                    bytesRead += 10000;
                }
                input.readFully(new byte[dataStart - (dataStart / 10000) * 10000]);
                final byte[] rawData = new byte[length];
                input.readFully(rawData);
                if (type != 3) {
                    buffer.write(FORMAT_MARKERS[type * 2]);
                    buffer.write(rawData);
                    buffer.write(FORMAT_MARKERS[type * 2 + 1]);
                    data = buffer.toByteArray();
                }
                else {
                    data = rawData;
                }
            }
            catch (Exception ex) {
                // Failures are printed, and null is returned.
                ex.printStackTrace();
            }
        }
        finally {
            try {
                buffer.close();
            }
            catch (IOException io) {}
            if (stream != null) {
                try {
                    // The stream is closed even when the caller passed it in.
                    stream.close();
                }
                catch (IOException io) {}
            }
        }
        return data;
    }
}
