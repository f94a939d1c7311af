package app.qos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    public static final int DEFAULT_BUFFER_SIZE;

    // Reads up to limit bytes (all bytes when limit is -1)
    public static byte[] readBytes(final InputStream inputStream, final int limit) throws IOException {
        // A limit of 0 returns an empty array without touching the stream.
        if (limit == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
        int count = 0;
        // Any negative limit other than -1 stops before the first byte is read, giving an empty
        // array.
        while (limit == -1 || count < limit) {
            int read = inputStream.read();
            if (read == -1) {
                break;
            }
            byteArrayOutputStream.write((byte) read);
            count++;
        }
        return byteArrayOutputStream.toByteArray();
    }

    static {
        DEFAULT_BUFFER_SIZE = SizeConstants.KB;
    }
}
