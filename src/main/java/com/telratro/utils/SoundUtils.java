/*
 * Helpers for 16-bit little-endian PCM audio. They find a working microphone recorder, measure a
 * buffer's peak, upsample to 44100 Hz, write WAV files, build a clip from random asset samples and
 * slice arrays. createWav and getNextSample share the static lastId and random, so the order of
 * calls affects which samples are picked.
 */
package com.telratro.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.telratro.constants.WConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

public class SoundUtils {

    //TAGS
    private static String LOG_TAG = WConstants.LOG_TAG + SoundUtils.class.getSimpleName();
    /**
     * findAudioRecord tries these rates in this order.
     */
    private static int[] mSampleRates = new int[] {11025, 8000, 22050, 44100 };

    private static int lastId = 0;
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Reads byte pairs as little-endian signed 16-bit samples, e.g. 0x10,0x01 gives 16 + 256 =
     * 272. Returns 0 for empty or all-negative input and ignores an odd trailing byte.
     */
    public static int getPeak(byte[] x) {
        int maxVal = 0;
        for (int i = 0; i < x.length - 1; i += 2) {
            // The low byte is unsigned; only the high byte carries the sign.
            int signal = x[i] & 0xff;
            signal += x[i + 1] * 256;
            if (signal > maxVal) {
                maxVal = signal;
            }
        }
        return maxVal;
    }

