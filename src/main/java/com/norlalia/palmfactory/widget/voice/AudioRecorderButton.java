package com.norlalia.palmfactory.widget.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norlalia.palmfactory.utils.FileTools;

import java.io.File;

/**
 * Hold to record a voice note, release to finish: the recording goes to the voice cache and its
 * length in seconds and path are reported. Speech is not recognised here, so the text is "".
 * Recordings under one second are dropped.
 */
public class AudioRecorderButton extends AppCompatImageView {

    public interface AudioFinishRecordListener {
        void onFinish(int seconds, String filePath, String text);
    }

    private AudioFinishRecordListener listener;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecordListener(AudioFinishRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                start();
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                finish(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                finish(false);
                return true;
        }
        return true;
    }

    private void start() {
        File file = new File(FileTools.Companion.getVoiceFileCachePath("voice_" + System.currentTimeMillis() + ".amr"));
        file.getParentFile().mkdirs();
        filePath = file.getPath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            // No microphone or no permission: nothing is recorded.
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    /** Stops recording; reports it when keep is set and it lasted a second or more, else deletes it. */
    private void finish(boolean keep) {
        if (recorder == null) {
            return;
        }
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped too soon after starting: the file holds no audio.
            keep = false;
        }
        recorder.release();
        recorder = null;
        if (keep && seconds >= 1 && listener != null) {
            listener.onFinish(seconds, filePath, "");
        } else {
            new File(filePath).delete();
        }
    }
}
