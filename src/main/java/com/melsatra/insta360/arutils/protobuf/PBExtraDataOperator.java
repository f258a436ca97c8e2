/*
 * Reads and writes a protobuf-encoded PBExtraData block stored near the end of a file, which can
 * be a local path or a content uri. The constructor settles which target is used, and
 * getPBExtraData and commit pass it to static read and save helpers. Those helpers search the last
 * 4096 bytes for a 32-character marker. A block is laid out as the payload, a 4-byte length, 8
 * bytes, then the marker; the helpers walk back from the marker to the length and then to the
 * payload start. Saving replaces such a block, or inserts a new one before an older block that
 * uses a different marker, and writes any trailing bytes back afterwards.
 */
package com.melsatra.insta360.arutils.protobuf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.arutils.utils.FileHeaderConstants;
import com.melsatra.insta360.arutils.utils.FileIoUtils;
import com.melsatra.insta360.arutils.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * Holds one target, a path or a uri, chosen by a constructor; every read and write helper is
 * static and takes that target as an argument.
 */
public class PBExtraDataOperator implements FileHeaderConstants {
    /**
     * When non-null this wins over mUri in getPBExtraData and commit. It is set by the String
     * constructor, by a file-scheme uri, or to uri.toString() when the uri could not be opened.
     */
    private String mFilePath;
    /**
     * Set only after openAssetFileDescriptor succeeded in the constructor, and used only while
     * mFilePath is null.
     */
    private Uri    mUri;
    /**
     * Needed for the ContentResolver calls on the uri paths; it stays null with the path
     * constructor, where mUri also stays null.
     */
    private Context mContext;

    /**
     * Nothing is checked here; a missing file shows up later as an IOException that read or save
     * logs, giving null or false.
     */
    public PBExtraDataOperator(String filePath) {
        mFilePath = filePath;
    }

