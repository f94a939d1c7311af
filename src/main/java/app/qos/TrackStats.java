/*
 * Holds playback statistics for one media track interval and formats them as a bracketed,
 * comma-separated record. The constructor fixes the time span and format data and sets every
 * counter to the sentinel -32768; callers then fill the public fields and add sample durations.
 * toString derives the average, minimum and maximum sample times in seconds from sampleTimes and
 * picks the first video codec from the codec string. It prints fifteen fields in a fixed order;
 * startMs, endMs and valid are not part of the output.
 */
package app.qos;

import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TrackStats {
   public final long startMs;
   public final long endMs;
   public final String codecs;
   public final int bitrate;
   public final int width;
   public final int height;
   public final int frameRate;
   public final List<Long> sampleTimes = new ArrayList<>();

   public long minSample;
   public long maxSample;
   public long sampleSum;
   public int frames;
   public int stalls;
   public double avgSampleSec;
   public double minSampleSec;
   public double maxSampleSec;
   public int dropCount;
   public int errorCount;
   public int codecIndex;
   public boolean valid;

   public TrackStats(long startMs, long endMs, String codecs, int bitrate, int width, int height, int frameRate) {
      // Every counter starts at -32768, so a field that is never filled prints -32768 rather than
      // 0.
      this.minSample = -32768L;
      this.maxSample = -32768L;
      this.sampleSum = -32768L;
      this.frames = -32768;
      this.stalls = -32768;
      this.avgSampleSec = -32768.0D;
      this.minSampleSec = -32768.0D;
      this.maxSampleSec = -32768.0D;
      this.dropCount = -32768;
      this.errorCount = -32768;
      this.codecIndex = -32768;
      this.valid = true;
      this.startMs = startMs;
      this.endMs = endMs;
      this.codecs = codecs;
      this.bitrate = bitrate;
      this.width = width;
      this.height = height;
      this.frameRate = frameRate;
   }

   public String toString() {
      if (this.sampleTimes.size() > 0) {
         // Sorting is done in place and overwrites the three seconds fields, so toString changes
         // the object. For example, [3000,1000,2000] gives an average of 2.0, a minimum of 1.0 and
         // a maximum of 3.0.
         Collections.sort(this.sampleTimes);
         long sum = 0L;

         for (Long time : this.sampleTimes) {
            sum += time;
         }

         this.avgSampleSec = (double)sum / (double)this.sampleTimes.size() / 1000.0D;
         this.maxSampleSec = (double)this.sampleTimes.get(this.sampleTimes.size() - 1) / 1000.0D;
         this.minSampleSec = (double)this.sampleTimes.get(0) / 1000.0D;
      }

      String codec = "-32768";
      // Each codec is mapped to a MIME type and the first video one wins, e.g.
      // "mp4a.40.2,avc1.64001F" selects avc1.64001F. If no codec is a video codec, -32768 is kept.
      String[] codecList = Util.splitCodecs(this.codecs);
      int count = codecList.length;

      for(int i = 0; i < count; ++i) {
         String c = codecList[i];
         String mimeType = MimeTypes.getMediaMimeType(c);
         if (mimeType != null && MimeTypes.isVideo(mimeType)) {
            codec = c;
            break;
         }
      }

      // codecs containing brackets or commas would break the output format
      if (codec != null && codec.matches(".*[\\[,\\]].*")) {
         codec = "-32768";
      }

      // Locale.ENGLISH keeps '.' as the decimal separator, so commas only delimit fields. Bitrate
      // is printed in thousands, e.g. 2500000 becomes 2500.0.
      return String.format(Locale.ENGLISH, "[%d,%d,%d,%d,%d,%s,%s,%s,%d,%s,%d,%s,%d,%d,%d]", this.sampleSum, this.maxSample, this.minSample, this.frames, this.stalls, this.avgSampleSec, this.minSampleSec, this.maxSampleSec, this.dropCount, codec, this.errorCount, (double)this.bitrate / 1000.0D, this.width, this.height, this.frameRate);
   }
}
