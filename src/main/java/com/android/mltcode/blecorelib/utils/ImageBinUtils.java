/*
 * Turns a bitmap into a binary image package. getScaleBitmap stretches a picture to screen size.
 * getPackBuffer writes a 27-byte header, an 8-byte image header starting with "BM", then every
 * pixel as 16-bit RGB565, and stores a CRC of everything after the header back into header bytes
 * 25 and 26. saveBin writes such a buffer to a file.
 */
package com.android.mltcode.blecorelib.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.android.mltcode.blecorelib.pack.Packparser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能描述: 图片转打包
 */
public class ImageBinUtils {

    /**
     * 缩放BITMAP
     *
     * @param bitMap
     * @return
     */
    public static Bitmap getScaleBitmap(Bitmap bitMap, float screenWidth, float screenHeight) {
        // Stretches to exactly screenWidth x screenHeight without keeping the aspect ratio. The
        // bitmap must be non-null and non-empty.
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = screenWidth / width;
        float scaleHeight = screenHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);// 产生缩放后的Bitmap对象
        return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
    }

    public static byte[] getPackBuffer(Bitmap map,int type) {
        if (map != null) {
            int len = map.getHeight() * map.getWidth();
            int[] rgb_pic = new int[len];
            map.getPixels(rgb_pic, 0, map.getWidth(), 0, 0, map.getWidth(),
                    map.getHeight());
            // The buffer size is header plus payload: a 240 x 240 bitmap gives len 57,600 and 27 +
            // 115,200 + 8 = 115,235 bytes, and ORG_LEN below is the payload size, 115,208.
            int head_len = 27;
            byte[] Buffer =new byte[head_len + len * 2 + 8];

            Packparser pack = new Packparser(Buffer);

            pack.writeByte((byte) 0xBC);//HEAD0
            pack.writeByte((byte) 0xAF);//HEAD1
            pack.writeByte((byte) 0x05);//MODULE
            pack.writeByte((byte) type);// TYPE_WATCHFACE
            // The header writes and skips add up to 27 bytes, ending with two CRC bytes at offsets
            // 25 and 26 that stay zero until the checksum is known.
            pack.skip(9);
            pack.writeIntLH(len * 2 + 8);//ORG_LEN
            pack.skip(4);
            pack.skip(4);
            pack.skip(2);//CRC

            pack.writeByte((byte) 'B');//B
            pack.writeByte((byte) 'M');//M

            pack.writeShortLH((short) map.getWidth());
            pack.writeShortLH((short) map.getHeight());
            pack.writeByte((byte) (16));
            pack.writeByte((byte) (0x80));
            for (int i = 0; i < len; i++) {
                // Pixels are written row by row, in the order getPixels filled the array.
                pack.writeShortHL((short) (RGB888ToRGB565((rgb_pic[i]))));
            }

            // The CRC covers only bytes from 27 on, so the still-zero CRC field does not affect
            // it; move(25) then goes back to fill that field.
            int crc = getCRC(Buffer, Buffer.length);
            pack.move(25);
            pack.writeShortLH((short) crc);

            return Buffer;
        }
        return null;
    }

    /**
     * 获取BUFFER的CRC校验的值
     *
     * @param buffer
     * @param length
     * @return
     */
    public static int getCRC(byte[] buffer, int length) {
        int i;
        int crc = 0xffff;
        // Byte-wise CRC-16 with polynomial 0x1021 and start value 0xFFFF; a length of 27 or less
        // returns 0xFFFF unchanged.
        for (i = 27; i < length; i++) {
            crc = (crc << 8 | (crc >> 8 & 0xff));
            crc = crc & 0xffff;
            crc = crc ^ (buffer[i] & 0xff);
            crc = crc ^ (crc & 0xff) >> 4;
            crc = crc & 0xffff;
            crc = crc ^ (crc << (8 + 4));
            crc = crc & 0xffff;
            crc = crc ^ (crc & 0xff) << 4 << 1;
            crc = crc & 0xffff;
        }
        return crc;
    }

    public static void saveBin(byte[] buffer, String filePath) {
        FileOutputStream fos = null;
        BufferedOutputStream bos;
        try {
            File file = new File(filePath);
            // mkdir creates only the immediate parent. If further ancestors are missing, opening
            // the stream fails and the fail message is logged.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdir();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buffer);
            bos.flush();
            bos.close();
            DebugLogger.i(ImageBinUtils.class.getName(), "saveBitmap succ");
        } catch (IOException e) {
            DebugLogger.i(ImageBinUtils.class.getName(), "saveBitmap fail");
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * RGB888转RGB565
     * @param argb
     * @return
     */
    public static int RGB888ToRGB565(int argb) {
        // Keeps the top 5, 6 and 5 bits of red, green and blue and drops alpha: 0xFFFF8040 gives
        // red 31, green 32 and blue 8, so the result is 0xFC08.
        int r = ((argb >> 19) & 0x1F) << 11;
        int g = ((argb >> 10) & 0x3F) << 5;
        int b = (argb >> 3) & 0x1F;
        return r | g | b;
    }
    
}
