/*
 * Reads and writes a JSON metadata block near the end of a file, through one path-keyed cache
 * shared by all users of the singleton. getData fills the cache by scanning the file tail for the
 * marker, reading the size field before it and parsing the payload. Callers edit the returned
 * Data, or replace it with updateData, and then call save to rewrite the block in place. The
 * public methods synchronize on the instance, so cache access and file rewrites never interleave.
 */
package com.melsatra.insta360.arutils.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The older extra data block in a file's trailer, with a per-path cache.
 * Layout: [payload: JSON, UTF-8][size: 4 bytes][4 reserved bytes][the 32-byte marker], looked
 * for in the last 4096 bytes; whatever follows the marker is kept when the block is rewritten.
 */
public class ExtraDataOperator implements FileHeaderConstants {
    private static final String TAG = "ExtraDataOperator";
    private static final int TAIL = 4096;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final ExtraDataOperator instance = new ExtraDataOperator();

    /**
     * Entries stay until updateData removes them. A cached Data is returned as it is, so changes
     * made to the file by other means are not seen.
     */
    private final Map<String, Data> cache = new HashMap<>();

    public static ExtraDataOperator getInstace() {
        return instance;
    }

    /**
     * @return the cached data of the path, else the file's block, else empty data for an existing
     * file (so that save gives it a block); null when there is no such file
     */
    public synchronized Data getData(String path) {
        Data data = cache.get(path);
        // A null path or a missing file caches nothing and returns null, so a later call tries
        // again.
        if (data == null && path != null && new File(path).isFile()) {
            data = read(path);
            if (data == null) {
                data = new Data();
            }
            // A failed read is cached as empty Data too, so the file is not read again for this
            // path.
            cache.put(path, data);
        }
        return data;
    }

    public synchronized void updateData(String path, Data data) {
        if (data == null) {
            cache.remove(path);
        } else {
            cache.put(path, data);
        }
    }

