/*
 * Thread that plays one byte buffer of 16-bit stereo PCM through a streaming AudioTrack on the
 * system stream, then sends MSG_RECORD to the handler. Callers must call setData before start, and
 * run releases the track, so each instance plays only once. findAudioTrack picks the sample rate
 * by trying FREQUENCY, then twice Record.FREQUENCY, then a list of standard rates.
 */
package wd.durga.talking;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

public class Playback extends Thread
{
    public static final String TAG = Playback.class.getSimpleName();
    
    private int size;
    private byte[] array;

    private int bufSize;

    private boolean isPlay;

    private Handler handler;
    /**
     * Static and overwritten by findAudioTrack with the rate that worked, so later instances try
     * that rate first.
     */
    private static int FREQUENCY = 40000;
    private static final int CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    
    private AudioTrack audioTrack;
    
    private static final int[]mSampleRates = new int[] { 44100, 22050, 16000, 11025, 8000 };

    
    public Playback(Handler handler)
    {    	
    	bufSize = AudioTrack.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
    	isPlay = false;
        this.handler = handler;
        audioTrack = findAudioTrack();
        
    }
    
    /**
     * Returns the first track that reaches STATE_INITIALIZED, or null if none does; when
     * getMinBufferSize returns ERROR_BAD_VALUE for a rate, that rate is skipped without building a
     * track.
     */
    public AudioTrack findAudioTrack() {
        AudioTrack mAudioTrack;
        bufSize = AudioTrack.getMinBufferSize(FREQUENCY,CHANNEL, ENCODING);
        if (bufSize != AudioTrack.ERROR_BAD_VALUE) {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, FREQUENCY,CHANNEL, ENCODING, bufSize,AudioTrack.MODE_STREAM);
            
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                
                return mAudioTrack;
            }
        }
        FREQUENCY = Record.FREQUENCY * 2;
        bufSize = AudioTrack.getMinBufferSize(FREQUENCY,CHANNEL, ENCODING);
        if (bufSize != AudioTrack.ERROR_BAD_VALUE) {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, FREQUENCY,CHANNEL, ENCODING, bufSize,AudioTrack.MODE_STREAM);
            
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            	
            	return mAudioTrack;
            }
        }
        // Fall back to the first standard sample rate that gives a working track
        for (int rate : mSampleRates) {
          try {
              bufSize = AudioTrack.getMinBufferSize(rate,CHANNEL, ENCODING);
              if (bufSize != AudioTrack.ERROR_BAD_VALUE) {
                  // Set before the track is built, so FREQUENCY holds the last rate tried even
                  // when that track fails to initialise.
                  FREQUENCY = rate;
                  mAudioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, FREQUENCY,CHANNEL, ENCODING, bufSize,AudioTrack.MODE_STREAM);
                  
                  if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                  	
                  	return mAudioTrack;
                  }
                }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        }
        // With no usable rate the constructor stores null; run then throws on play, and its catch
        // sets isPlay to false without sending any message.
        return null;
    }
    
    public boolean isPlay()
    {
        return isPlay;
    }
    
    /**
     * Stops and releases the track if it is still held, then clears isPlay.
     */
    public void stopPlay()
    {
    	
        System.gc();
        if(audioTrack != null){
        	audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        isPlay = false;

    }
    
    public void setData(int size, byte[] array)
    {
        this.size = size;
        this.array = array;
    }
    
    @Override
    public void run()
    {
        try
        {
            isPlay = true;
            
            audioTrack.play();
            // In stream mode this call blocks until size bytes from the start of array are queued,
            // so stop runs only after the whole buffer has been written.
            audioTrack.write(array, 0, size);
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            
            if(isPlay) handler.sendEmptyMessage(Constants.MSG_RECORD);
            isPlay = false;
        }
        catch(Exception e)
        {
            isPlay = false;
            e.printStackTrace();
        }
    }
}
