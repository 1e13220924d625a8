package unnamed;

/**
 * A message for the engine. Its data holds fields one after another, joined by a zero byte, so
 * a message of one field is that field's bytes alone.
 */
public final class Message {
    public static final byte SEPARATOR = 0;

    public int type;
    public String name;
    /** The actors that get the message, or null for the engine itself. */
    public Object[] names;
    private byte[] data;
    private int position;

    public Message(int type, String name, byte[] data, Object[] names) {
        this.type = type;
        this.name = name;
        this.data = data;
        this.names = names;
    }

    public static final Message create(String name, byte[][] fields) {
        return new Message(2, name, pack(fields), null);
    }

    public static final byte[] pack(byte[][] fields) {
        int length = fields.length - 1;
        for (int i = 0; i < fields.length; i++) length += fields[i].length;
        byte[] packed = new byte[Math.max(0, length)];
        int at = 0;
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) packed[at++] = SEPARATOR;
            System.arraycopy(fields[i], 0, packed, at, fields[i].length);
            at += fields[i].length;
        }
        return packed;
    }

    public static final byte[] toBytes(boolean value) {
        return (value ? "1" : "0").getBytes();
    }

    /**
     * The next read starts again at the first field.
     */
    public final void skipHeader() {
        position = 0;
    }

    /**
     * Throws when no field is left or there is no data.
     */
    public final String readString() {
        if (position > data.length) throw new IllegalStateException("no field left");
        int end = position;
        while (end < data.length && data[end] != SEPARATOR) end++;
        String field = new String(data, position, end - position);
        position = end + 1;
        return field;
    }

    public final int readInt() {
        return Integer.parseInt(readString());
    }

    public final boolean readBoolean() {
        return readInt() != 0;
    }

    public final int readCount() {
        return readInt();
    }
}