    /**
     * Writes a 44-byte header fixed to mono, 16-bit, 44100 Hz, so the data must already be in that
     * form, e.g. from convertWav. For 1000 data bytes the RIFF size field holds 1036.
     */
    public static void saveToWav(byte[] wav, String filename) {

        FileOutputStream fos = null;
        byte[] header = new byte[]{
                0x52, 0x49, 0x46, 0x46, //'RIFF'
                (byte)((wav.length + 36) & 0xff), (byte)(((wav.length + 36) >> 8) & 0xff), (byte)(((wav.length + 36) >> 16) & 0xff), (byte)(((wav.length + 36) >> 24) & 0xff), //package size: the rest of the header and the data
                0x57, 0x41, 0x56, 0x45, //'WAVE'
                0x66, 0x6d, 0x74, 0x20, //'fmt '
                0x10, 0x0, 0x0, 0x0, // size of subchunk
                0x1, 0x0, //audio format
                0x1, 0x0, //channels
                0x44, (byte)0xac, 0x0, 0x0, // sample rate
                (byte)0x88, 0x58, 0x1, 0x0, //byte rate: 44100 * 2 bytes
                0x2, 0x0, //block align: one 16-bit sample
                0x10, 0x0, //bits per sample
                0x64, 0x61, 0x74, 0x61, //'data'
                (byte)(wav.length & 0xff), (byte)((wav.length >> 8) & 0xff), (byte)((wav.length >> 16) & 0xff), (byte)((wav.length >> 24) & 0xff) //subchunk 2 size
        };

        try {
            File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            file.setWritable(true);
            // Opening the stream truncates an existing file, so the header and data replace its
            // old contents.
            fos = new FileOutputStream(file);
            fos.write(header);
            fos.write(wav);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // If the stream never opened, fos is null and the resulting exception is caught here.
            try {
                fos.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] convertWav(byte[] w, int rateSrc) {
        byte[] result = null;

        // Upsamples 16-bit mono to 44100 Hz by repeating each sample: 22050 gives 2 copies, 11025
        // gives 4, 8000 about 5.5. Any other rate returns null.
        if (44100 == rateSrc) result = w;
        else if (22050 == rateSrc) {
            // Each sample is written twice in a row, e.g. s0,s1 becomes s0,s0,s1,s1, with sample
            // i/2 landing at byte 2i.
            result = new byte[w.length * 2];
            for (int i = 0; i < w.length - 1; i+=2) {
                try {
                    result[i + i] = w[i]; result[i + i + 1] = w[i + 1];
                    result[i + i + 2] = w[i]; result[i + i + 3] = w[i + 1];
                } catch (Exception ex) {}
            }
        }
        else if (11025 == rateSrc) {
            result = new byte[w.length * 4];
            for (int i = 0; i < w.length - 1; i+=2) {
                try {
                    result[i + i + i + i] = w[i]; result[i + i + i + i + 1] = w[i + 1];
                    result[i + i + i + i + 2] = w[i]; result[i + i + i + i + 3] = w[i + 1];
                    result[i + i + i + i + 4] = w[i]; result[i + i + i + i + 5] = w[i + 1];
                    result[i + i + i + i + 6] = w[i]; result[i + i + i + i + 7] = w[i + 1];
                } catch (Exception ex) {}
            }
        }
        else if (8000 == rateSrc) {
            // Each 44100 Hz sample takes the 8000 Hz sample that covers its moment.
            result = new byte[(int) ((long) (w.length / 2) * 44100 / 8000) * 2];
            for (int i = 0; i < result.length - 1; i+=2) {
                // E.g. output sample 11 maps to 11 * 8000 / 44100 = 1, so it reads bytes 2 and 3.
                int src = (int) ((long) (i / 2) * 8000 / 44100) * 2;
                result[i] = w[src]; result[i + 1] = w[src + 1];
            }
        }
        return result;
    }

    /**
     * Tries each rate with mono before stereo and returns the first initialized recorder; the
     * caller owns and must release it. Recorders that fail to initialize are released, and null
     * means no combination worked.
     */
    public static AudioRecord findAudioRecord() {
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] {AudioFormat.ENCODING_PCM_16BIT}) {
                for (short channelConfig : new short[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        // ERROR_BAD_VALUE marks a rate and format combination the device does not
                        // support.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, bufferSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                            recorder.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Selects size consecutive asset names starting at size * choose and clamps them to the last
     * name; e.g. size 3 and choose 2 give ids 6, 7, 8. The result is exactly len bytes of those
     * samples joined back to back in random order, with the last one cut off.
     */
    public static byte[] createWav(Activity activity, int len, String[] allfiles, int size, int choose) {
        byte samples[][];
        InputStream is = null;

        String[] files = new String[size];
        for (int i = 0; i < files.length; i++) {
            int id = i + (files.length * choose);
            if (id >= allfiles.length)
                id = allfiles.length - 1;

            files[i] = allfiles[id];
        }
        samples = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {

            try {
                is = activity.getAssets().open(files[i]);
                // available() is taken as the asset's full length.
                byte[] s = new byte[is.available()];
                is.read(s);
                // The first 100 bytes of each asset are dropped before it is used.
                samples[i] = Arrays.copyOfRange(s, 100, s.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        byte[] r = new byte[len];
        Arrays.fill(r, (byte) 0);

        int j = 0;
        byte[] cur = getNextSample(samples);

        for (int i = 0; i < r.length; i++) {

            r[i] = cur[j];

            j++;
            // When a sample runs out, the next random one starts at its first byte.
            if (j >= cur.length) {
                cur = getNextSample(samples);
                j = 0;
            }

        }

        // Resetting to 0 means the first pick of the next call avoids index 0 whenever there is
        // more than one sample.
        lastId = 0;
        return r;
    }

    // Picks a random sample that differs from the previous one
    private static byte[] getNextSample(byte[][] samples) {
        int nextId = random.nextInt(samples.length);
        // With a single sample the loop is skipped and that sample repeats.
        while (nextId == lastId && samples.length > 1)
            nextId = random.nextInt(samples.length);
        lastId = nextId;
        return samples[nextId];
    }

    /**
     * Returns part ind of size partSize, with the last part shorter. E.g. for 10 bytes and
     * partSize 4, ind 0 gives bytes 0..4 and ind 2 gives 8..10. A start past the end makes
     * copyOfRange throw, and the result is then null.
     */
    public static byte[] getPart(int ind, byte[] source, int partSize) {
        byte[] bs = null;
        try {
            bs = (ind + 1) * partSize < source.length ? Arrays.copyOfRange(source, (ind) * partSize, (ind + 1) * partSize) :
                    Arrays.copyOfRange(source, (ind) * partSize, source.length);
        } catch (Exception e) {
        }
        return bs;
    }
}
