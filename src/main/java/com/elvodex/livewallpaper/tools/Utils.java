/*
 * Static helpers shared across the wallpaper: random draws, mapping of fixed color codes to float
 * RGB/RGBA arrays, RGB/HSV conversion, packing bytes and arrays into native-order direct NIO
 * buffers, duration text, file, asset, raw resource and internal storage reading and writing,
 * package and network queries, long-log chunking, point-in-polygon and double-tap tests. The
 * random helpers that take no Random parameter draw from CustomApplication.getGenerator(), and the
 * Android lookups go through CustomApplication.getContext(), so both must be ready before these
 * methods run. The asset, internal-file and raw-resource readers all pass their stream to
 * readStreamToString, which closes it.
 */
package com.elvodex.livewallpaper.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.ViewConfiguration;

import com.elvodex.livewallpaper.lightningstorm.lite.CustomApplication;
import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Random;

public class Utils
{
    /* Color indexes */
    public static final int R = 0;
    /**
     * Indexes into the three-element float arrays that colorToRGB and HSVtoRGB fill.
     */
    public static final int G = 1;
    public static final int B = 2;

    /* HSV indexes */
    public static final int H = 0;
    /**
     * Indexes into an hsv array: hue in degrees, saturation and value.
     */
    public static final int S = 1;
    public static final int V = 2;

    /**
     * Codes accepted by colorToRGB and colorToRGBA; each selects one fixed RGB triple there.
     */
    public static final int COLOR_RED = 1;
    public static final int COLOR_GREEN = 4;
    public static final int COLOR_BLUE = 5;
    public static final int COLOR_WHITE = -1;
    public static final int COLOR_GRAY = 0;
    public static final int COLOR_ORANGE = 2;
    public static final int COLOR_YELLOW = 3;
    public static final int COLOR_INDIGO = 6;
    public static final int COLOR_PURPLE = 7;
    /**
     * Keeps only the low eight bits, so a negative byte promoted to int (for example -1 becoming
     * 0xFFFFFFFF) contributes just 0xFF.
     */
    private static final int MASK = 0xFF;
    /**
     * Chunk length used by logLongString for each log call.
     */
    private static final int MAX_LOG_CHAR_SIZE = 1000;

    private static final String LOGTAG = Prefs.createLogtag("Utils");

    /**
     * Result lies in [minValue, maxValue): nextInt gives 0 to (max - min - 1), then min is added;
     * Random.nextInt throws if maxValue is not above minValue.
     */
    public static int getRandomInt(Random generator, int minValue, int maxValue)
    {
        return generator.nextInt(maxValue - minValue) + minValue;
    }

    /**
     * Scales nextFloat in [0, 1) onto [minValue, maxValue); e.g. 0.25 with range 2..6 gives 3.
     */
    public static float getRandomFloat(Random generator, float minValue, float maxValue)
    {
        return generator.nextFloat() * (maxValue - minValue) + minValue;
    }

    /**
     * Returns a new array per call; a code not in the switch leaves all three channels at 0
     * (black).
     */
    public static float[] colorToRGB(int color)
    {
        float[] result = new float[3];

        switch (color)
        {
            case COLOR_WHITE:
                result[R] = 1.0f;
                result[G] = 1.0f;
                result[B] = 1.0f;
                break;

            case COLOR_GRAY:
                result[R] = 0.5f;
                result[G] = 0.5f;
                result[B] = 0.5f;
                break;

            case COLOR_RED:
                result[R] = 0.8f;
                result[G] = 0.0f;
                result[B] = 0.0f;
                break;

            case COLOR_ORANGE:
                result[R] = 0.8f;
                result[G] = 0.62f;
                result[B] = 0.0f;
                break;

            case COLOR_YELLOW:
                result[R] = 0.8f;
                result[G] = 0.8f;
                result[B] = 0.0f;
                break;

            case COLOR_GREEN:
                result[R] = 0.0f;
                result[G] = 0.5f;
                result[B] = 0.0f;
                break;

            case COLOR_BLUE:
                result[R] = 0.0f;
                result[G] = 0.0f;
                result[B] = 0.8f;
                break;

            case COLOR_INDIGO:
                result[R] = 0.45f;
                result[G] = 0.0f;
                result[B] = 0.555f;
                break;

            case COLOR_PURPLE:
                result[R] = 0.76f;
                result[G] = 0.45f;
                result[B] = 0.76f;
                break;
        }

        return result;
    }

