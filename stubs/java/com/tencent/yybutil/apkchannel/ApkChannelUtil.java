package com.tencent.yybutil.apkchannel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Small working replacement of the app store's channel tool. The channel is kept as the APK's
 * zip comment, which neither the V1 nor the V2 signature covers. isSignatureV2Apk looks for the
 * APK signing block's magic just before the central directory.
 */
public class ApkChannelUtil {
    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
    private static final int END_RECORD_SIZE = 22;
    private static final byte[] SIGNING_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    public static boolean isSignatureV2Apk(String apkPath) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long end = findEndRecord(apk);
            apk.seek(end + 16);
            long centralDirectory = Integer.toUnsignedLong(Integer.reverseBytes(apk.readInt()));
            if (centralDirectory < SIGNING_BLOCK_MAGIC.length) {
                return false;
            }
            byte[] magic = new byte[SIGNING_BLOCK_MAGIC.length];
            apk.seek(centralDirectory - magic.length);
            apk.readFully(magic);
            return Arrays.equals(magic, SIGNING_BLOCK_MAGIC);
        }
    }

    public static String readChannel(String apkPath) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long end = findEndRecord(apk);
            apk.seek(end + 20);
            byte[] comment = new byte[Short.toUnsignedInt(Short.reverseBytes(apk.readShort()))];
            apk.readFully(comment);
            return new String(comment, StandardCharsets.UTF_8);
        }
    }

    public static void updateChannel(String apkPath, String channel) throws IOException {
        byte[] comment = channel.getBytes(StandardCharsets.UTF_8);
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "rw")) {
            long end = findEndRecord(apk);
            apk.seek(end + 20);
            apk.writeShort(Short.reverseBytes((short) comment.length));
            apk.write(comment);
            apk.setLength(end + END_RECORD_SIZE + comment.length);
        }
    }

    /** The end-of-central-directory record: the last signature whose comment reaches the file's end. */
    private static long findEndRecord(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        for (long at = length - END_RECORD_SIZE; at >= 0 && at >= length - END_RECORD_SIZE - 0xffff; at--) {
            apk.seek(at);
            if (Integer.reverseBytes(apk.readInt()) == END_OF_CENTRAL_DIRECTORY) {
                apk.seek(at + 20);
                if (at + END_RECORD_SIZE + Short.toUnsignedInt(Short.reverseBytes(apk.readShort())) == length) {
                    return at;
                }
            }
        }
        throw new IOException("not a zip archive");
    }
}
