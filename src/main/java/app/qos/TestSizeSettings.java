/*
 * Works out byte counts from a test type's kilobyte sizes.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.TestType;
import com.tutelatechnologies.sdk.framework.Defaults;

/** The bytes one QoS test of a type moves each way; no type means the default one. */
public class TestSizeSettings {
    public final long downloadChunk;
    public final long uploadChunk;

    public TestSizeSettings(TestType testType) {
        TestType type = testType != null ? testType : Defaults.testType;
        // Kilobytes times 1000, worked in long arithmetic: a downloadKb of 500 gives 500000 bytes.
        downloadChunk = type.downloadKb * 1000L;
        uploadChunk = type.uploadKb * 1000L;
    }
}