    // Time constants
    public static final long SECOND_MILLIS = 1000;
    /**
     * Each unit is built from the one before it, so a day is 86,400,000 ms and a week 604,800,000
     * ms.
     */
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    public static final long WEEK_MILLIS = 7 * DAY_MILLIS;

    /**
     * Builds text from the largest nonzero unit down, e.g. 3,723,000 ms gives hours 1, minutes 2,
     * seconds 3, so "1 hour 2 minutes 3 seconds " with a trailing space. Days wrap at 365, and
     * milliseconds appear only when every larger unit is zero, e.g. 500 gives "500ms".
     */
    public static String getDurationBreakdown(long millis) {
        // A negative value is only logged; formatting still continues with it.
        if(millis < 0)
        {
            Log.i(LOGTAG, String.format("Duration must be greater than zero! It is %d",millis));
        }

        int milliseconds = (int) millis % 1000;
        int seconds = (int) (millis / SECOND_MILLIS) % 60 ;
        int minutes = (int) ((millis / MINUTE_MILLIS) % 60);
        int hours   = (int) ((millis / HOUR_MILLIS) % 24);
        int days  = (int) ((millis/ DAY_MILLIS) % 365);
        StringBuilder sb = new StringBuilder();

        boolean wroteToString = false;
        if (days>0)
        {
            sb.append(days);
            sb.append(getPluralOrSingle(days,
                                        " day ",
                                        " days "));
            wroteToString = true;
        }

        if (hours>0)
        {
            sb.append(hours);
            sb.append(getPluralOrSingle(hours,
                                        " hour ",
                                        " hours "
            ));
            wroteToString = true;
        }

        if (minutes>0)
        {
            sb.append(minutes);
            sb.append(getPluralOrSingle(minutes,
                                        " minute ",
                                        " minutes "));
            wroteToString = true;
        }

        if (seconds>0)
        {
            sb.append(seconds);
            sb.append(getPluralOrSingle(seconds,
                                        " second ",
                                        " seconds "));
            wroteToString = true;
        }

        // Falls back to the millisecond remainder so an input below one second still yields text.
        if (!wroteToString)
        {
            sb.append(milliseconds);
            sb.append("ms");
        }

        return sb.toString();

    }

    /**
     * Only exactly 1 takes the singular; 0 and every other count take the plural.
     */
    private static String getPluralOrSingle(int n,String singleReturn, String pluralReturn)
    {
        if (n==1)
            return singleReturn;
        return pluralReturn;
    }

    /**
     * Returns false when the path already exists, whether it is a directory or a file; mkdirs also
     * creates missing parents.
     */
    public static boolean createNewDir(String dirname) throws IOException
    {
        File dir = new File(dirname);
        return (!dir.exists()) ? dir.mkdirs() : false;
    }

    /**
     * Returns false without touching an existing file.
     */
    public static boolean createNewFile(String filename) throws IOException
    {
        File file = new File(filename);
        return (!file.exists()) ? file.createNewFile() : false;
    }

    public static boolean deleteFile(String filename)
    {
        return deleteFile(new File(filename));
    }

