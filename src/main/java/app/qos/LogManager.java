/*
 * Collects log entries in memory, appends them as pipe-separated lines to a log file, and
 * periodically packs that file into a zip archive with a device-information JSON and uploads it
 * over the network. write feeds lines through the ring buffer into LogAppendTask, which persists
 * them and can call onStart. onStart, onStop and onFlush decide whether an upload may run now,
 * using the connection check, the retry limit in checkRateLimit and the exporting flag. uploadFile
 * builds or picks an archive, and resetLogs with initialize clears the directory and re-enables
 * logging. The error and pending-export flags are mirrored in preferences so they survive a
 * restart.
 */
package app.qos;

import android.os.Build;

import androidx.appcompat.widget.AppCompatHintHelper;

import com.tutelatechnologies.sdk.framework.AppStateMonitor;
import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogManager extends TelemetryLogger {
   /**
    * Set by onStart just before a FlushTask starts, because the static FlushTask has no instance
    * of its own and flushes whichever sink was stored last.
    */
   public static TelemetryLogger activeSink;
   /**
    * initLock guards initialize, configLock resetLogs, flushLock onFlush, checkLock onStart and
    * onStop, logLock write, and zipLock uploadFile.
    */
   public static final Object initLock = new Object();
   public static final Object configLock = new Object();
   public static final Object sendLock = new Object();
   public static final Object flushLock = new Object();
   public static final Object checkLock = new Object();
   public static final Object logLock = new Object();
   public static final Object zipLock = new Object();
   public Timer timer;
   /**
    * Set from directorySize in initialize, then raised by LogAppendTask by each written line's
    * character count plus one for its newline.
    */
   public long sizeBytes;
   /**
    * Becomes true once sizeBytes reaches 1 MiB (1048576); while true, LogAppendTask writes no
    * lines.
    */
   public boolean sizeExceeded;
   public StringRingBuffer buffer = null;
   /**
    * Volatile because it is set and cleared by background tasks and read by onStart and onStop to
    * avoid starting a second export.
    */
   public volatile boolean exporting = false;
   public volatile boolean enabled = false; // Will be Enabled on initialize
   public boolean retryAllowed = true;
   /**
    * Mirrors the "GetHasErrorInLogs" preference; when true, a device change in resetLogs archives
    * the current log before deleting it.
    */
   public boolean hasErrorInLogs = false;
   /**
    * Counts failed uploads since the last success or timer reset; checkRateLimit blocks exports
    * once it reaches 3.
    */
   public int retryCount = 0;
   public final ExportConfig config;

   /**
    * Restores the error flag from preferences, enables logging if the config is complete, then
    * checks whether the stored device id still matches the current device.
    */
   public LogManager(ExportConfig exportConfig) {
      this.config = exportConfig;
      this.buffer = new StringRingBuffer();
      boolean storedFlag = false;
      if (config.context != null) {
         try {
            // Boolean.valueOf returns false for null or any text other than "true", so a missing
            // preference reads as no errors.
            storedFlag = Boolean.valueOf(PrefsStore.getDefaultPref(config.context, "GetHasErrorInLogs"));
         } catch (Exception e) {
            storedFlag = false;
         }
      }

      this.hasErrorInLogs = storedFlag;
      this.initialize();
      // Passing checkDevice means the directory is cleared only when the stored device info names
      // a different device; keepZips preserves archives still waiting to upload.
      this.resetLogs(true, true);
   }

   /**
    * Adds up file lengths recursively; a missing directory or one that cannot be listed counts as
    * 0. For example, a 100-byte file plus a subfolder holding a 50-byte file gives 150.
    */
   public static long directorySize(File directory) {
      long total;
      label70: {
         if (!directory.exists()) {
            return 0L;
         }

         File[] files = directory.listFiles();
         if (files == null) {
            return 0L;
         }
         int index = 0;
         total = 0L;

         while (true) {
            if (index >= files.length) {
               break label70;
            }

            File child = files[index];
            if (child.isDirectory()) {
               total += directorySize(child);
            } else {
               total += child.length();
            }

            ++index;
         }
      }

      return total;
   }

   @Override
   public void write(int code, String className, String message, String stackTrace) {
      synchronized(logLock) {
         if (enabled) {
            boolean isError = LogLevel.isError(code);
            boolean isUrgent = LogLevel.isUrgent(code);
            long now = System.currentTimeMillis();
            String trace = stackTrace == null ? "" : stackTrace;

            String text;
            try {
               String separator = System.getProperty("line.separator");
               if (separator == null) {
                  separator = "\n";
               }

               // Each entry must stay on a single line of the log file, and a pipe, which
               // separates its fields, would shift them when readLogMessages splits the line
               if (trace.contains(separator)) {
                  trace = trace.replace(separator, " ");
               }
               trace = trace.replaceAll("[\r\n|]", " ");
               text = String.valueOf(message).replaceAll("[\r\n|]", " ");
            } catch (Exception e) {
               // If sanitising throws, the raw message is kept with a note appended instead of
               // dropping the entry.
               text = message + " + (Error getting sys property-NEW_LINE: " + System.getProperty("line.separator") + ")";
            }

            String appState = AppStateMonitor.getInstance(ConfigHolder.context).getAppStateName();
            String line = String.format("%1$s|%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s|%9$s", now, code, text, trace, className, "0.0", "0.0", "0.0", appState);
            // Only error entries carry a location, and only when none of the three stored values
            // equals -32768; all other entries keep "0.0" in those fields.
            if (isError) {
               double latitude = GoogleLocationService.roundedLatitude;
               double longitude = GoogleLocationService.roundedLongitude;
               double altitude = GoogleLocationService.altitude;
               if (latitude != -32768 && longitude != -32768 && altitude != -32768) {
                  line = String.format("%1$s|%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s|%9$s", now, code, text, trace, className, latitude, longitude, altitude, appState);
               }
            }

            // Size is read once, before the push, so the thresholds below use the count from
            // before this entry.
            long size = this.sizeBytes;
            if (size >= 1048576L) {
               this.sizeExceeded = true;
            }

            if (this.buffer == null) {
               this.buffer = new StringRingBuffer();
            }

            this.buffer.push(line);
            // The buffer is handed to a background append when the directory reaches 512 KiB
            // (524288) or the entry is an error or urgent. An urgent non-error entry at 1000 bytes
            // is written without triggering an export, while an error entry both marks the logs as
            // erroneous and triggers an export.
            if (size >= 524288L || isError || isUrgent) {
               try {
                  // Executor failures are swallowed, so lines handed over by drainAll are not
                  // written in that case.
                  ConfigHolder.getExecutor().execute(new LogManager.LogAppendTask(this.buffer.drainAll(), size >= 524288L || isError, isError));
               } catch (Exception e) {
               }
            }
         }
      }
   }

   @Override
   public void resetLogs(boolean checkDevice, boolean keepZips) {
      synchronized(configLock) {
         if (checkDevice) {
            boolean deviceChanged;
            try {
               JSONObject deviceInfo = this.readDeviceInfo();
               deviceChanged = deviceInfo != null && !deviceInfo.getString("deviceId").equals(DeviceInfo2.getDeviceId(config.context));
            } catch (Exception e) {
               deviceChanged = false;
            }

            if (!deviceChanged) {
               return;
            }
         }

         // Before an old device's data is deleted, a non-empty log that contains errors is packed
         // into a zip, which survives because keepZips is true on this path.
         if (checkDevice && config.logFile.length() > 0L && hasErrorInLogs) {
            this.createLogArchive();
         }

         this.enabled = false;
         File[] files = config.logDirectory.listFiles();
         if (files == null) {
            return;
         }

         for (File file : files) {
            // Subdirectories are never deleted; zip files are skipped only when keepZips is set
            // and their name contains ".zip".
            if ((!keepZips || !file.getName().contains(".zip")) && file.isFile() && !file.delete()) {
               return;
            }
         }

         // Deleting the device-info file means initialize writes a fresh one for the current
         // device before logging is enabled again.
         this.initialize();
         this.setPendingExport(false);
         this.setHasErrorInLogs(false);
      }
   }

   @Override
   public void onStart() {
      if (config.logFile.length() > 0L || this.hasZipLogs()) {
         synchronized(checkLock) {
            if (!exporting) {
               boolean allowed = this.checkRateLimit();
               if (ConnectionInfo.isOnWifi(config.context, ConfigHolder.getInstance().wifiOnly) && allowed) {
                  // exporting is checked again here because checkRateLimit and the connection
                  // check run between the first check and this point.
                  if (!this.exporting) {
                     this.exporting = true;
                     activeSink = this;
                     BackgroundRunner.start(new LogManager.FlushTask(), "_E_LSDK");
                  }
               } else {
                  this.setPendingExport(true);
               }
            }
         }
      } else {
         this.resetLogs(false, true);
      }
   }

   @Override
   public void onStop() {
      synchronized(checkLock) {
         long length = config.logFile.length();
         boolean zipOnly = false;
         boolean logEmpty;
         if (length == 0L) {
            logEmpty = true;
         } else {
            logEmpty = false;
         }

         boolean hasZips = this.hasZipLogs();
         if (logEmpty && !hasZips) {
            this.resetLogs(false, true);
         } else {
            if (logEmpty && hasZips) {
               // When the log file is empty and zips remain, only the oldest zip is uploaded and
               // no new archive is built.
               zipOnly = true;
            }

            boolean allowed = this.checkRateLimit();
            if (ConnectionInfo.isOnWifi(config.context, ConfigHolder.getInstance().wifiOnly) && allowed) {
               if (!this.exporting) {
                  this.exporting = true;
                  try {
                     BackgroundRunner.start(new LogManager.RetryExportTask(zipOnly), "_E_LSDK");
                  } catch (Exception e) {
                  }
               }
            }
         }
      }
   }

   @Override
   public void onFlush() {
      synchronized(flushLock) {
         boolean logEmpty;
         if (config.logFile.length() == 0L) {
            logEmpty = true;
         } else {
            logEmpty = false;
         }

         boolean hasZips = this.hasZipLogs();
         if (logEmpty && !hasZips) {
            this.exporting = false;
         } else {
            boolean allowed = this.checkRateLimit();
            if (ConnectionInfo.isOnWifi(config.context, ConfigHolder.getInstance().wifiOnly) && allowed) {
               this.exporting = true;
               boolean uploaded = this.uploadFile(logEmpty && hasZips);
               // createLogArchive deletes the log and device-info files even when the upload then
               // fails, so initialize recreates the device info and re-enables logging.
               this.initialize();
               if (uploaded) {
                  this.retryCount = 0;
                  this.setPendingExport(false);
               } else {
                  ++this.retryCount;
                  this.setPendingExport(true);
               }

               this.exporting = false;
            } else {
               this.exporting = false;
               this.setPendingExport(true);
            }
         }
      }
   }

   /**
    * Returns true only when an archive was uploaded, and after a successful upload every file in
    * the directory is deleted, zips included. Without zipOnly, a new archive is built from the
    * current log. If that archive is missing or empty, the directory is cleared and false is
    * returned, which callers count as a failed attempt.
    */
   public final boolean uploadFile(boolean zipOnly) {
      synchronized(zipLock) {
         try {
            if (!zipOnly) {
               File archive = this.createLogArchive();
               if (archive != null && archive.length() != 0L) {
                  boolean uploaded;
                  try {
                     ExportConfig exportConfig = this.config;
                     uploaded = FileUploader.uploadFile(exportConfig.context, exportConfig.deploymentKey, exportConfig.serverUrl, archive, true);
                  } catch (Exception e) {
                     uploaded = false;
                  }

                  if (uploaded) {
                     this.resetLogs(false, false);
                     return true;
                  }
                  return false;
               }

               this.resetLogs(false, false);
               return false;
            }

            // zipOnly mode uploads whichever zip findZipFile returns and leaves the directory
            // untouched when that upload fails.
            File zipFile = this.findZipFile();
            if (zipFile == null) {
               return false;
            }

            boolean uploaded;
            try {
               ExportConfig exportConfig = this.config;
               uploaded = FileUploader.uploadFile(exportConfig.context, exportConfig.deploymentKey, exportConfig.serverUrl, zipFile, true);
            } catch (Exception e) {
               uploaded = false;
            }

            if (!uploaded) {
               return false;
            }

            this.resetLogs(false, false);
            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }

   /**
    * Stores the flag only in preferences and keeps no field for it; without a context nothing is
    * saved.
    */
   public void setPendingExport(boolean pending) {
      if (config.context != null) {
         try {
            PrefsStore.writeStringPref(config.context, null, "sharedPreferencePendingExportLogs", String.valueOf(pending));
         } catch (Exception e) {
         }
      }
   }

   public void setHasErrorInLogs(boolean hasError) {
      this.hasErrorInLogs = hasError;
      if (config.context != null) {
         try {
            PrefsStore.writeStringPref(config.context, null, "GetHasErrorInLogs", String.valueOf(hasError));
         } catch (Exception e) {
         }
      }
   }

   /**
    * Requires the config and each of the listed fields to be non-null, a log directory that exists
    * or can be created, and a device-info file that exists or can be written. If any check fails,
    * enabled keeps its previous value rather than being set to false.
    */
   public final void initialize() {
      synchronized(initLock) {
         ExportConfig exportConfig = config;
         boolean complete;
         if (exportConfig != null && exportConfig.context != null && exportConfig.dbVersion != null && exportConfig.deploymentKey != null && exportConfig.deviceInfoFile != null && exportConfig.logDirectory != null && exportConfig.logFile != null && exportConfig.serverUrl != null && exportConfig.sdkVersion != null) {
            complete = true;
         } else {
            complete = false;
         }

         if (!complete) {
            return;
         }

         if (exportConfig.logDirectory.exists() || config.logDirectory.mkdirs()) {
            if (config.deviceInfoFile.exists() || this.writeDeviceInfo()) {
               this.sizeBytes = directorySize(config.logDirectory);
               // This uses a strict greater-than, while write uses at-least: a directory of
               // exactly 1048576 bytes is not flagged here, but the next write flags it.
               this.sizeExceeded = this.sizeBytes > 1048576L;
               this.enabled = true;
            }
         }
      }
   }

   /**
    * Overwrites the device-info file with one JSON line. It returns true once the text is handed
    * to the writer and false if opening or writing throws.
    */
   public final boolean writeDeviceInfo() {
      FileOutputStream stream = null;
      OutputStreamWriter streamWriter = null;
      BufferedWriter writer = null;

      try {
         stream = new FileOutputStream(config.deviceInfoFile, false);
         streamWriter = new OutputStreamWriter(stream, "UTF-8");
         writer = new BufferedWriter(streamWriter);
         ExportConfig exportConfig = config;
         // A stored device id takes priority, and DeviceInfo2 supplies one only when none is
         // stored.
         String deviceId = AppCompatHintHelper.getStoredDeviceId(exportConfig.context);
         if (deviceId == null) {
            deviceId = DeviceInfo2.getDeviceId(exportConfig.context);
         }

         int rootStatus = DeviceInfo2.rootStatus;
         String manufacturer = Build.MANUFACTURER;
         String model = Build.MODEL;
         String osVersion = DeviceInfo2.getOsVersion();
         String buildNumber = Build.DISPLAY;
         String deploymentKey = exportConfig.deploymentKey;
         String sdkVersion = exportConfig.sdkVersion;
         String dbVersion = exportConfig.dbVersion;
         String gpsVersion = exportConfig.gpsVersion;
         JSONObject deviceInfo = new JSONObject();

         try {
            deviceInfo.put("deviceId", deviceId);
            deviceInfo.put("deviceManufacturer", manufacturer);
            deviceInfo.put("deviceModel", model);
            deviceInfo.put("deviceOperatingSystem", osVersion);
            deviceInfo.put("deviceBuildNumber", buildNumber);
            deviceInfo.put("deploymentKey", deploymentKey);
            deviceInfo.put("sdkVersion", sdkVersion);
            deviceInfo.put("dbVersion", dbVersion);
            deviceInfo.put("gpsVersion", gpsVersion);
            deviceInfo.put("platform", "Android");
         } catch (Exception e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUDeviceInformation", "Error during converting JSON to Strings:" + e.getMessage(), e);
         }

         writer.write(deviceInfo.toString());
         return true;
      } catch (Exception e) {
         return false;
      } finally {
         // The writer is closed first so its buffered text is flushed into the underlying streams
         // before they are closed.
         FeatureFlags.closeQuietly(writer);
         FeatureFlags.closeQuietly(streamWriter);
         FeatureFlags.closeQuietly(stream);
      }
   }

   /**
    * Matches names containing both "tlog_" and ".zip", a narrower test than the ".zip" suffix that
    * findZipFile uses.
    */
   public boolean hasZipLogs() {
      File[] files = config.logDirectory.listFiles();
      if (files == null) {
         return false;
      } else {
         int count = files.length;

         for(int index = 0; index < count; ++index) {
            File file = files[index];
            if (file.getName().contains("tlog_") && file.getName().contains(".zip")) {
               return true;
            }
         }

         return false;
      }
   }

   // Writes the pending log messages to a JSON file and packs it into a zip archive
   public File createLogArchive() {
      try {
         // The JSON file and the zip share the name of the log file plus "_" and the current
         // milliseconds; the zip adds ".zip".
         String path = config.logFile.getAbsolutePath() + "_" + System.currentTimeMillis();
         JSONObject logs = this.readLogMessages();
         // When there is no device info, no log lines or a line that cannot be parsed, this
         // returns before anything is deleted.
         if (logs == null) {
            return null;
         }

         boolean writeJson = true;
         // Once the size limit has been hit, the JSON file is written only if the messages array
         // holds at least one entry.
         if (this.sizeExceeded) {
            boolean hasMessages = false;
            if (logs.has("messages")) {
               try {
                  if (((JSONArray)logs.get("messages")).length() > 0) {
                     hasMessages = true;
                  }
               } catch (Exception e) {
               }
            }

            writeJson = hasMessages;
         }

         File jsonFile = null;
         if (writeJson) {
            BufferedWriter writer = null;
            try {
               jsonFile = new File(path);
               writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(jsonFile), "UTF-8"));
               writer.write(logs.toString());
            } catch (Exception e) {
               if (jsonFile != null && jsonFile.isFile()) {
                  jsonFile.delete();
               }
            } finally {
               FeatureFlags.closeQuietly(writer);
            }
         }

         // Both source files are removed before packing, so zipDirectory no longer finds them in
         // the directory; only their content in the JSON file is packed.
         config.logFile.delete();
         config.deviceInfoFile.delete();
         File zipFile = new File(path + ".zip");
         File existingZip = this.findZipFile();
         if (existingZip != null) {
            // An existing zip receives the new JSON and is renamed to the new timestamped name, so
            // pending data builds up in a single archive.
            FeatureFlags.appendToZip(existingZip, jsonFile, 0L);
            existingZip.renameTo(zipFile);
         } else {
            FeatureFlags.zipDirectory(config.logDirectory, zipFile);
         }

         // The temporary JSON file is removed once its content has been packed.
         if (jsonFile != null && jsonFile.exists()) {
            jsonFile.delete();
         }

         if (!zipFile.exists()) {
            return null;
         }

         return zipFile;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Returns the first file whose name ends in ".zip", in the order listFiles gives, which is not
    * guaranteed to be sorted; null means there is none or the directory cannot be listed.
    */
   public final File findZipFile() {
      File directory = config.logDirectory;
      ArrayList<File> zipFiles = new ArrayList<>();
      boolean isDirectory = directory.isDirectory();
      if (isDirectory) {
         File[] files = directory.listFiles();
         if (files != null) {
            int count = files.length;

            for(int index = 0; index < count; ++index) {
               File file = files[index];
               if (file.getName().endsWith(".zip")) {
                  zipFiles.add(file);
               }
            }
         }
      }

      if (zipFiles.size() >= 2) {
         return zipFiles.get(0);
      }

      if (zipFiles.size() == 1) {
         return zipFiles.get(0);
      }

      return null;
   }

   /**
    * Returns null when device info is missing, the log file cannot be opened, it holds no
    * non-empty lines, or any line fails to parse. A single malformed line therefore discards the
    * whole read. A line such as "1700|5|msg|tr|Cls|0.0|0.0|0.0|FG" becomes an entry whose location
    * object holds the three 0.0 values.
    */
   public final JSONObject readLogMessages() throws JSONException {
      JSONObject device = this.readDeviceInfo();
      if (device == null) {
         return null;
      } else {
         JSONArray messages = new JSONArray();
         BufferedReader reader = null;

         try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(config.logFile), "UTF-8"));

            while(true) {
               String line = reader.readLine();
               if (line == null) {
                  if (messages.length() == 0) {
                     messages = null;
                  }
                  break;
               }

               if (!line.isEmpty()) {
                  String[] fields = line.split("\\|");
                  HashMap<String, Object> entry = new HashMap<>();
                  entry.put("timestamp", Long.parseLong(fields[0]));
                  entry.put("code", Integer.parseInt(fields[1]));
                  entry.put("message", fields[2]);
                  entry.put("stackTrace", fields[3]);
                  entry.put("className", fields[4]);
                  entry.put("appState", fields[8]);
                  HashMap<String, Object> location = new HashMap<>();
                  location.put("latitude", Double.parseDouble(fields[5]));
                  location.put("longitude", Double.parseDouble(fields[6]));
                  location.put("altitude", Double.parseDouble(fields[7]));
                  entry.put("location", new JSONObject(location));
                  messages.put(new JSONObject(entry));
               }
            }
         } catch (Exception e) {
            messages = null;
         } finally {
            FeatureFlags.closeQuietly(reader);
         }

         if (messages == null) {
            return null;
         } else {
            JSONObject result = new JSONObject();
            result.put("device", device);
            result.put("messages", messages);
            return result;
         }
      }
   }

   /**
    * Joins all lines of the device-info file and parses them as one JSON object; returns null if
    * the file is missing or not valid JSON.
    */
   public JSONObject readDeviceInfo() {
      BufferedReader reader = null;
      try {
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(config.deviceInfoFile), "UTF-8"));
         StringBuilder builder = new StringBuilder();

         while(true) {
            String line = reader.readLine();
            if (line == null) {
               break;
            }

            builder.append(line);
         }

         return new JSONObject(builder.toString());
      } catch (Exception e) {
         return null;
      } finally {
         FeatureFlags.closeQuietly(reader);
      }
   }

   // Allows up to three failed exports, then blocks exporting for an hour
   public boolean checkRateLimit() {
      // Once blocked, every call cancels the pending timer and starts a new one-hour (3600000 ms)
      // wait. With retryCount at 3, a call returns false and schedules the reset; another call 30
      // minutes later restarts the full hour.
      if (retryCount < 3 && retryAllowed) {
         retryAllowed = true;
      } else {
         retryAllowed = false;
         Timer current = timer;
         if (current != null) {
            current.cancel();
            timer.purge();
         }

         timer = new Timer();
         timer.schedule(new LogManager.ResetTimerTask(), 3600000L);
      }

      return retryAllowed;
   }

   /**
    * Static, so it flushes the sink stored in activeSink when it runs, which may be a different
    * instance from the one that started it.
    */
   public static class FlushTask implements Runnable {
      @Override
      public void run() {
         TelemetryLogger sink = activeSink;
         if (sink != null) {
            sink.onFlush();
         }
      }
   }

   /**
    * Persists lines handed over by write, then records the error flag and may start an export.
    */
   public class LogAppendTask implements Runnable {
      public boolean exportAfter;
      public boolean markErrorAfter;
      public List<String> lines;

      public LogAppendTask(List<String> lines, boolean exportAfter, boolean markErrorAfter) {
         this.exportAfter = exportAfter;
         this.markErrorAfter = markErrorAfter;
         this.lines = lines;
      }

      @Override
      public void run() {
         FileOutputStream stream = null;
         OutputStreamWriter streamWriter = null;

         try {
            // Opens the log file in append mode so earlier entries are kept until an archive
            // removes the file.
            stream = new FileOutputStream(LogManager.this.config.logFile, true);
            streamWriter = new OutputStreamWriter(stream, "UTF-8");
            BufferedWriter writer = new BufferedWriter(streamWriter);
            boolean written = false;

            try {
               // Lines are dropped once the log directory has grown too large
               if (!LogManager.this.sizeExceeded) {
                  for (int index = 0; index < this.lines.size(); index++) {
                     writer.write(this.lines.get(index) + "\n");
                     LogManager.this.sizeBytes += this.lines.get(index).length() + 1;
                  }
               }

               // Set even when the size limit skipped all lines, so the error flag and the export
               // request still take effect.
               written = true;
            } catch (Exception e) {
            } finally {
               try {
                  writer.close();
               } catch (Exception e) {
               }
            }

            if (written) {
               if (this.markErrorAfter) {
                  LogManager.this.setHasErrorInLogs(true);
               }

               if (this.exportAfter) {
                  // Re-enters the export decision, which may start a FlushTask if an upload is
                  // allowed.
                  LogManager.this.onStart();
               }
            }
         } catch (Exception e) {
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (Exception e) {
               }
            }

            if (streamWriter != null) {
               try {
                  streamWriter.close();
               } catch (Exception e) {
               }
            }
         }
      }
   }

   public class ResetTimerTask extends TimerTask {
      @Override
      public void run() {
         // Runs once, an hour after checkRateLimit blocked exports, and restores both retry fields
         // so uploads may proceed.
         LogManager.this.retryAllowed = true;
         LogManager.this.retryCount = 0;
         this.cancel();
      }
   }

   /**
    * Background upload used by onStop; unlike onFlush, it updates only retryCount and not the
    * pending-export preference.
    */
   public class RetryExportTask implements Runnable {
      public boolean zipOnly;

      public RetryExportTask(boolean zipOnly) {
         this.zipOnly = zipOnly;
      }

      @Override
      public void run() {
         try {
            LogManager.this.exporting = true;
            boolean uploaded = LogManager.this.uploadFile(this.zipOnly);
            // Re-creates the device info and re-enables logging after createLogArchive removed the
            // files, even when the upload failed.
            LogManager.this.initialize();
            LogManager.this.exporting = false;
            if (uploaded) {
               LogManager.this.retryCount = 0;
            } else {
               LogManager.this.retryCount++;
            }
         } catch (Exception e) {
         }
      }
   }
}
