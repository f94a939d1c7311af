/*
 * Describes one test: a type code, a target URL, size, timeout and count, plus lists of related
 * URLs, names, tags, codes, coordinates and pairs. It also carries mutable fields for the video
 * URL resolvers. Predicates on the type code classify the task: download, HLS, either of those, or
 * upload. toString and estimateSize derive summary values from the fields.
 */
package app.qos;

import java.util.ArrayList;
import java.util.Map;

public class TestTask {
    
    public final int type;
    public final String url;
    public final int sequence;
    public final int size;
    public final long timeout;
    public final int count;
    public final String name;
    public final ArrayList<String> urls;
    public final ArrayList<String> names;
    public final ArrayList<String> tags;
    public final ArrayList<Integer> codes;
    public final ArrayList<Double[]> coordinates;
    public String remoteIp = null;
    public String localAddress = null;

    public final ArrayList<String[]> pairs;
    public final String label;
    public Map<String, String> extras = null;
    public final int index;
    // What the video test's URL resolvers read: request headers, the local pattern, the format
    // asked for and the kind of page.
    public String userAgent = null;
    public String cookie = null;
    public String pattern = null;
    public String formatId = null;
    public int kind;

    public TestTask(int type, 
             String url, 
             int size, 
             long timeout, 
             int count, 
             String name, 
             ArrayList<String> urls, 
             ArrayList<String> names, 
             ArrayList<String> tags, 
             ArrayList<Integer> codes, 
             ArrayList<Double[]> coordinates, 
             String remoteIp, 
             String localAddress, 
             int sequence, 
             ArrayList<String[]> pairs,
             int index, 
             String label, 
             Map<String, String> extras) {
        this.type = type;
        this.url = url;
        this.sequence = sequence;
        this.size = size;
        this.timeout = timeout;
        this.count = count;
        this.name = name;
        this.urls = urls;
        this.names = names;
        this.tags = tags;
        this.codes = codes;
        this.coordinates = coordinates;
        this.pairs = pairs;
        this.index = index;

        // remoteIp and localAddress must be non-null, because a null throws here. An empty string
        // leaves the field null, so null means not given.
        if (remoteIp.length() > 0) {
            this.remoteIp = remoteIp;
        }
        if (localAddress.length() > 0) {
            this.localAddress = localAddress;
        }

        this.label = label;
        this.extras = extras;
    }


    public int estimateSize() {
        // The long timeout is truncated to int before summing.
        int r = (int) timeout + size + sequence;
        // Example: timeout 5000, size 100, sequence 2, a 50-byte toString and a 20-character url
        // give 5102 + 685550 + 20 = 690672. The int product overflows once toString exceeds about
        // 156,600 bytes.
        r += toString().getBytes().length * 13711;
        return (r + url.length());
    }

    public boolean isHls() {
        // Type 8 always counts. Type 4 counts only for an https URL whose whole text ends in
        // .m3u8, and a null url throws only in that case.
        return type == 8 ||
                (type == 4 && url.matches("https://.+\\.(m3u8)$"));
    }

    public boolean isDownload() {
        // Download types are 4, 5, 6, 7, 9, 11 and 12, so a type 4 task can be both a download and
        // HLS.
        return type == 4 ||
                type == 5 ||
                type == 6 ||
                type == 11 ||
                type == 7 ||
                type == 9||
                type == 12;
    }

    public boolean isTransfer() {
        // True for any download type and additionally for type 8.
        return isDownload() || isHls();
    }

    @Override
    public String toString() {
        // Omits sequence, index, label, addresses, pairs, coordinates and extras. A null list
        // throws here, and so does estimateSize, which calls this method.
        String s = "";
        s += type + ", ";
        s += url + ", ";
        s += size + ", ";
        s += timeout + ", ";
        s += count + ", ";
        s += name + ", ";
        s += urls.toString() + ", ";
        s += names.toString() + ", ";
        s += tags.toString() + ", ";
        s += codes.toString();
        return s;
    }

	/**
	 * Upload types are 7, 8, 9 and 12; 7, 9 and 12 also count as downloads, and 8 counts as HLS.
	 */
	public static boolean isUploadType(int testType) {
		return testType == 7 ||
				testType == 8 ||
				testType == 9 ||
				testType == 12;
	}
}