    /**
     * Deletes a directory's contents depth-first, recursing into subdirectories, so the final
     * delete on f acts on an emptied directory; for a plain file only the last line runs. Results
     * of the inner deletes are ignored, so a leftover child makes the returned value false.
     */
    public static boolean deleteFile(File f)
    {
        if(f.exists() && f.isDirectory())
        {
            File[] files = f.listFiles();
            for(int i = 0; i < files.length; ++i)
            {
                if(files[i].isDirectory())
                {
                    deleteFile(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }

        return f.delete();
    }

    /** Check {@link ConnectivityManager#getActiveNetworkInfo()} to see if there is an active network interface */
    public static boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) CustomApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network yields false instead of dereferencing null.
        return network != null ? network.isConnected() : false;
    }

    /** Check {@link Environment#getExternalStorageState()} to see if we have external storage that we can read and write to */
    public static boolean isExternalStorageMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean fileExists(String path)
    {
        File f = new File(path);
        return f.exists();
    }

    public static boolean canRead(String path)
    {
        File f = new File(path);

        // A missing path gives false before any permission check.
        return f.exists() && f.canRead();

    }

    public static void copyFile(File src, File dst) throws IOException
    {
        // Copying a file onto itself is skipped, because opening the output stream would truncate
        // the source first.
        if(!src.equals(dst))
        {
            FileChannel inChannel = new FileInputStream(src).getChannel();
            FileChannel outChannel = null;
            try
            {
                outChannel = new FileOutputStream(dst).getChannel();
                // Transfers the whole source from offset 0 in one call, writing into dst from its
                // start.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            finally
            {
                if(inChannel != null)
                {
                    inChannel.close();
                }
                if(outChannel != null)
                {
                    outChannel.close();
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; both streams are closed in every outcome,
     * even on failure, so callers must not use them afterwards.
     */
    public static void copyFile(InputStream inputStream, OutputStream os) throws IOException
    {
        byte[] bytes = new byte[1024];
        int read;
        try
        {
            while((read = inputStream.read(bytes)) != -1)
            {
                os.write(bytes, 0, read);
            }
        }
        finally
        {
            inputStream.close();
            os.flush();
            os.close();
        }
    }

    public static float getMedianValue(float a, float b)
    {
        // Midpoint computed as a plus half the gap, e.g. a = 2, b = 6 gives 4; the order of a and
        // b does not change the result.
        return ((b - a) / 2) + a;
    }

    /**
     * @return inklusiver Randomint
     */
    public static int getRandomIntIn(int a, int b)
    {
        // nextInt(b - a + 1) makes both ends reachable: a = 2, b = 5 draws 0..3, shifted to 2..5.
        return CustomApplication.getGenerator().nextInt(b - (a - 1)) + a;
    }

    /**
     * * @return exklusiver Randomint
     */
    public static int getRandomIntEx(int a, int b)
    {
        // Upper bound excluded: a = 2, b = 5 draws 0..2, shifted to 2..4.
        return CustomApplication.getGenerator().nextInt(b - a) + a;
    }

    public static float getRandomFloatBetweenRanges(float minValue0,
                                                    float maxValue0,
                                                    float minValue1,
                                                    float maxValue1)
    {
        float val = 0;

        // Each range is picked with equal chance regardless of its width, so a narrow range gets
        // its values far more densely than a wide one.
        int ranSelection = CustomApplication.getGenerator().nextInt(2);
        if(ranSelection == 0)
        {
            val = getRandomFloat(minValue0, maxValue0);
        }
        else
        {
            val = getRandomFloat(minValue1, maxValue1);
        }

        return val;
    }

    /**
     * Generate random float between two values
     */
    public static float getRandomFloat(float minFltValue, float maxFltValue)
    {
        return CustomApplication.getGenerator().nextFloat() * (maxFltValue - minFltValue) + minFltValue;
    }

    /**
     * Get a weighted random float value.
     *
     * @return weighted random value
     */
    public static float getWeightedRandomFloat(float[] weightValues, float minFltValue, float maxFltValue)
    {
        // Splits [min, max) into one equal slice per weight and picks a slice by its weight, then
        // a uniform value inside it. With weights {0.5, 0.3, 0.2} over 0..3 the edges are 0, 1, 2,
        // 3; a draw of 0.6 passes the first bound of 0.5 and returns a value in [0, 1), while 0.3
        // reaches the second bound of 0.2 and returns a value in [1, 2).
        float stepValue = (maxFltValue - minFltValue) / weightValues.length;

        // Step values in float array.
        float stepValues[] = new float[weightValues.length + 1];
        for(int i = 0; i < stepValues.length; i++)
        {
            stepValues[i] = minFltValue + i * stepValue;
        }

        float probability = CustomApplication.getGenerator().nextFloat();
        float lowerBounds = 1.0f;
        // Bounds fall from 1.0 by each weight, so the first weight claims the top of the
        // probability range and later ones the lower parts.
        for(int i = 0; i < weightValues.length; i++)
        {
            lowerBounds -= weightValues[i];
            if(probability >= lowerBounds)
            {
                return getRandomFloat(stepValues[i], stepValues[i + 1]);
            }
        }

        // Returned only when no slice matched, e.g. weights summing below 1 with a draw under the
        // remaining bound.
        return -1.0f;
    }

    /**
     * Generate random boolean value.
     */
    public static boolean nextBoolean()
    {
        return CustomApplication.getGenerator().nextBoolean();
    }

    /**
     * Convert a byte array to a 32bit float value. Assuming the byte
     * array is in ordered in Big Endian.
     *
     * @param array byte array with size 4
     */
    public static float byteArrayToFloat(byte[] array)
    {
        int intBits = 0;
        // i walks the array forward while shifter counts 3 down to 0, so array[0] lands in the top
        // byte and array[3] in the bottom byte; only the first four entries are read.
        for(int shifter = 3, i = 0; shifter >= 0; shifter--, i++)
        {
            intBits |= (array[i] & MASK) << (shifter * 8);
        }

        return Float.intBitsToFloat(intBits);
    }

    /**
     * Convert a float to a byte array in BigEndian order.
     *
     * @param value float value
     * @return byte array
     */
    public static byte[] floatToByteArray(float value)
    {
        // The raw bit pattern is kept, so NaN payloads survive the round trip through
        // byteArrayToFloat.
        int bits = Float.floatToRawIntBits(value);
        return Utils.intToByteArray(bits);
    }

    /**
     * Convert a 32bit int to byte array in
     * BigEndian order.
     *
     * @param data int value
     * @return byte array
     */
    public static byte[] intToByteArray(int data)
    {
        byte[] result = new byte[4];
        for(int i = 0; i < result.length; i++)
        {
            // Offsets run 24, 16, 8, 0, putting the most significant byte first: 0x01020304 gives
            // {1, 2, 3, 4}; the unsigned shift keeps sign bits out of the lower bytes.
            int offset = (result.length - 1 - i) * 8;
            result[i] = (byte) ((data >>> offset) & MASK);
        }

        return result;
    }

    /**
     * Create direct int buffer in native byte order.
     *
     * @param intArray intArray
     * @return intbuffer
     */
    public static IntBuffer makeIntBuffer(int[] intArray)
    {
        // Four bytes per int; native order lets native consumers such as OpenGL read the values as
        // written.
        ByteBuffer bb = ByteBuffer.allocateDirect(intArray.length * 4);
        bb.order(ByteOrder.nativeOrder());
        IntBuffer result = bb.asIntBuffer();
        result.put(intArray);
        ((Buffer) result).position(0);
        return result;
    }

    /**
     * Create direct float buffer in native byte order.
     *
     * @param floatArray floatArray
     * @return floatbuffer
     */
    public static FloatBuffer makeFloatBuffer(float[] floatArray)
    {
        // Same layout as makeIntBuffer, four bytes per float in native order with the position
        // rewound after filling.
        ByteBuffer bb = ByteBuffer.allocateDirect(floatArray.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer result = bb.asFloatBuffer();
        result.put(floatArray);
        ((Buffer) result).position(0);
        return result;
    }

    /**
     * Create direct bytebuffer.
     *
     * @return bytebuffer
     */
    public static ByteBuffer makeByteBuffer(byte[] byteArray)
    {
        // Byte data has no endianness, so no order is set here.
        ByteBuffer bb = ByteBuffer.allocateDirect(byteArray.length);
        bb.put(byteArray);
        ((Buffer) bb).position(0);
        return bb;
    }

    /**
     * Transform a rgb color value to an hsv representation.
     *
     * @param hsv result array, valid size of 3
     * @param rgb color array that should be converted, valid
     *            size of 3
     */
    void RGBtoHSV(float[] hsv, float[] rgb)
    {
        float min, max, delta;
        min = Math.min(Math.min(rgb[0], rgb[1]), rgb[2]);
        max = Math.max(Math.max(rgb[0], rgb[1]), rgb[2]);
        hsv[2] = max; // v
        delta = max - min;

        // A zero delta means all channels are equal, which also covers black and avoids dividing
        // by max = 0 below.
        if(delta != 0)
        {
            hsv[1] = delta / max; // s
        }
        else
        {
            // r = g = b, s = 0, h is undefined
            hsv[1] = 0;
            // Black and greys have no hue, so -1 marks it. Callers need to handle this before they
            // use hsv[0] as an angle.
            hsv[0] = -1;
            return;
        }

        // Ties pick red first, then green; each branch gives a position within a 60-degree sector
        // counted from the largest channel's own base sector.
        if(rgb[0] == max)
        {
            // between yellow & magenta
            hsv[0] = (rgb[1] - rgb[2]) / delta;
        }
        else if(rgb[1] == max)
        {
            // between cyan & yellow
            hsv[0] = 2 + (rgb[2] - rgb[0]) / delta;
        }
        else
        {
            // between magenta & cyan
            hsv[0] = 4 + (rgb[0] - rgb[1]) / delta;
        }

        hsv[0] *= 60; // degrees

        // Red-largest colors leaning toward blue give negative sectors, e.g. rgb(1, 0, 0.5) yields
        // -30, wrapped to 330.
        if(hsv[0] < 0)
        {
            hsv[0] += 360;
        }
    }

    /**
     * Transform a hsv color value to an rgb representation.
     *
     * @param hsv color array that should be converted, valid
     *            size of 3
     * @param rgb result array, valid size of 3
     */
    public static void HSVtoRGB(float[] hsv, float[] rgb)
    {
        int i;
        float f, p, q, t;

        // Zero saturation returns grey at value level before the hue is read, so the -1 hue from
        // RGBtoHSV is harmless here.
        if(hsv[1] == 0)
        {
            // achromatic (grey)
            rgb[R] = rgb[G] = rgb[B] = hsv[2];
            return;
        }

        hsv[0] /= 60; // sector 0 to 5
        i = (int) Math.floor(hsv[0]);
        f = hsv[0] - i; // fractional part of h
        // p is the lowest channel, q falls and t rises across the sector as f goes from 0 to 1.
        p = hsv[2] * (1 - hsv[1]);
        q = hsv[2] * (1 - hsv[1] * f);
        t = hsv[2] * (1 - hsv[1] * (1 - f));

        switch(i)
        {
            case 0:
                rgb[R] = hsv[2];
                rgb[G] = t;
                rgb[B] = p;
                break;
            case 1:
                rgb[R] = q;
                rgb[G] = hsv[2];
                rgb[B] = p;
                break;
            case 2:
                rgb[R] = p;
                rgb[G] = hsv[2];
                rgb[B] = t;
                break;
            case 3:
                rgb[R] = p;
                rgb[G] = q;
                rgb[B] = hsv[2];
                break;
            case 4:
                rgb[R] = t;
                rgb[G] = p;
                rgb[B] = hsv[2];
                break;
            // Catches sector 5 and any other index, such as 6 from a hue of exactly 360, treating
            // it like sector 5.
            default: // case 5:
                rgb[R] = hsv[2];
                rgb[G] = p;
                rgb[B] = q;
                break;
        }
    }

    /**
     * Fill the color array with new values.
     */
    public static void fillColorArray(float[] colorArray, float red, float green, float blue, float alpha)
    {
        colorArray[0] = red;
        colorArray[1] = green;
        colorArray[2] = blue;
        colorArray[3] = alpha;
    }

    /**
     * Copies the three channels from colorToRGB and sets alpha to 1, fully opaque.
     */
    public static float[] colorToRGBA(int color)
    {
        float[] result = new float[4];
        float[] rgb = colorToRGB(color);
        for(int i = 0; i < result.length; i++)
        {
            if(i == result.length - 1)
            {
                result[i] = 1.0f;
            }
            else
            {
                result[i] = rgb[i];
            }
        }
        return result;
    }

    /**
     * Reads only the first three entries of rgb; the break after alpha stops the loop before
     * rgb[3] would be read.
     */
    public static float[] rgbToRgba(float[] rgb)
    {
        float[] result = new float[4];
        for(int i = 0; i < result.length; i++)
        {
            if(i == result.length - 1)
            {
                result[i] = 1.0f;
                break;
            }
            result[i] = rgb[i];
        }
        return result;
    }

    public static boolean isPackageInstalled(String packagename)
    {
        PackageManager pm = CustomApplication.getContext().getPackageManager();
        boolean appInstalled;
        try
        {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            pm.getPackageInfo(packagename, 0);
            appInstalled = true;

        }
        catch(PackageManager.NameNotFoundException e)
        {
            appInstalled = false;
        }
        return appInstalled;
    }

    public static boolean isPackageRunning(String packagename)
    {
        ActivityManager m = (ActivityManager) CustomApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Inspects at most the five tasks returned and compares each task's base activity package.
        List<ActivityManager.RunningTaskInfo> rs = m.getRunningTasks(5);
        for(int i = 0; i < rs.size(); i++)
        {
            ActivityManager.RunningTaskInfo ar = rs.get(i);

            if(ar.baseActivity.getPackageName().equals(packagename))
                return true;
        }
        return false;
    }

    public static File getInternalDir()
    {
        return (CustomApplication.getContext().getFilesDir());
    }

    /**
     * Returns null when the asset cannot be opened or read; the error is only printed.
     */
    public static String readAssetFile(String assetFileName)
    {
        AssetManager manager = CustomApplication.getContext().getAssets();

        String fileContents = null;
        try
        {
            InputStream inputStream = manager.open(assetFileName);
            fileContents = readStreamToString(inputStream);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return fileContents;
    }

    public static boolean internalFileExists(String fileName)
    {
        // Matches exact names in the app's private files directory; a null list counts as not
        // found.
        String[] fileList = CustomApplication.getContext().fileList();

        if(fileList != null)
        {
            for(String f : fileList)
            {
                if(fileName.equals(f))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks existence first, so a missing file returns null without an exception; read errors
     * also yield null.
     */
    public static String readInternalFile(String assetFileName)
    {
        String output = null;
        if(internalFileExists(assetFileName))
        {
            try
            {
                InputStream inputStream = CustomApplication.getContext().openFileInput(assetFileName);
                output = readStreamToString(inputStream);
            }
            catch(IOException e)
            {
                Log.i(LOGTAG, "can't open" + assetFileName, e);
            }
        }

        return output;
    }

    /**
     * Returns null when the resource stream fails with an IOException.
     */
    public static String readRawFileToString(int rawResourceID)
    {
        String output = null;
        try
        {
            Resources res = CustomApplication.getContext().getResources();
            InputStream in_s = res.openRawResource(rawResourceID);
            output = readStreamToString(in_s);
        }
        catch(IOException e)
        {
            Log.i(LOGTAG, "can't open raw resource" + rawResourceID, e);
        }

        return output;
    }

    /**
     * Lines are appended without their line separators, so "a\nb" comes back as "ab"; decoding
     * uses the platform default charset.
     */
    public static String readStreamToString(InputStream is) throws IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        StringBuilder total = new StringBuilder();

        String line;
        try
        {
            while((line = br.readLine()) != null)
            {
                total.append(line);
            }
        }
        finally
        {
            // The stream is closed here, so callers need not close it.
            br.close();
        }

        return total.toString();
    }

    /**
     * Creates or truncates baseDir/fileName and writes the text in the platform default charset.
     * Failures are printed and swallowed, so the returned File is not proof of a successful write.
     */
    public static File writeStringToFile(File baseDir, String fileName, String stringContent)
    {
        File outputFile = null;
        OutputStreamWriter outputWriter = null;
        FileOutputStream fOut = null;
        try
        {
            outputFile = new File(baseDir, fileName);
            if(!outputFile.exists())
                outputFile.createNewFile();

            fOut = new FileOutputStream(outputFile);
            outputWriter = new OutputStreamWriter(fOut);

            outputWriter.write(stringContent);
            outputWriter.flush();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The writer is closed before the stream it wraps, flushing any pending characters
                // first.
                if(outputWriter != null)
                    outputWriter.close();
                if(fOut != null)
                    fOut.close();
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        return outputFile;
    }

    /**
     * Writes to the app's private files directory, replacing earlier contents; the returned File
     * points at that same location through getInternalDir, whether or not the write succeeded.
     */
    public static File writeStringToFile(String fileName, String stringContent)
    {
        OutputStreamWriter outputWriter = null;
        FileOutputStream fOut = null;
        try
        {
            fOut = CustomApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            outputWriter = new OutputStreamWriter(fOut);

            outputWriter.write(stringContent);
            outputWriter.flush();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(outputWriter != null)
                    outputWriter.close();
                if(fOut != null)
                    fOut.close();
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return new File(getInternalDir(),fileName);
    }

    /**
     * Does nothing when external storage is not mounted; any existing file of that name is deleted
     * first, and write errors are only printed.
     */
    public static void writeImageToExternalStorage(String fname, Bitmap bitmap)
    {
        if(isExternalStorageMounted())
        {
            File externalRootDir = Environment.getExternalStorageDirectory();
            Log.i(LOGTAG, String.format("Writing %s to %s", fname, externalRootDir.getPath().toString()));

            File file = new File(externalRootDir, fname);
            if(file.exists())
            {
                file.delete();
            }
            try
            {
                FileOutputStream out = new FileOutputStream(file);
                try
                {
                    // PNG is lossless, so the quality argument of 90 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                }
                finally
                {
                    out.close();
                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits text into 1000-character calls: length 2500 gives numLogs 2 and logs [0, 1000),
     * [1000, 2000), [2000, 2500). An exact multiple, or an empty string, ends with an empty chunk.
     */
    public static void logLongString(String tag, String longString)
    {
        int numLogs = longString.length() / MAX_LOG_CHAR_SIZE;
        for(int i = 0; i <= numLogs; i++)
        {
            int startIndex = i * MAX_LOG_CHAR_SIZE;
            int endIndex = (i + 1) * MAX_LOG_CHAR_SIZE;
            if(endIndex > longString.length())
            {
                endIndex = longString.length();
            }
            Log.v(tag, longString.substring(startIndex, endIndex));
        }
    }

    /**
     * Joins elements with glue between them only; one element comes back alone, and an empty array
     * gives null instead of "".
     */
    public static String combine(String[] s, String glue)
    {
        int k = s.length;
        if(k == 0)
        {
            return null;
        }
        StringBuilder out = new StringBuilder();
        out.append(s[0]);
        for(int x = 1; x < k; ++x)
        {
            out.append(glue).append(s[x]);
        }
        return out.toString();
    }

    /**
     * Returns null when the package is not installed or its info cannot be read.
     */
    public static String getAppVersionName(String packageId)
    {
        if(Utils.isPackageInstalled(packageId))
        {
            try
            {
                PackageInfo pi = getPackageInfoFromInstalledApp(packageId);
                return pi.versionName;
            }
            catch(PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Boxed so null can stand for not installed or lookup failure.
     */
    public static Integer getAppVersionCode(String packageId)
    {
        if(Utils.isPackageInstalled(packageId))
        {
            try
            {
                return getPackageInfoFromInstalledApp(packageId).versionCode;
            }
            catch(PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static PackageInfo getPackageInfoFromInstalledApp(String packagename) throws PackageManager.NameNotFoundException
    {
        PackageManager manager = CustomApplication.getContext().getPackageManager();
        // GET_ACTIVITIES also fills the activity list in the returned info, beyond the version
        // fields.
        PackageInfo info = manager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        return info;
    }

    /**
     * Even-odd ray test: each edge from vertex j to i that straddles the horizontal line through
     * testy and crosses it to the right of testx flips the result. For the unit square 0..1, the
     * point (0.5, 0.5) crosses only the right edge, so it is inside.
     */
    public static boolean pointInPoly(int nvert, float[] vertx, float[] verty, float testx, float testy)
    {
        int i, j;
        boolean c = false;
        // j starts at the last vertex, then trails i by one, so the closing edge from the last
        // vertex back to the first is tested too.
        for(i = 0, j = nvert - 1; i < nvert; j = i++)
        {
            // The straddle check ensures the two vertex y values differ, so the division that
            // finds the crossing x is never by zero.
            if(((verty[i] > testy) != (verty[j] > testy)) &&
               (testx < (vertx[j] - vertx[i]) * (testy - verty[i]) / (verty[j] - verty[i]) + vertx[i]))
                c = !c;
        }
        return c;
    }

    /**
     * Boxes each element in order into a new array of the same length; an empty input gives an
     * empty array.
     */
    public static Integer[] convert(int[] intArray)
    {
        int i = 0;
        Integer[] newIntegerArray = new Integer[intArray.length];
        for(int intValue : intArray) {
            newIntegerArray[i++] = intValue;
        }
        return newIntegerArray;
    }

    /**
     * A tap counts as the second of a double tap only if it comes within the platform timeout and
     * lies inside the density-scaled slop circle around the previous tap.
     */
    public static boolean consideredDoubleTap(int xPreviousPosition, int yPreviousPosition, long previousTimeMillis,
                                              int xCurrentPosition, int yCurrentPosition, long currentTimeMillis)
    {
        ViewConfiguration configuration = ViewConfiguration.get(CustomApplication.getContext());
        final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        final float doubleTapSlop = configuration.getScaledDoubleTapSlop();
        final float doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;

        int deltaX = xPreviousPosition - xCurrentPosition;
        int deltaY = yPreviousPosition - yCurrentPosition;

        boolean timeWithinDoubleTapRange = currentTimeMillis - previousTimeMillis < doubleTapTimeout;
        // Squared distances are compared, which avoids a square root: a move of 3 by 4 pixels
        // gives 25, checked against slop squared.
        boolean movementWithinDoubleTapRange = deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;

        return timeWithinDoubleTapRange && movementWithinDoubleTapRange;
    }

}
