// Stand-in for a renamed HTTP client library copy (d8): the response cache, a directory and its
// size limit in bytes.
package d8;

import java.io.File;

public final class c_2 {
    public final File directory;
    public final long maxSize;

    public c_2(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }
}
