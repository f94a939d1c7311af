/*
 * Serves HTML pages from a local HTTPS VideoServer and checks that MediaUrlResolver finds the
 * media URL in each page form itself. When it cannot, the test checks that it posts the page to
 * the server's remote resolver. Each page is wrapped in FILLER and tied to a TestTask built for
 * its URL. The default SSL socket factory is swapped for the server's own in each test and put
 * back afterwards, because it is global to the JVM.
 */
package app.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.koin.core.context.DefaultContextExtKt.stopKoin;

import android.app.Application;

import com.tutelatechnologies.sdk.framework.ResolverError;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class MediaUrlResolverTest {
    // readPayload drops pages shorter than 100 characters.
    private static final String FILLER = "<html><head><title>video page</title></head><body>" + "x".repeat(60);

    private final Application app = RuntimeEnvironment.getApplication();
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private VideoServer server;

    @Before
    public void setUp() throws Exception {
        server = new VideoServer();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext.getSocketFactory());
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.close();
        stopKoin();
    }

    private TestTask page(String path, String body, String formatId, int kind) {
        server.pages.put(path, FILLER + body + "</body></html>");
        TestTask task = QosTestConfigTest.task(4, server.url(path));
        // Each test sets formatId and kind to match the page form it serves.
        task.formatId = formatId;
        task.kind = kind;
        return task;
    }

    private String resolve(TestTask task, int mode) {
        return new MediaUrlResolver(task, mode).resolve(app, server.url("/resolver/"), "deployment");
    }

    @Test
    public void resolvesEachPageFormLocally() {
        String media = "https://127.0.0.1/media/v.mp4";
        assertEquals(media + "?a=1&b=2",
                resolve(page("/itag", "\"itag\":18,\"url\":\"" + media + "?a=1\\u0026b=2\"", "18", 1), 2));
        assertEquals("https://127.0.0.1/m.m3u8",
                resolve(page("/hls", "\"hlsManifestUrl\":\"https://127.0.0.1/m.m3u8\"", "", 3), 2));
        assertEquals("https://127.0.0.1/m.mpd",
                resolve(page("/dash", "\"dashManifestUrl\":\"https://127.0.0.1/m.mpd\"", "", 5), 2));
        assertEquals(media, resolve(page("/sd", "sd_src:\"" + media + "\",hd_src:null", "0", 2), 1));
        assertEquals(media, resolve(page("/hd", "hd_src:\"" + media + "\"", "1", 0), 1));
        assertEquals(media, resolve(page("/og",
                "<meta property=\"og:video\" content=\"" + media + "\" />", "2", 0), 1));
        // No upload reached the server, so every form was resolved locally without the remote
        // resolver.
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void appliesDecoderPairsInOrderAndUnescapesWithoutThem() {
        TestTask task = page("/pairs", "src=[https://127.0.0.1/A.mp4]", "", 0);
        // The pattern captures the text between the brackets.
        task.pattern = "src=\\[(.*?)\\]";
        task.pairs.add(new String[]{"A", "B"});
        task.pairs.add(new String[]{"B.mp4", "C.mp4"});
        // Pairs apply in the order added: A to B gives .../B.mp4, which the second pair turns into
        // .../C.mp4. In the reverse order the result would stay .../B.mp4.
        assertEquals("https://127.0.0.1/C.mp4", resolve(task, 0));
        // Without pairs, the hex escape, the HTML entity and the unicode escape are all decoded.
        assertEquals("a<b&c&d", new MediaUrlResolver(page("/x", "", "", 0), 1)
                .applyDecoderValues("a\\x3Cb&amp;c\\u0026d"));
    }

    @Test
    public void fallsBackToTheRemoteResolverWithAMultipartUpload() {
        TestTask task = page("/remote", "player({\"stream\":\"https://127.0.0.1/remote/v.mp4\"})", "22", 1);
        task.pairs.add(new String[]{"a", "b"});
        // The page holds no form the resolver knows, so it uploads the page and uses the URL the
        // server's resolver returns.
        assertEquals("https://127.0.0.1/remote/v.mp4", resolve(task, 2));
        Map<String, String> upload = server.uploads.get(0);
        assertEquals(server.pages.get("/remote"), upload.get("payload"));
        assertEquals("deployment", upload.get("deployment"));
        assertEquals(task.url, upload.get("videoTestLink"));
        // The pairs are sent as nested brackets without quotes.
        assertEquals("[[a,b]]", upload.get("videoURLDecoderValues"));
        // Only the hash's length, 64 characters, is checked.
        assertEquals(64, upload.get("hash").length());

        MediaUrlResolver nothing = new MediaUrlResolver(page("/none", "no media here", "", 0), 0);
        assertNull(nothing.resolve(app, server.url("/resolver/"), "deployment"));
        // A page with no media URL at all yields null and records the reason in lastError.
        assertEquals(ResolverError.UNABLE_TO_EXTRACT_URL, nothing.lastError);
    }

    @Test
    public void fetchesTheDashManifestFromThePage() {
        String mpd = "\\x3C?xml version=\\\"1.0\\\"?>\\n\\x3CMPD type=\\\"static\\\">\\x3C/MPD>";
        TestTask task = page("/manifest", "\"dash_manifest\":\"" + mpd + "\",\"next\":1", "", 0);
        assertEquals("<?xml version=\"1.0\"?><MPD type=\"static\"></MPD>",
                new DashManifestParser(task).fetchManifest(app, server.url("/resolver/"), "deployment"));
    }
}
