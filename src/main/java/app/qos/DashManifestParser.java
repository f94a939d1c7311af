package app.qos;

import android.content.Context;

/**
 * Implements default DASH manifest parser
 */
public final class DashManifestParser extends MediaUrlResolver2 {

    /**
     * The group runs from any character followed by "x3C", such as the backslash of an escaped
     * "\x3C", up to the last "MPD>" because the inner .* is greedy.
     */
    private static final String DEFAULT_MANIFEST_REGEX = "dash_manifest.*?(.x3C.*MPD\\>)";

    public DashManifestParser( final TestTask task )
    {
        super( task.url, task );
    }

    /**
     * Replaces escaped sequences in the input, using the local decoder pairs
     * when there are any.
     */
    @Override
    public String applyDecoderValues( final String input )
    {
        // use local decoder values
        if( decoderValues.size() > 0 ) {
            // Local pairs replace the defaults entirely. They are applied in list order, each on
            // the previous result.
            String cleanManifest = input;
            for( String[] cleanPair : decoderValues ) {
                cleanManifest = cleanManifest.replace( cleanPair[0], cleanPair[1] );
            }
            return cleanManifest;
        }

        // use standard decoder values
        return input.replace( "\\u0026", "&" ).replace( "\\n", "" ).replace( "\\x3C", "<" ).replace( "\\\"", "\"" );
    }

    public String fetchManifest( final Context c, final String userAgent, final String brokerIP )
    {
        // fetch the page holding the DASH manifest
        final String downloadedHtml = fetchPayload();

        // use local regular expression to search for Dash manifest, fallback to default when unset
        String regex      = pattern != null ? pattern : DEFAULT_MANIFEST_REGEX;
        String convertedHtml = extractGroup( downloadedHtml, regex );
        
        // error check
        if( convertedHtml != null ) {
            String videoUrl = decodeUrl( convertedHtml );
            if( videoUrl != null ) {
                videoUrl = applyDecoderValues( videoUrl );
                // The result is accepted only if it contains this exact XML declaration with
                // double quotes; anything else falls back.
                if( videoUrl.contains( "xml version=\"1.0\"" )){
                    return videoUrl;
                }
            }
        }

        // fall back to the base resolver
        return resolveRemotely( c, userAgent, "6", "", downloadedHtml, brokerIP );
    }
}
