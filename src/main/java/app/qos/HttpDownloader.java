/*
 * Opens a connection for a URL, reads its status code, headers, body and server date, and wraps
 * them in an HttpResponse. A null URL, a connection that is not HTTP, and any exception all yield
 * null. Exceptions are logged at debug level, and an opened connection is disconnected in the
 * finally block.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.LogLevel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class HttpDownloader {
   public static HttpDownloader instance;

   public TelemetryParcelable fetch(URL url) {
      com.tutelatechnologies.sdk.framework.HttpResponse hr = null;
      if (url != null) {
         HttpURLConnection con = null;

         try {
            URLConnection urlConnection = url.openConnection();
            if (!(urlConnection instanceof HttpURLConnection)) {
               return null;
            }

            con = (HttpURLConnection)urlConnection;
            int respCode = con.getResponseCode();
            Map<String, List<String>> headers = con.getHeaderFields();
            int respLength = con.getContentLength();
            InputStream instream;
            // HttpURLConnection throws from getInputStream for 4xx and 5xx statuses, so for those
            // the body is read from the error stream.
            if (this.isErrorCode(respCode)) {
               instream = con.getErrorStream();
            } else {
               instream = con.getInputStream();
            }

            byte[] data = StreamUtils.readBytes(instream, respLength);
            instream.close();
            // getDate gives epoch milliseconds, or 0 when the Date header is absent; dividing by
            // 1000 stores seconds.
            long serverTime = con.getDate() / 1000L;
            hr = new com.tutelatechnologies.sdk.framework.HttpResponse(respCode, headers, data, serverTime);
         } catch (Exception e) {
            AppLogger.log(LogLevel.DEBUG.code, "TUDSCDownloader", "Exception: " + e.getMessage(), e);
         } finally {
            if (con != null) {
               con.disconnect();
            }

         }
      }

      return hr != null ? hr : null;
   }

   public final boolean isErrorCode(int code) {
      // Tests the first digit of the decimal text, so 404 and 503 count as errors while 200 and
      // 301 do not.
      String c = code + "";
      return c.startsWith("4") || c.startsWith("5");
   }
}