    /** Writes the cached data of the path into the file's block. */
    public synchronized boolean save(String path) {
        Data data = cache.get(path);
        if (data == null) {
            return false;
        }
        // The payload is serialized before the file is opened, so it exists before anything is
        // truncated.
        byte[] payload = data.toJson().toString().getBytes(UTF8);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "rw");
            long length = raf.length();
            // Without a marker, the new block is appended at the end of the file.
            long blockStart = length;
            byte[] trailing = new byte[0];
            long markerEnd = findMarkerEnd(raf, length);
            if (markerEnd > 0) {
                // Block start is the marker end minus 32 marker bytes, 4 reserved bytes and 4 size
                // bytes, minus the payload size. A marker ending at 1000 with size 200 gives 1000
                // - 40 - 200 = 760.
                blockStart = markerEnd - 40 - readSize(raf, markerEnd);
                // These bytes are read before truncate discards them. The int cast holds because
                // the marker lies within the last 4096 bytes.
                trailing = FileIoUtils.readBytes(raf, markerEnd, (int) (length - markerEnd));
            }
            // Truncating first means a shorter new payload leaves no old bytes behind.
            raf.getChannel().truncate(blockStart);
            raf.seek(blockStart);
            raf.write(payload);
            // The size counts UTF-8 bytes, not characters, and is written little-endian.
            raf.write(FileIoUtils.intToBytes(payload.length));
            raf.write(new byte[4]);
            // writeBytes writes the low byte of each char, which for this marker gives the same
            // bytes that findMarkerEnd's one-char-per-byte search matches.
            raf.writeBytes(EXTRA_DATA_UUID);
            raf.write(trailing);
            return true;
        } catch (IOException | FailedException e) {
            Log.e(TAG, path + " save error:" + e.getMessage());
            return false;
        } finally {
            close(raf);
        }
    }

    private static Data read(String path) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            long markerEnd = findMarkerEnd(raf, raf.length());
            if (markerEnd < 0) {
                return null;
            }
            int size = readSize(raf, markerEnd);
            // The payload start uses the same 40-byte offset that save writes: marker, reserved
            // bytes, size field.
            byte[] payload = FileIoUtils.readBytes(raf, markerEnd - 40 - size, size);
            return Data.fromJson(new JSONObject(new String(payload, UTF8)));
        } catch (IOException | FailedException | JSONException e) {
            Log.e(TAG, path + " read error:" + e.getMessage());
            return null;
        } finally {
            close(raf);
        }
    }

    /** @return the position where the marker ends, or -1 */
    private static long findMarkerEnd(RandomAccessFile raf, long length) throws IOException {
        // A file shorter than 4096 bytes is searched whole. A 10000-byte file is searched from
        // 5904. Each byte becomes one char, so a string index equals a byte offset within the
        // tail.
        int tailLength = (int) Math.min(length, TAIL);
        String tail = FileIoUtils.readString(raf, length - tailLength, tailLength);
        int index = tail.indexOf(EXTRA_DATA_UUID);
        // indexOf finds the first occurrence in the tail, so a later copy of the marker is
        // ignored.
        return index < 0 ? -1 : length - tailLength + index + EXTRA_DATA_UUID.length();
    }

    private static int readSize(RandomAccessFile raf, long markerEnd) throws IOException, FailedException {
        // The size field starts 8 bytes before the marker: 4 size bytes, then 4 reserved bytes.
        long sizePos = markerEnd - 32 - 8;
        if (sizePos < 0) {
            throw new FailedException("the extra data size is invalid !!");
        }
        int size = FileIoUtils.bytesToInt(FileIoUtils.readBytes(raf, sizePos, 4));
        // The payload must fit between the file start and the size field. With sizePos 100, sizes
        // 0 through 100 pass.
        if (size < 0 || size > sizePos) {
            throw new FailedException("the extra data size is invalid !!");
        }
        return size;
    }

    /**
     * Close errors are printed and swallowed, so they never replace the result already chosen.
     */
    private static void close(RandomAccessFile raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Thrown by readSize for an impossible size field. read and save catch it and return null or
     * false.
     */
    public static class FailedException extends Exception {
        public FailedException(String message) {
            super(message);
        }
    }

    /**
     * Defaults are empty strings, zeros and false, so a new Data serializes with every key
     * present.
     */
    public static class Data implements Serializable {
        private String id = "";
        private String fileType = "";
        private String version = "";
        private Info info = new Info();
        private ExtraData extraData = new ExtraData();

        public String getStringId() {
            return id;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public Info getInfo() {
            return info;
        }

        public ExtraData getExtraData() {
            return extraData;
        }

        /**
         * Every key is rewritten on each save. A JSON key not listed here is dropped from the
         * file.
         */
        JSONObject toJson() {
            try {
                return new JSONObject()
                        .put("id", id)
                        .put("file_type", fileType)
                        .put("version", version)
                        .put("info", new JSONObject()
                                .put("serial_number", info.serialNumber)
                                .put("creation_time", info.creationTime)
                                .put("gps", info.gps)
                                .put("ip", info.ip)
                                .put("camera_type", info.cameraType)
                                .put("firmware_version", info.firmwareVersion)
                                .put("export_time", info.exportTime))
                        .put("extra", new JSONObject().put("rm_purple", extraData.rmPurple));
            } catch (JSONException e) {
                // Wrapped as unchecked, so callers of toJson need no JSONException handling.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Missing keys fall back to the opt defaults (empty string, 0, false), which match the
         * field defaults. A missing info or extra object leaves the fresh defaults in place.
         */
        static Data fromJson(JSONObject json) {
            Data data = new Data();
            data.id = json.optString("id");
            data.fileType = json.optString("file_type");
            data.version = json.optString("version");
            JSONObject info = json.optJSONObject("info");
            if (info != null) {
                data.info.serialNumber = info.optString("serial_number");
                data.info.creationTime = info.optLong("creation_time");
                data.info.gps = info.optString("gps");
                data.info.ip = info.optString("ip");
                data.info.cameraType = info.optString("camera_type");
                data.info.firmwareVersion = info.optString("firmware_version");
                data.info.exportTime = info.optLong("export_time");
            }
            JSONObject extra = json.optJSONObject("extra");
            if (extra != null) {
                data.extraData.rmPurple = extra.optBoolean("rm_purple");
            }
            return data;
        }
    }

    /**
     * exportTime has a setter but no getter, so callers can change it but only the JSON form
     * exposes it.
     */
    public static class Info implements Serializable {
        private String serialNumber = "";
        private long creationTime;
        private String gps = "";
        private String ip = "";
        private String cameraType = "";
        private String firmwareVersion = "";
        private long exportTime;

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public long getCreationTime() {
            return creationTime;
        }

        public void setCreationTime(long creationTime) {
            this.creationTime = creationTime;
        }

        public String getGps() {
            return gps;
        }

        public void setGps(String gps) {
            this.gps = gps;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getCameraType() {
            return cameraType;
        }

        public void setCameraType(String cameraType) {
            this.cameraType = cameraType;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public void setExportTime(long exportTime) {
            this.exportTime = exportTime;
        }
    }

    /**
     * rmPurple is set only by fromJson. TextureComposer adds an extra filter when it is true.
     */
    public static class ExtraData implements Serializable {
        private boolean rmPurple;

        public boolean isRmPurple() {
            return rmPurple;
        }
    }
}
