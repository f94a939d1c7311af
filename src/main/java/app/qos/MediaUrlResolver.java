package app.qos;

import android.content.Context;

import java.util.Locale;

import com.tutelatechnologies.sdk.framework.LogLevel;

public class MediaUrlResolver extends MediaUrlResolver2 {

    public final String formatId;
    public final int kind;
    public final int mode;

    public MediaUrlResolver(TestTask task, int mode) {
        super(task.url, task);
        this.mode = mode;
        switch (mode) {
            case 1:
                // Every mode takes formatId and kind from the task unchanged; only mode alters
                // later behaviour.
                this.formatId = task.formatId;
                this.kind = task.kind;
                break;
            case 2:
                this.kind = task.kind;
                this.formatId = task.formatId;
                break;
            default:
                this.formatId = task.formatId;
                this.kind = task.kind;
        }
    }

    @Override
    public String applyDecoderValues(String str) {
        switch (this.mode) {
            case 0:
                // Pairs are applied in list order to the running result, so a later pair can match
                // text produced by an earlier one. Each entry needs at least two elements.
                if (this.decoderValues.size() > 0) {
                    for (String[] next : this.decoderValues) {
                        str = str.replace(next[0], next[1]);
                    }
                }
                return str;
            case 1:
                if (this.decoderValues.size() > 0) {
                    for (String[] next2 : this.decoderValues) {
                        str = str.replace(next2[0], next2[1]);
                    }
                    return str;
                }
                // The fixed unescapes apply only when no decoder values are set; configured pairs
                // replace them entirely.
                return str.replace("&amp;", "&").replace("\\x3C", "<").replace("\\u0026", "&");
            default:
                return super.applyDecoderValues(str);
        }
    }

    public String resolve(Context context, String str, String str2) {
        String str3;
        String str4 = null;
        switch (this.mode) {
            case 0:
                String fetchPayload = fetchPayload();
                // Local extraction is tried only when videoTestPattern is set; otherwise the page
                // goes straight to the remote resolver.
                if (!(this.pattern == null || (str4 = extractGroup(fetchPayload, this.pattern)) == null)) {
                    str3 = decodeUrl(str4);
                    if (str3 != null) {
                        str4 = applyDecoderValues(str3);
                        if (isValidUrl(str4)) {
                            return str4;
                        }
                    }
                }
                // Any failed step (no match, undecodable or invalid URL) falls back to remote
                // resolution with the raw payload.
                return resolveRemotely(context, str, String.valueOf(this.kind), this.formatId, fetchPayload, str2);
            case 1:
                String fetchPayload2 = fetchPayload();
                String extractGroup = extractGroup(fetchPayload2, buildPattern());
                if (extractGroup != null) {
                    extractGroup = decodeUrl(extractGroup);
                    if (extractGroup != null) {
                        str3 = applyDecoderValues(extractGroup);
                        if (isValidUrl(str3)) {
                            return str3;
                        }
                    }
                }
                // This mode always sends kind "2" to the remote resolver, whatever this.kind
                // holds.
                return resolveRemotely(context, str, String.valueOf(2), this.formatId, fetchPayload2, str2);
            default:
                String fetchPayload3 = fetchPayload();
                // A null payload skips local parsing but still reaches the remote resolver.
                if (fetchPayload3 != null) {
                    try {
                        String buildPattern = buildPattern();
                        String extractGroup2 = extractGroup(fetchPayload3, buildPattern);
                        if (extractGroup2 == null) {
                            // If the raw payload has no match, the whole payload is decoded and
                            // matched again.
                            extractGroup2 = extractGroup(decodeUrl(fetchPayload3), buildPattern);
                        }
                        if (extractGroup2 != null) {
                            try {
                                String decodeUrl = decodeUrl(extractGroup2);
                                if (decodeUrl != null) {
                                    str4 = applyDecoderValues(decodeUrl);
                                    if (isValidUrl(str4)) {
                                        return str4;
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.log(LogLevel.WARNING.priority, "TUYoutubeURLResolver", "Ex during network call.", e);
                            }
                        }
                    } catch (Exception e2) {
                        // Parsing errors are logged and fall through to remote resolution instead
                        // of propagating.
                        AppLogger.log(LogLevel.ERROR.priority, "TUYoutubeURLResolver", "Error parsing Youtube link.", e2);
                    }
                }
                return resolveRemotely(context, str, String.valueOf(this.kind), this.formatId, fetchPayload3, str2);
        }
    }

    public String buildPattern() {
        String format;
        switch (this.mode) {
            case 1:
                // A configured videoTestPattern overrides every built pattern.
                if (this.pattern != null) {
                    return this.pattern;
                }
                // formatId must be non-null here. "0" selects sd_src, "1" selects hd_src, and
                // anything else selects the og:video meta tag. Kind 2 requires an https .mp4 URL
                // followed by a comma.
                if (this.formatId.equals("0")) {
                    format = String.format(Locale.ENGLISH, "%s%s", new Object[]{"sd_src", this.kind == 2 ? ":\"(https:\\/\\/.*?.mp4.*?)\"," : ":\"(https:.*?)\""});
                } else if (this.formatId.equals("1")) {
                    format = String.format(Locale.ENGLISH, "%s%s", new Object[]{"hd_src", this.kind == 2 ? ":\"(https:\\/\\/.*?.mp4.*?)\"," : ":\"(https:.*?)\""});
                } else {
                    format = "<meta\\sproperty=\"og:video\"\\scontent=\"(https:\\/\\/.*?.mp4.*?)\"\\s/>";
                }
                return format;
            default:
                if (this.pattern != null) {
                    return this.pattern;
                }
                if (this.kind == 1) {
                    // The format id is inserted literally; for example, "18" gives
                    // "itag":18,"url":"([^"]+)". Kinds other than 1 and 5 fall through to the HLS
                    // manifest pattern.
                    return String.format(Locale.ENGLISH, "\"itag\":%s,\"url\":\"([^\"]+)\"", new Object[]{this.formatId});
                } else if (this.kind == 5) {
                    return "dashManifestUrl.*?(https:\\/\\/.*?)\"";
                } else {
                    return "hlsManifestUrl.*?(https:\\/\\/.*?)\"";
                }
        }
    }
}