    public PBExtraDataOperator(Context context, Uri uri) {
        mContext = context;
        // A file scheme yields a plain path, but the code still goes on to open the uri below, so
        // such a uri may end up with both mFilePath and mUri set, and the path is then the one
        // used.
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            mFilePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)
                && Settings.AUTHORITY.equalsIgnoreCase(uri.getAuthority())) {
            // Redirect ringtone to default ringtone
            int type = RingtoneManager.getDefaultType(uri);
            // getDefaultType maps the settings uri to a ringtone type, and the uri currently
            // stored for that type is what gets opened.
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            if (defaultRingtoneUri == null) {
                Log.e("error", "Failed to resolve default ringtone");
                // Leaves both targets unset for this scheme, so getPBExtraData later returns null
                // and commit returns false.
                return;
            } else {
                uri = defaultRingtoneUri;
            }
        }

        // If the uri can be opened here it is kept; otherwise it is used as a file path
        AssetFileDescriptor afd = null;
        try {
            ContentResolver res = context.getContentResolver();
            // Opened read-only only to probe access; it is closed in the finally block, and each
            // read or save opens its own descriptor again.
            afd = res.openAssetFileDescriptor(uri, "r");
            if (afd == null) {
                // A null descriptor leaves mUri unset; only a path set above for the file scheme
                // survives.
                return;
            }

            if (afd.getDeclaredLength() < 0) {
                this.mUri = uri;
            } else {
                this.mUri = uri;
            }
            // The return inside try still runs the finally block, so the probe descriptor is
            // closed on success as well as on failure.
            return;
        } catch (SecurityException ex) {
            Log.e("error", "Couldn't open file on client side; trying server side: " + ex);
        } catch (IOException ex) {
            Log.e("error", "Couldn't open file on client side; trying server side: " + ex);
        } finally {
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Reached only after a SecurityException or IOException. The uri string replaces any path
        // set above and is later handed to RandomAccessFile as a path.
        mFilePath = uri.toString();
        Log.i("PB", "mFilePath:" + mFilePath+" mUri:"+mUri);
    }

    /**
     * read PBExtraData from a file
     *
     * @param filePath the file which contains PBExtraData at the end
     */
    private static byte[] read(String filePath) {
        // A block occupies its payload length plus 44 bytes: 4 for the length field, 8 more, and
        // 32 for the marker.
        RandomAccessFile raf = null;
        byte[] data = null;
        try {
            raf = new RandomAccessFile(filePath, "r");
            long length = raf.length();
            // offset counts the bytes between the end of the marker and the end of the file; -1
            // means no marker in the last 4096 bytes, or a file shorter than that.
            int offset = getUUID2Offset(raf, length);

            // find the protobuf data for reading at first
            if (offset < 0) {
                return null;
            }else if (offset == 0) {
                // This zero case does the same arithmetic as the general case below, with
                // lengthBeforeUUID equal to length.
                Log.e("tip", "the last info is pbextradata!!!!!");
                long data2Length = getData2Length(raf, length);
                long dataPosition = getData2Position(length, (int) data2Length);
                data = FileIoUtils.readBytes(raf, dataPosition, (int) data2Length);
                return data;
            }

            // Example: length 10000 and offset 60 put the marker end at 9940; a stored length of
            // 500 gives dataPosition 9940 - 500 - 44 = 9396, and bytes 9396 to 9895 are returned.
            long lengthBeforeUUID = length - offset;
            long data2Length = getData2Length(raf, lengthBeforeUUID);
            long dataPosition = getData2Position(lengthBeforeUUID, (int) data2Length);
            data = FileIoUtils.readBytes(raf, dataPosition, (int) data2Length);
        } catch (ExtraDataOperator.FailedException e) {
            // Failures are only logged. data stays null, so the caller sees the same result as
            // when no marker exists.
            Log.e("extra", filePath + " FailedException:" + e.getMessage());
        } catch (IOException e) {
            Log.e("extra", filePath + " error:" + e.getMessage());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Same search and arithmetic as the path version, but every read goes through the channel of
     * an input stream on a descriptor opened read-only from the ContentResolver, so uris without a
     * file path work too.
     */
    private static byte[] read(Context context, Uri uri) {
        byte[] data = null;
        AssetFileDescriptor afd = null;
        try {
            afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            FileInputStream inputStream = afd.createInputStream();
            // The channel size stands in for the file length in the marker search and in every
            // position derived from it.
            long size = inputStream.getChannel().size();
            int offset = getUUID2Offset(inputStream.getChannel(), size);

            // find the protobuf data for reading at first
            if (offset < 0) {
                return null;
            }else if (offset == 0) {
                Log.e("tip", "the last info is pbextradata!!!!!");
                long data2Length = getData2Length(inputStream.getChannel(), size);
                long dataPosition = getData2Position(size, (int) data2Length);
                data = FileIoUtils.readBytes(inputStream.getChannel(), dataPosition, (int) data2Length);
                return data;
            }

            long lengthBeforeUUID = size - offset;
            long data2Length = getData2Length(inputStream.getChannel(), lengthBeforeUUID);
            long dataPosition = getData2Position(lengthBeforeUUID, (int) data2Length);
            data = FileIoUtils.readBytes(inputStream.getChannel(), dataPosition, (int) data2Length);
        } catch (ExtraDataOperator.FailedException e) {
            // Every caught failure leaves data null, and the descriptor is closed in finally
            // whichever way the method exits.
            Log.e("extra", uri + " FailedException:" + e.getMessage());
        } catch (SecurityException ex) {
            Log.w("error", "Couldn't open file on client side; trying server side: " + ex);
        } catch (IOException ex) {
            Log.w("error", "Couldn't open file on client side; trying server side: " + ex);
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * 找到这次数据
     */
    private static long getData2Position(long offset, long paddingData2Size) {
        // offset is the position just past the marker. Subtracting the payload length, the 4-byte
        // length field, 8 bytes and the 32-byte marker gives the payload start; a length of 0 or
        // less returns offset unchanged.
        long position;
        if (paddingData2Size > 0) {
            position = offset - paddingData2Size - 4 - 8 - 32;
        } else {
            position = offset;
        }
        return position;
    }

    /**
     * 找到data 的size 并且判断是否包含UUID
     */
    private static int getData2Length(RandomAccessFile raf, long offset) throws IOException, ExtraDataOperator.FailedException {
        // offset must exceed 32 so that a whole marker fits before it. An offset of 0 raises
        // IOException, and any other value, negatives included, raises FailedException.
        if (offset > 32) {
            // padding_pos2 is where the marker must start; the 32 bytes there must equal the
            // marker, or the block is rejected.
            long padding_pos2 = offset - 32;
            String uuid2 = FileIoUtils.readString(raf, padding_pos2, 32);
            if (!TextUtils.isEmpty(uuid2) && uuid2.equals("9c792b1ac55c40418d36ffb0d1d16b58")) {
                Logger.info("extra", "===============================");
                Logger.info("extra", "uuid2:" + uuid2);
                if (padding_pos2 - 8 - 4 < 0) {
                    throw new ExtraDataOperator.FailedException("the extra data size is invalid !!");
                }
                // The length field sits 12 bytes before the marker, past the 8 bytes that separate
                // them.
                byte[] size2Bytes = FileIoUtils.readBytes(raf, padding_pos2 - 8 - 4, 4);
                int size2 = FileIoUtils.bytesToInt(size2Bytes);
                // Rejects a length that could not fit before its own field. Example: offset 1000
                // puts the marker at 968 and the field at 956, so any length above 956 fails.
                if (size2 < 0 || size2 > padding_pos2 - 8 - 4) {
                    throw new ExtraDataOperator.FailedException("the extra data size is invalid !!");
                }
                Logger.info("extra", "===============================");
                Logger.info("extra", "size2:" + size2);
                return size2;
            } else {
                throw new ExtraDataOperator.FailedException("the file don't have extra data !!");
            }
        } else if (offset == 0) {
            throw new IOException("The file is not exist!!");
        } else {
            throw new ExtraDataOperator.FailedException("The file is too small!!");
        }
    }

    /**
     * 找到data 的size 并且判断是否包含UUID
     */
    private static int getData2Length(FileChannel filechannel, long offset) throws IOException, ExtraDataOperator.FailedException {
        // Mirrors the RandomAccessFile overload. The marker read passes no length, so how many
        // bytes it takes is left to FileIoUtils.readString.
        if (offset > 32) {
            long padding_pos2 = offset - 32;
            String uuid2 = FileIoUtils.readString(filechannel, padding_pos2);
            if (!TextUtils.isEmpty(uuid2) && uuid2.equals("9c792b1ac55c40418d36ffb0d1d16b58")) {
                Logger.info("extra", "===============================");
                Logger.info("extra", "uuid2:" + uuid2);
                if (padding_pos2 - 8 - 4 < 0) {
                    throw new ExtraDataOperator.FailedException("the extra data size is invalid !!");
                }
                byte[] bytes = FileIoUtils.readBytes(filechannel, padding_pos2 - 8 - 4, 4);
                // A null channel read becomes an IOException here, before bytesToInt would see it.
                if (bytes == null) {
                    throw new IOException("string size is empty or null!!");
                }
                int size2 = FileIoUtils.bytesToInt(bytes);
                if (size2 < 0 || size2 > padding_pos2 - 8 - 4) {
                    throw new ExtraDataOperator.FailedException("the extra data size is invalid !!");
                }
                Logger.info("extra", "===============================");
                Logger.info("extra", "size2:" + size2);
                return size2;
            } else {
                throw new ExtraDataOperator.FailedException("the file don't have extra data !!");
            }
        } else if (offset == 0) {
            throw new IOException("The file is not exist!!");
        } else {
            throw new ExtraDataOperator.FailedException("The file is too small!!");
        }
    }

    /**
     * Scans only the final 4096 bytes, so a marker that ends further back is not found, and a file
     * shorter than 4096 bytes always gives -1.
     */
    private static int getUUID2Offset(RandomAccessFile raf, long length) throws IOException {
        int offset = -1;
        if (length >= 0 && length - 4096 >= 0) {
            byte[] tempBytes = FileIoUtils.readBytes(raf, length - 4096, 4096);
            String tempStr = new String(tempBytes);
            // The text check decodes with the platform charset; the exact position comes from the
            // byte search below, which returns the first match in the window.
            if (tempStr.contains("9c792b1ac55c40418d36ffb0d1d16b58")) {
                int index = getByteIndexOf(tempBytes, "9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                // Example: a marker filling the last 32 bytes starts at index 4064, so offset is
                // 4096 - (4064 + 32) = 0; a marker ending 100 bytes early gives 100.
                offset = 4096 - (index + "9c792b1ac55c40418d36ffb0d1d16b58".getBytes().length);
                if (offset > 0) {
                    Log.w("extra", "tempStr:   " + tempStr);
                    Log.e("extra", "length:4096 index:" + index + " offset:" + offset);
                }
            } else {
                Log.w("extra", "file don't have extra data!!");
            }
        } else {
            Log.e("extra", "file to small or is empty!! ");
        }
        return offset;
    }

    private static int getUUID2Offset(FileChannel filechannel, long length) throws IOException {
        int offset = -1;
        if (length >= 0 && length - 4096 >= 0) {
            byte[] tempBytes = FileIoUtils.readBytes(filechannel, length - 4096, 4096);
            String tempStr = "";
            // A null buffer leaves tempStr empty and falls into the not-found branch, returning
            // -1.
            if(tempBytes != null){
                tempStr = new String(tempBytes);
            }
            if (tempBytes != null && tempStr.contains("9c792b1ac55c40418d36ffb0d1d16b58")) {
                int index = getByteIndexOf(tempBytes, "9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                offset = 4096 - (index + "9c792b1ac55c40418d36ffb0d1d16b58".getBytes().length);
                if (offset > 0) {
                    Log.w("extra", "tempStr:   " + tempStr);
                    Log.e("extra", "length:4096 index:" + index + " offset:" + offset);
                }
            } else {
                Log.w("extra", "file don't have extra data!!");
            }
        } else {
            Log.e("extra", "file to small or is empty!! ");
        }
        return offset;
    }

    /**
     * 查找一个小的字节在大字节的哪个位置
     */
    private static int getByteIndexOf(byte[] bytes, byte[] key) {
        // Tries each start index where the key still fits and returns the first full match,
        // stopping the inner loop at the first mismatch. An empty key never reaches the match
        // test, so it gives -1.
        for (int i = 0; i < bytes.length; i++) {
            if (bytes.length - i >= key.length) {
                for (int j = 0; j < key.length; j++) {
                    if (key[j] != bytes[i + j]) {
                        break;
                    }
                    if (j == key.length - 1) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }


    /**
     * read extra data from video file
     *
     * @return the decoded extra data, or null if none was found
     */
    public PBExtraData getPBExtraData() throws IOException {
        // The path target is tried before the uri; with neither set, bytes stays null and null is
        // returned without touching any file.
        byte[] bytes = null;
        if (mFilePath != null) {
            bytes = read(mFilePath);
        } else if (mUri != null) {
            bytes = read(mContext, mUri);
        }

        if (bytes != null) {
            // Protobuf decoding can throw IOException on malformed bytes, and that exception
            // reaches the caller.
            return PBExtraData.ADAPTER.decode(bytes);
        } else {
            return null;
        }
    }

    /**
     * save extra data to a file
     *
     * @param pbExtraData      protocol buffer [PBExtraData] object
     * @return isSuccess
     */
    public boolean commit(PBExtraData pbExtraData) {
        // A null object or an unset target gives false with no write; otherwise the result of the
        // matching save is returned.
        byte[] bytes = null;
        if (pbExtraData != null) {
            bytes = PBExtraData.ADAPTER.encode(pbExtraData);
        }
        if (bytes != null) {
            if (mFilePath != null) {
                return save(bytes, mFilePath);
            } else if (mUri != null) {
                return save(bytes, mContext, mUri);
            }
        }

        return false;
    }

    /**
     * Opens the file read-write and picks one of three cases: no new-style block in the last 4096
     * bytes, one ending exactly at the file end, or one followed by other bytes. Each case cuts
     * the file at the chosen start and writes payload, length, 8 zero bytes, marker, then any
     * saved tail.
     */
    private static boolean save(byte[] bytes, String filePath) {

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "rw");
            long length = raf.length();
            int offset = getUUID2Offset(raf, length);

            // find pb data for saving at first
            if (offset < 0) {
                byte[] tail = null;
                // Falls back to the older marker only to decide where the new block goes; the
                // older block itself ends up inside the saved tail.
                offset = getUUIDOffset(raf, length);
                long data2Length = 0;
                long offsetBeforeUUID = length;
                // check the data
                if (offset >= 0) {
                    offsetBeforeUUID = length - offset;
                    // A bad older block is ignored: data2Length stays 0, so the new block goes
                    // right after that marker.
                    try {
                        data2Length = getDataLength(raf, offsetBeforeUUID);
                    } catch (ExtraDataOperator.FailedException e) {
                        // do nothing
                    }
                }
                // Puts the new block in front of any older block so both survive. Example: in a
                // 5000-byte file whose older block has a 200-byte payload and ends 100 bytes
                // before the end, offsetBeforeUUID is 4900 and dataPosition is 4900 - 200 - 4 - 4
                // - 32 = 4660. Bytes 4660 to 4999 are kept in tail and written again after the new
                // block. With no older marker, dataPosition equals the file length and the block
                // is simply appended.
                long dataPosition = getDataPosition(offsetBeforeUUID, (int) data2Length);
                if (dataPosition != length) {
                    // store the progressData
                    tail = FileIoUtils.readBytes(raf, dataPosition, (int) (length - dataPosition));
                    Log.i("ggggggg", "bytes:" + bytes.length + " l:" + tail.length);
                    Log.i("ggggggg", "bytes:" + new String(bytes) + " l:" + new String(tail));
                }
                // join boot & progressData
                raf.getChannel().truncate(dataPosition);
                raf.seek(dataPosition);
                raf.write(bytes);
                // The length goes out as four bytes through FileIoUtils conversions, the form
                // bytesToInt turns back into the length on read.
                raf.writeBytes(FileIoUtils.bytesToString(FileIoUtils.intToBytes(bytes.length)));
                // The 8 bytes between the length and the marker are written as zeros.
                byte versionByte[] = new byte[8];
                raf.write(versionByte);
                raf.writeBytes("9c792b1ac55c40418d36ffb0d1d16b58");
                if (tail != null) {
                    raf.write(tail);
                }
            } else if (offset == 0) {
                Log.e("tip", "the last info is pbextradata!!!!!");
                // Replaces the last block in place: the file is cut at the old payload start, and
                // the new block becomes the new end.
                long data2Length = getData2Length(raf, length);
                long dataPosition = getData2Position(length, (int) data2Length);
                // join boot & progressData
                raf.getChannel().truncate(dataPosition);
                raf.write(bytes);
                raf.writeBytes(FileIoUtils.bytesToString(FileIoUtils.intToBytes(bytes.length)));
                byte versionByte[] = new byte[8];
                raf.write(versionByte);
                raf.writeBytes("9c792b1ac55c40418d36ffb0d1d16b58");
            }else {
                // Example: length 9000 and offset 100 put the marker end at 8900. With a 300-byte
                // old payload, dataPosition is 8900 - 344 = 8556, the last 100 bytes become the
                // tail, and the file ends up 8556 + new payload + 44 + 100 bytes long.
                long lengthBeforeUUID = length - offset;
                long data2Length = getData2Length(raf, lengthBeforeUUID);
                long dataPosition = getData2Position(lengthBeforeUUID, (int) data2Length);

                // store the progressData
                byte[] tail = FileIoUtils.readBytes(raf, lengthBeforeUUID, (int) (length - lengthBeforeUUID));
                // join boot & progressData
                raf.getChannel().truncate(dataPosition);

                Log.i("ggggggg", "bytes:" + bytes.length + " l:" + tail.length);
                Log.i("ggggggg", "bytes:" + new String(bytes) + " l:" + new String(tail));

                raf.write(bytes);
                raf.writeBytes(FileIoUtils.bytesToString(FileIoUtils.intToBytes(bytes.length)));
                byte versionByte[] = new byte[8];
                raf.write(versionByte);
                raf.writeBytes("9c792b1ac55c40418d36ffb0d1d16b58");
                raf.write(tail);
            }
        } catch (ExtraDataOperator.FailedException e) {
            // FailedException can only come from getData2Length, which runs before any truncate,
            // so in that case the file is left unchanged.
            return false;
        } catch (IOException e) {
            Log.e("extra", filePath + " error:" + e.getMessage());
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when no exception occurred.
        return true;
    }

    /**
     * Same three cases as the path version over one descriptor opened read-write: reads use the
     * input stream's channel, and writes use the output stream and its channel.
     */
    private static boolean save(byte[] bytes, Context context, Uri uri) {

        boolean success = true;
        AssetFileDescriptor afd = null;
        try {
            // If the provider refuses read-write access, the SecurityException or IOException is
            // logged below and false is returned.
            afd = context.getContentResolver().openAssetFileDescriptor(uri, "rw");
            FileInputStream inputStream = afd.createInputStream();
            FileOutputStream outputStream = afd.createOutputStream();
            long size = inputStream.getChannel().size();
            int offset = getUUID2Offset(inputStream.getChannel(), size);

            // find pb data for saving at first
            if (offset < 0) {
                byte[] tail = null;
                offset = getUUIDOffset(inputStream.getChannel(), size);
                long data2Length = 0;
                long offsetBeforeUUID = size;
                // check the data
                if (offset >= 0) {
                    offsetBeforeUUID = size - offset;
                    try {
                        data2Length = getDataLength(inputStream.getChannel(), offsetBeforeUUID);
                    } catch (ExtraDataOperator.FailedException e) {
                        // do nothing
                    }
                }
                long dataPosition = getDataPosition(offsetBeforeUUID, (int) data2Length);
                if (dataPosition != size) {
                    // store the progressData
                    tail = FileIoUtils.readBytes(inputStream.getChannel(), dataPosition, (int) (size - dataPosition));
                    Log.i("ggggggg", "bytes:" + bytes.length + " l:" + tail.length);
                    Log.i("ggggggg", "bytes:" + new String(bytes) + " l:" + new String(tail));
                }
                // join boot & progressData
                outputStream.getChannel().truncate(dataPosition);
                // The position is set explicitly, so writing starts at dataPosition wherever the
                // earlier reads left off.
                outputStream.getChannel().position(dataPosition);
                outputStream.write(bytes);
                outputStream.write(FileIoUtils.bytesToString(FileIoUtils.intToBytes(bytes.length)).getBytes());
                byte versionByte[] = new byte[8];
                outputStream.write(versionByte);
                outputStream.write("9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                if (tail != null) {
                    outputStream.write(tail);
                }
            } else if (offset == 0) {
                Log.e("tip", "the last info is pbextradata!!!!!");
                long data2Length = getData2Length(inputStream.getChannel(), size);
                long dataPosition = getData2Position(size, (int) data2Length);
                // join boot & progressData
                outputStream.getChannel().truncate(dataPosition);
                outputStream.write(bytes);
                outputStream.write(FileIoUtils.bytesToString(FileIoUtils.intToBytes(bytes.length)).getBytes());
                byte versionByte[] = new byte[8];
                outputStream.write(versionByte);
                outputStream.write("9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
            }else {
                long lengthBeforeUUID = size - offset;
                long data2Length = getData2Length(inputStream.getChannel(), lengthBeforeUUID);
                long dataPosition = getData2Position(lengthBeforeUUID, (int) data2Length);

                // store the progressData
                byte[] tail = FileIoUtils.readBytes(inputStream.getChannel(), lengthBeforeUUID, (int) (size - lengthBeforeUUID));
                // join boot & progressData
                outputStream.getChannel().truncate(dataPosition);

                Log.i("ggggggg", "bytes:" + bytes.length + " l:" + tail.length);
                Log.i("ggggggg", "bytes:" + new String(bytes) + " l:" + new String(tail));

                outputStream.write(bytes);
                outputStream.write(FileIoUtils.bytesToString(FileIoUtils.intToBytes(bytes.length)).getBytes());
                byte versionByte[] = new byte[8];
                outputStream.write(versionByte);
                outputStream.write("9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                outputStream.write(tail);
            }

        } catch (ExtraDataOperator.FailedException e) {
            Log.e("extra", uri + " FailedException:" + e.getMessage());
            return false;
        } catch (SecurityException ex) {
            Log.w("error", "Couldn't open file on client side; trying server side: " + ex);
            return false;
        } catch (IOException ex) {
            Log.w("error", "Couldn't open file on client side; trying server side: " + ex);
            return false;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returned only when no exception occurred; every failure returns false from its catch.
        return success;
    }

    /**
     * * 通过offset找到当前文件的数据协议position
     */
    private static long getDataPosition(long offset, int paddingDataSize) {
        // Same idea as getData2Position for the older layout, which has 4 bytes instead of 8
        // between the length and the marker, 40 bytes of overhead in all. Example: offset 3000 and
        // length 100 give 2860.
        long position;
        if (paddingDataSize > 0) {
            position = offset - paddingDataSize - 4 - 4 - 32;
        } else {
            position = offset;
        }
        return position;
    }

    /**
     * * 查询当前文件的数据协议长度并且判断是否文件包含标记
     */
    private static int getDataLength(RandomAccessFile raf, long offset) throws IOException, ExtraDataOperator.FailedException {
        if (offset > 32) { // 假如文件大于标记
            long paddingPos = offset - 32;
            String uuid = FileIoUtils.readString(raf, paddingPos, 32); // 读取标记
            if (!TextUtils.isEmpty(uuid) && uuid.equals("8db42d694ccc418790edff439fe026bf")) { // 该文件存在数据协议，则读取长度
                // sizePos is 4 bytes before the marker, and the length is read from the 4 bytes
                // before that.
                long sizePos = paddingPos - 4;
                if (sizePos - 4 < 0) {
                    throw new ExtraDataOperator.FailedException("the extra data size is invalid !!");
                }
                // This read's result is discarded; only the next read supplies the length.
                FileIoUtils.readBytes(raf, sizePos, 4);
                byte[] size = FileIoUtils.readBytes(raf, sizePos - 4, 4);
                int result = FileIoUtils.bytesToInt(size);
                // Example: offset 500 puts the marker at 468 and the length field at 460, so
                // lengths up to 460 pass and larger ones throw.
                if (result < 0 || result > sizePos - 4) {
                    throw new ExtraDataOperator.FailedException("the extra data size is invalid !!");
                }
                Logger.info("extra", "===============================");
                Logger.info("extra", "size:" + result);
                return result;
            } else {
                throw new ExtraDataOperator.FailedException("the file don't have extra data !!");
            }
        } else if (offset == 0) {
            throw new IOException("The file is not exist!!");
        } else {
            throw new ExtraDataOperator.FailedException("The file is too small!!");
        }
    }

    /**
     * * 查询当前文件的数据协议长度并且判断是否文件包含标记
     */
    private static int getDataLength(FileChannel filechannel, long offset) throws IOException, ExtraDataOperator.FailedException {
        // Mirrors the RandomAccessFile overload, adding a null check on the length bytes before
        // they are converted.
        if (offset > 32) { // 假如文件大于标记
            long paddingPos = offset - 32;
            String uuid = FileIoUtils.readString(filechannel, paddingPos); // 读取标记
            if (!TextUtils.isEmpty(uuid) && uuid.equals("8db42d694ccc418790edff439fe026bf")) { // 该文件存在数据协议，则读取长度
                long sizePos = paddingPos - 4;
                if (sizePos - 4 < 0) {
                    throw new ExtraDataOperator.FailedException("the extra data size is invalid !!");
                }
                FileIoUtils.readBytes(filechannel, sizePos, 4);
                byte[] sizeBytes = FileIoUtils.readBytes(filechannel, sizePos - 4, 4);
                if (sizeBytes == null) {
                    throw new IOException("string size is empty or null!!");
                }
                int result = FileIoUtils.bytesToInt(sizeBytes);
                if (result < 0 || result > sizePos - 4) {
                    throw new ExtraDataOperator.FailedException("the extra data size is invalid !!");
                }
                Logger.info("extra", "===============================");
                Logger.info("extra", "size:" + result);
                return result;
            } else {
                throw new ExtraDataOperator.FailedException("the file don't have extra data !!");
            }
        } else if (offset == 0) {
            throw new IOException("The file is not exist!!");
        } else {
            throw new ExtraDataOperator.FailedException("The file is too small!!");
        }
    }

    /**
     * * 在文件末尾查询标记的偏移量
     *
     * @return the distance from the end of the marker to the end of the file, or -1 if not found
     */
    private static int getUUIDOffset(RandomAccessFile raf, long length) throws IOException {
        // Same window search as getUUID2Offset, but for the older marker; save calls it only when
        // the new-style marker is absent.
        int offset = -1;
        if (length >= 0 && length - 4096 >= 0) {
            byte[] tempBytes = FileIoUtils.readBytes(raf, length - 4096, 4096);
            String tempStr = new String(tempBytes);
            if (tempStr.contains("8db42d694ccc418790edff439fe026bf")) {
                int index = getByteIndexOf(tempBytes, "8db42d694ccc418790edff439fe026bf".getBytes());
                // A value of 0 means the older marker ends the file, and getDataLength then works
                // from offsetBeforeUUID equal to the length.
                offset = 4096 - (index + "8db42d694ccc418790edff439fe026bf".getBytes().length);
                if (offset > 0) {
                    Log.w("extra", "tempStr:   " + tempStr);
                    Log.e("extra", "length:4096 index:" + index + " offset:" + offset);
                }
            } else {
                Log.w("extra", "file don't have extra data!!");
            }
        } else {
            Log.e("extra", "file to small or is empty!! ");
        }
        return offset;
    }

    /**
     * * 在文件末尾查询标记的偏移量
     *
     * @return the distance from the end of the marker to the end of the file, or -1 if not found
     */
    private static int getUUIDOffset(FileChannel filechannel, long length) throws IOException {
        // Same as the RandomAccessFile version, except that a null read is treated as not found.
        int offset = -1;
        if (length >= 0 && length - 4096 >= 0) {
            byte[] tempBytes = FileIoUtils.readBytes(filechannel, length - 4096, 4096);
            String tempStr = "";
            if(tempBytes != null){
                tempStr = new String(tempBytes);
            }
            if (tempBytes != null && tempStr.contains("8db42d694ccc418790edff439fe026bf")) {
                int index = getByteIndexOf(tempBytes, "8db42d694ccc418790edff439fe026bf".getBytes());
                offset = 4096 - (index + "8db42d694ccc418790edff439fe026bf".getBytes().length);
                if (offset > 0) {
                    Log.w("extra", "tempStr:   " + tempStr);
                    Log.e("extra", "length:4096 index:" + index + " offset:" + offset);
                }
            } else {
                Log.w("extra", "file don't have extra data!!");
            }
        } else {
            Log.e("extra", "file to small or is empty!! ");
        }
        return offset;
    }
}
