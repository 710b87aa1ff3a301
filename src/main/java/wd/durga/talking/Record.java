/*
 * Captures microphone audio on its own thread and hands a voice-triggered clip to a Handler. The
 * constructor gets a working AudioRecord from findAudioRecord. startRecord opens a session in
 * which run reads buffers, measures the level of each one, and copies them into a 1,000,000-byte
 * array from the second loud buffer on. A later drop in level starts a 650 ms StopTimerTask; when
 * it fires, run posts the bytes and their length as MSG_PLAYBACK. The flags are shared by the
 * caller's thread, this thread and the timer thread.
 */
package wd.durga.talking;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class Record extends Thread {
    public static final String TAG = Record.class.getSimpleName();
    public static final int DEFAULT_LP = 73;
    /**
     * Capacity of the capture array; at 24050 Hz, 16-bit stereo (4 bytes per frame) is 96200 bytes
     * per second, so the array holds about 10.4 s.
     */
    public static final int SIZE = 1000000;
    public static final int CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Static, so a rate set by findAudioRecord in one instance is the first rate the next instance
     * tries.
     */
    public static int FREQUENCY = 24050;
    // 备用采样率，按顺序尝试
    private static final int[] mSampleRates = new int[]{44100, 22050, 16000,
            11025, 8000};
    private AudioRecord audioRecord = null;
    private int bufferSize;
    /**
     * buffer holds the latest read; buffer_temp keeps the first loud buffer of a session so it can
     * be put ahead of the copied audio once capture starts.
     */
    private byte[] buffer, buffer_temp;
    private byte[] array = new byte[SIZE];
    private volatile boolean isFinish = false;
    /**
     * Set only in the constructor, so only the very first buffer this object reads is dropped.
     */
    private boolean isFirst = true;
    private volatile boolean isNotFullData = false;
    private volatile boolean isRec = false;
    private boolean isRecord = false;
    private volatile boolean isStartRecord = false;
    private volatile boolean isStop = false;
    private volatile boolean isTimerStart = false;
    private Handler handler;
    private Timer recordTimer = new Timer();
    private int size = 0;

    public Record(Handler handler) {
        this.handler = handler;
        isNotFullData = false;
        isStop = false;
        isFirst = true;
        audioRecord = findAudioRecord();
        if (bufferSize > 0)
            buffer = new byte[bufferSize];
    }

    /**
     * Tries FREQUENCY, then each fallback rate in order, and returns the first recorder that
     * reaches STATE_INITIALIZED, releasing each one that does not; returns null if none does.
     * FREQUENCY is overwritten with every fallback rate tried, and bufferSize keeps the value from
     * the last attempt.
     */
    public AudioRecord findAudioRecord() {
        AudioRecord recorder = null;
        // 获取缓冲区的大小, 单位是字节
        bufferSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);

        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
            recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    FREQUENCY, CHANNEL, ENCODING, bufferSize);
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                return recorder;
            recorder.release();
        }

        for (int rate : mSampleRates) {
            try {
                bufferSize = AudioRecord.getMinBufferSize(rate, CHANNEL,
                        ENCODING);

                if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                    FREQUENCY = rate;
                    recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                            FREQUENCY, CHANNEL, ENCODING, bufferSize);
                    if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                        return recorder;
                    recorder.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isRec() {
        return isRec;
    }

    public void startRecord() {
        isStartRecord = true;
        isNotFullData = true;
    }

    /**
     * Makes run leave its read loop without posting MSG_PLAYBACK; only StopTimerTask clears isStop
     * again.
     */
    public void stopRecord() {
        isStop = true;
        isStartRecord = false;
        isNotFullData = false;
    }

    /**
     * isFinish, which ends run's outer loop, is set only when a recorder existed.
     */
    public void close() {
        try {
            if (recordTimer != null)
                recordTimer.cancel();
            isStartRecord = false;
            isRec = false;
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                isFinish = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (!isFinish) {
            if (isStartRecord) {
                array = new byte[SIZE];
                size = 0;
                boolean isListen = true;
                // Quiet buffers never reset count_lp, so capture starts on the second loud buffer
                // even when quiet ones come between them.
                int count_lp = 0;
                if (audioRecord != null) {
                    audioRecord.startRecording();
                    while (isNotFullData) {
                        Arrays.fill(buffer, (byte) 0);
                        // 从录音设备读取字节到buffer
                        audioRecord.read(buffer, 0, buffer.length);
                        if (isFirst) {
                            isFirst = false;
                            continue;
                        }
                        // 获取此录音数据的分贝数
                        try {
                            double prms = getPrms(buffer);
                            // Example: an RMS of 2 gives 20·log10(2/0.00002) = 100, then 100 − 80
                            // = 20. To exceed DEFAULT_LP the truncated decibel value must reach
                            // 154, which takes an RMS of about 1002.
                            int lp = getLp(prms, 0.00002, -80);
                            if (isRecord) {
                                if (lp <= DEFAULT_LP) {
                                    isRecord = false;
                                    if (recordTimer != null)
                                        recordTimer.cancel();
                                    // A drop to the threshold starts a 650 ms countdown, and
                                    // copying goes on until StopTimerTask fires.
                                    TimerTask stoptask = new StopTimerTask();
                                    recordTimer = new Timer();
                                    recordTimer.schedule(stoptask, 650);
                                    isTimerStart = true;
                                }
                            } else {
                                if (lp > DEFAULT_LP) {
                                    count_lp++;
                                    // A loud buffer after the first starts capture and cancels any
                                    // pending stop timer, so sound that resumes lengthens the
                                    // clip; MSG_LISTEN is sent at most once per session.
                                    if (count_lp != 1) {
                                        isTimerStart = true;
                                        isRecord = true;
                                        isRec = true;
                                        if (recordTimer != null)
                                            recordTimer.cancel();
                                        recordTimer = new Timer();

                                        if (isListen) {
                                            handler.sendEmptyMessage(Constants.MSG_LISTEN);
                                            isListen = false;
                                        }
                                    } else
                                        buffer_temp = buffer.clone();
                                }
                            }
                            // 把录入的数据写到数组中
                            if (isTimerStart) {
                                if (buffer_temp != null) {
                                    for (int i = 0; i < buffer_temp.length; i++)
                                        array[size + i] = buffer_temp[i];
                                    size += buffer_temp.length;
                                    buffer_temp = null;
                                }
                                for (int i = 0; i < buffer.length; i++)
                                    array[size + i] = buffer[i];
                                size += buffer.length;
                                // Ends the session before the next buffer could overrun; for
                                // example, with 4096-byte buffers it ends once size passes 995904.
                                if (size + buffer.length > SIZE)
                                    isNotFullData = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    if (recordTimer != null)
                        recordTimer.cancel();
                    isRec = false;
                    // Clearing isStartRecord makes the outer loop wait for the next startRecord.
                    // DATA_SIZE tells the receiver how much of the array was filled.
                    if (audioRecord != null && !isStop) {
                        isStartRecord = false;
                        Message m = handler.obtainMessage();
                        m.what = Constants.MSG_PLAYBACK;
                        Bundle b = new Bundle();
                        b.putInt(Constants.DATA_SIZE, size);
                        b.putByteArray(Constants.DATA_ARRAY, array);
                        m.setData(b);
                        handler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int getLp(double prms, double pref, int shum) {
        double lp = 20 * Math.log10(prms / pref);
        return ((int) lp) + shum;
    }

    /**
     * Sums the squares of buffer.length / 2 little-endian 16-bit samples but divides by the byte
     * count, so the result is the samples' RMS divided by √2.
     */
    private double getPrms(byte[] buffer) {
        double sum = 0;
        for (int i = 0; i < buffer.length / 2; i++) {
            short m = getShort(buffer[i * 2], buffer[i * 2 + 1]);
            sum += m * m;
        }
        return Math.sqrt(sum / buffer.length);
    }

    /**
     * The mask stops the low byte from being sign-extended. Example: 0x34, 0x12 gives 0x1234 =
     * 4660, and 0x00, 0xFF gives −256.
     */
    private short getShort(byte argB1, byte argB2) {
        return (short) (argB2 << 8 | argB1 & 0xff);
    }

    /**
     * Runs on the Timer's own thread and ends both copying and the read loop.
     */
    class StopTimerTask extends TimerTask {
        @Override
        public void run() {
            isTimerStart = false;
            isNotFullData = false;
            isStop = false;
        }
    }
}
