/*
 * Resolves a playable media URL from a fetched page payload, and the mode set at construction
 * chooses the strategy. resolve extracts a URL with a regex, decodes it and passes it through
 * applyDecoderValues. It returns the result if isValidUrl accepts it; otherwise it hands the
 * payload to resolveRemotely. buildPattern supplies the regex for modes other than 0.
 */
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
        // All three branches copy the same two fields from the task; mode changes behaviour only
        // in the methods below.
        switch (mode) {
            case 1:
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
    public String applyDecoderValues(String data) {
        switch (this.mode) {
            case 0:
                // Pairs apply in list order, each on the previous result, so a pair a to b
                // followed by b to c turns "a" into "c".
                if (this.decoderValues.size() > 0) {
                    for (String[] pair : this.decoderValues) {
                        data = data.replace(pair[0], pair[1]);
                    }
                }
                return data;
            case 1:
                if (this.decoderValues.size() > 0) {
                    for (String[] pair : this.decoderValues) {
                        data = data.replace(pair[0], pair[1]);
                    }
                    return data;
                }
                return data.replace("&amp;", "&").replace("\\x3C", "<").replace("\\u0026", "&");
            default:
                return super.applyDecoderValues(data);
        }
    }

    public String resolve(Context context, String serviceBase, String deployment) {
        String decoded;
        String url = null;
        switch (this.mode) {
            case 0: {
                String payload = fetchPayload();
                // Mode 0 uses only the inherited pattern, never buildPattern; a null pattern or no
                // match goes straight to the remote fallback.
                if (!(this.pattern == null || (url = extractGroup(payload, this.pattern)) == null)) {
                    decoded = decodeUrl(url);
                    if (decoded != null) {
                        url = applyDecoderValues(decoded);
                        if (isValidUrl(url)) {
                            return url;
                        }
                    }
                }
                return resolveRemotely(context, serviceBase, String.valueOf(this.kind), this.formatId, payload, deployment);
            }
            case 1: {
                String payload = fetchPayload();
                String extracted = extractGroup(payload, buildPattern());
                if (extracted != null) {
                    extracted = decodeUrl(extracted);
                    if (extracted != null) {
                        decoded = applyDecoderValues(extracted);
                        if (isValidUrl(decoded)) {
                            return decoded;
                        }
                    }
                }
                // Mode 1 always sends kind "2" to the remote fallback, not this.kind.
                return resolveRemotely(context, serviceBase, String.valueOf(2), this.formatId, payload, deployment);
            }
            default: {
                String payload = fetchPayload();
                // A null payload skips local parsing, and the remote call still receives it as
                // null.
                if (payload != null) {
                    try {
                        String regex = buildPattern();
                        String extracted = extractGroup(payload, regex);
                        if (extracted == null) {
                            // Retries the same regex on the decoded whole payload when the raw
                            // payload has no match.
                            extracted = extractGroup(decodeUrl(payload), regex);
                        }
                        if (extracted != null) {
                            try {
                                decoded = decodeUrl(extracted);
                                if (decoded != null) {
                                    url = applyDecoderValues(decoded);
                                    if (isValidUrl(url)) {
                                        return url;
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.log(LogLevel.WARNING.priority, "TUYoutubeURLResolver", "Ex during network call.", e);
                            }
                        }
                    } catch (Exception e2) {
                        AppLogger.log(LogLevel.ERROR.priority, "TUYoutubeURLResolver", "Error parsing Youtube link.", e2);
                    }
                }
                return resolveRemotely(context, serviceBase, String.valueOf(this.kind), this.formatId, payload, deployment);
            }
        }
    }

    public String buildPattern() {
        String format;
        // In both branches a non-null inherited pattern wins over the built one.
        switch (this.mode) {
            case 1:
                if (this.pattern != null) {
                    return this.pattern;
                }
                // Mode 1 maps formatId 0 and 1 to the sd_src and hd_src keys. Kind 2 narrows the
                // match to an escaped https URL containing mp4 and followed by a comma, so
                // formatId 1 with kind 2 gives hd_src:"(https:\/\/.*?.mp4.*?)",. Any other
                // formatId matches the og:video meta tag.
                if (this.formatId.equals("0")) {
                    format = String.format(Locale.ENGLISH, "%s%s", "sd_src", this.kind == 2 ? ":\"(https:\\/\\/.*?.mp4.*?)\"," : ":\"(https:.*?)\"");
                } else if (this.formatId.equals("1")) {
                    format = String.format(Locale.ENGLISH, "%s%s", "hd_src", this.kind == 2 ? ":\"(https:\\/\\/.*?.mp4.*?)\"," : ":\"(https:.*?)\"");
                } else {
                    format = "<meta\\sproperty=\"og:video\"\\scontent=\"(https:\\/\\/.*?.mp4.*?)\"\\s/>";
                }
                return format;
            default:
                if (this.pattern != null) {
                    return this.pattern;
                }
                if (this.kind == 1) {
                    // Kind 1 uses formatId as the itag number, so formatId "18" gives
                    // "itag":18,"url":"([^"]+)" and captures the quoted URL; kind 5 picks the DASH
                    // manifest URL and every other kind the HLS one.
                    return String.format(Locale.ENGLISH, "\"itag\":%s,\"url\":\"([^\"]+)\"", this.formatId);
                } else if (this.kind == 5) {
                    return "dashManifestUrl.*?(https:\\/\\/.*?)\"";
                } else {
                    return "hlsManifestUrl.*?(https:\\/\\/.*?)\"";
                }
        }
    }
}
