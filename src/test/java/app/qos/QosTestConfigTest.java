/*
 * Tests how QoS test configurations and tasks are built and read. It covers parsing the qtServers
 * list from metadata, choosing a server by the device's rounded location, bounding the interval
 * values and classifying task types. Two static factories, config and task, fill the long
 * positional constructors with fixed values, so each test varies only the arguments that matter;
 * QuotaTest reuses config. Server selection reads its location from static fields on
 * GoogleLocationService, which the tests set before each call.
 */
package app.qos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.koin.core.context.DefaultContextExtKt.stopKoin;

import android.app.Application;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.TestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QosTestConfigTest {
    @After
    public void tearDown() {
        stopKoin();
    }


    /**
     * Only the type, quota limit, label, metadata and the two intervals vary. The fixed strings
     * "session", "LTE" and "model" are what server selection returns when it finds no usable
     * server.
     */
    static TestConfig config(TestType type, long quotaLimit, String label, JSONObject metadata,
                             int serverResponseInterval, int throughputInterval) {
        return new TestConfig(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), type, 1, 1, 0L, quotaLimit, label, metadata, "session", "LTE",
                "carrier", "model", serverResponseInterval, throughputInterval, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Only the type code and URL vary; every list is empty.
     */
    static TestTask task(int type, String url) {
        return new TestTask(type, url, 0, 0L, 0, "name", new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "", "", 0, new ArrayList<>(), 0,
                "label", new HashMap<>());
    }

    @Test
    public void parsesServersUntilAMalformedEntry() throws Exception {
        // Four entries: a full server, an empty object, a plain string and another empty object.
        JSONArray array = new JSONArray("[{\"server\":\"a\",\"downloadThroughput\":\"d\","
                + "\"uploadThroughput\":\"u\",\"latitude\":1.5,\"longitude\":2.5},{},\"not an object\",{}]");
        List<QtServerParser.QtServer> servers = QtServerParser.parseServers(array);
        // Parsing stops at the string, so the trailing empty object is never read: two servers,
        // not three.
        assertEquals(2, servers.size());
        // toString writes the throughput values unquoted and longitude before latitude.
        assertEquals("{\"server\": \"a\",\"downloadThroughput\": d,\"uploadThroughput\": u,"
                + "\"longitude\": 2.5,\"latitude\": 1.5}", servers.get(0).toString());
        // An object without coordinates gets latitude -32768, the same value the selection test
        // sets for having no location.
        assertEquals(-32768, servers.get(1).latitude, 0);
        // A null array yields an empty list, not an exception.
        assertEquals(0, QtServerParser.parseServers(null).size());
    }

    @Test
    public void selectsTheNearestServerWithPerSlotFallbacks() throws Exception {
        GoogleLocationService.roundedLatitude = 0.0;
        GoogleLocationService.roundedLongitude = 0.0;
        JSONObject metadata = new JSONObject("{\"qtServers\":["
                + "{\"server\":\"far\",\"downloadThroughput\":\"farDown\",\"uploadThroughput\":\"farUp\","
                + "\"latitude\":10,\"longitude\":10},"
                + "{\"server\":\"unplaced\",\"downloadThroughput\":\"x\",\"uploadThroughput\":\"x\"},"
                + "{\"server\":\"near\",\"downloadThroughput\":\"nearDown\",\"latitude\":1,\"longitude\":1}]}");
        // "near" at (1,1) is closer to (0,0) than "far" at (10,10), so it supplies the download
        // and server slots. It has no upload throughput, so that slot keeps the config's "LTE";
        // the unplaced server is not chosen.
        TestConfig conf = config(null, 0, "t", metadata, 1, 20);
        assertArrayEquals(new String[]{"nearDown", "LTE", "near"}, QoSConfiguration.selectServers(conf));

        // A qtServers value that is not an array leaves every slot at the config's values.
        TestConfig malformed = config(null, 0, "t", new JSONObject("{\"qtServers\":\"none\"}"), 1, 20);
        assertArrayEquals(new String[]{"session", "LTE", "model"}, QoSConfiguration.selectServers(malformed));
        // Without a location no server is chosen.
        GoogleLocationService.roundedLatitude = -32768;
        GoogleLocationService.roundedLongitude = -32768;
        assertArrayEquals(new String[]{"session", "LTE", "model"}, QoSConfiguration.selectServers(conf));
    }

    @Test
    public void storesTheFileSizeLimits() {
        Application app = RuntimeEnvironment.getApplication();
        // The setters take no context, so ConfigHolder.context must be set before they can reach
        // PrefsStore2.
        ConfigHolder.context = app;
        SdkConfig.setSoftFileSizeLimit(1000L);
        SdkConfig.setHardFileSizeLimit(2000L);
        // Each limit is stored as a long under a key that is the literal text shown, parentheses
        // included.
        assertEquals(1000L, PrefsStore2.getLongPref(app, "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()"));
        assertEquals(2000L, PrefsStore2.getLongPref(app, "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()"));
    }

    @Test
    public void configCapsItsIntervalsAndKnowsContinuousTests() {
        TestConfig inRange = config(TestType.CONTINUOUS_TEST_100_50, 0, "t", null, 500, 255);
        // 500 and 255 are the largest values kept as given.
        assertEquals(500, inRange.serverResponseInterval);
        assertEquals(255, inRange.throughputInterval);
        assertTrue(inRange.isContinuousTest());
        TestConfig tooLarge = config(null, 0, "t", null, 501, 256);
        // One past each bound, 501 and 256, is replaced by 1 and 20, not clamped to the bound.
        assertEquals(1, tooLarge.serverResponseInterval);
        assertEquals(20, tooLarge.throughputInterval);
        // A null type is not continuous.
        assertFalse(tooLarge.isContinuousTest());
    }

    @Test
    public void taskTypesClassifyTransfers() {
        // Type 4 counts as HLS for the https URL but not for the same path over http.
        assertTrue(task(4, "https://host/a.m3u8").isHls());
        assertFalse(task(4, "http://host/a.m3u8").isHls());
        // Type 8 is a transfer but not a download. Type 7 is a download and also an upload type,
        // while type 3 is not a transfer and type 4 is not an upload type.
        assertTrue(task(8, "x").isTransfer());
        assertFalse(task(8, "x").isDownload());
        assertTrue(task(7, "x").isDownload());
        assertTrue(TestTask.isUploadType(7));
        assertFalse(task(3, "x").isTransfer());
        assertFalse(TestTask.isUploadType(4));
    }
}
