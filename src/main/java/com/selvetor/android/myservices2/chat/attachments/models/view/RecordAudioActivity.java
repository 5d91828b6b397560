/*
 * Records microphone audio as raw 16-bit mono PCM at 8 kHz into the file path given in the intent,
 * then on send rewrites that file through WavIO with a WAV header. A background thread reads from
 * AudioRecord and appends to the file while a handler runnable counts the allowed seconds down on
 * screen and stops recording at zero. One button changes its id from record to stop to send, and
 * onClick dispatches on that current id, so the steps must happen in that order. The volatile
 * mIsRecording flag and a join on the thread make sure writing has ended before the recorder is
 * released. Unless send succeeds, the result is RESULT_CANCELED and onDestroy deletes the file.
 */
package com.selvetor.android.myservices2.chat.attachments.models.view;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.chat.attachments.managers.WavIO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordAudioActivity extends Activity implements View.OnClickListener {
    /**
     * Bytes per 16-bit PCM sample. Used for the byte conversion, the byte rate and the block
     * align.
     */
    private static final int BYTES_PER_ELEMENT = 2;

    /**
     * Samples read per loop pass, so each pass writes 1024*2 = 2048 bytes.
     */
    private static final int BUFFER_ELEMENTS_2_REC = 1024;

    private static final int RECORDER_SAMPLERATE = 8000;

    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;

    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Written on the UI thread and read by the recording thread's loop, so it must stay volatile
     * for the loop to see the stop.
     */
    private volatile boolean mIsRecording = false;

    private Thread mRecordingThread;

    private AudioRecord mAudioRecorder = null;

    /**
     * Remaining seconds. The countdown runnable decrements it, so after recording has started it
     * no longer holds the original limit.
     */
    private int mMaxLength;

    /**
     * Starts at 0, which equals RESULT_CANCELED. Only a successful send changes it, and onDestroy
     * deletes the file whenever it is still cancelled.
     */
    private int mResultCode;

    private String mFilePath;

    private Handler mHandler;

    private Runnable mChangeLengthRunnable = new Runnable() {

		@Override
		public void run() {
			// Shows the current value and then decrements it. With a limit of 2, the calls at 0 s,
			// 1 s and 2 s show 0:02, 0:01 and 0:00. The last call leaves -1, so the recorder stops
			// about 2 seconds after starting.
			mLengthTextView.setText(getMinuteString(mMaxLength--));
			if (mMaxLength >= 0) {
				mHandler.postDelayed(mChangeLengthRunnable, 1000);
			} else {
				stopRecorder();
			}
		}
	};

    private Button mRecordButton;

    private TextView mLengthTextView;

    private static final int DEFAULT_LENGTH_VALUE = 120;

    public static final String OUTPUT_FILE_PATH = "output";

    public static final String OUTPUT_MAX_LENGTH = "max-length";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFilePath = getIntent().getStringExtra(OUTPUT_FILE_PATH);
        mHandler = new Handler();
        if (mFilePath == null) {
            mResultCode = RESULT_CANCELED;
            Toast.makeText(this, "Invalid file path", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // The limit is in seconds, and it defaults to 120 (2:00) when the caller gives none.
            mMaxLength = getIntent().getIntExtra(OUTPUT_MAX_LENGTH, DEFAULT_LENGTH_VALUE);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.record_audio_layout);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The button is looked up by R.id.record only once, because stopRecorder and startRecorder
        // change its id. A later lookup by the old id in a repeated onStart would no longer find
        // it.
        if (mRecordButton == null) {
            mRecordButton = (Button) findViewById(R.id.record);
        }
        mRecordButton.setOnClickListener(this);
        mLengthTextView = (TextView) findViewById(R.id.audio_interval);
        mLengthTextView.setText(getMinuteString(mMaxLength));
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }
    
    /**
     * Formats seconds as m:ss, padding seconds below 10: 125 gives "2:05" and 7 gives "0:07".
     */
    private String getMinuteString(int length){
    	StringBuilder builder = new StringBuilder();
    	builder.append(length / 60);
    	builder.append(":");
    	if( length % 60 < 10 ){
    		builder.append("0");	
    	}
    	builder.append(length % 60);
    	
    	return builder.toString();
    }

    @Override
    protected void onDestroy() {
    	// Removes the pending countdown tick first, so it cannot fire on a destroyed activity.
    	mHandler.removeCallbacks(mChangeLengthRunnable);
    	// A recorder still present means recording was never stopped, so the take is discarded as
    	// cancelled.
    	if (mAudioRecorder != null) {
    		joinRecordingThread();
    		mAudioRecorder.stop();
			mAudioRecorder.release();
			mAudioRecorder = null;
			mResultCode = RESULT_CANCELED;
			setResult(RESULT_CANCELED);
        }
    	if( mFilePath != null && mResultCode == RESULT_CANCELED ){
    		File file = new File(mFilePath);
            if (file.exists()) {
                file.delete();
            }
    	}
        super.onDestroy();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.record) {
            startRecorder();
        } else if (v.getId() == R.id.stop) {
            stopRecorder();
        } else if (v.getId() == R.id.send) {
            send();
        } else if (v.getId() == R.id.cancel) {
            cancelActivity();
        }
    }

    private void stopRecorder() {
    	mHandler.removeCallbacks(mChangeLengthRunnable);
        if (mAudioRecorder != null) {
            // The writer thread is joined before stop and release, so it has left its read loop
            // before the recorder goes away.
            joinRecordingThread();
            mAudioRecorder.stop();
            mAudioRecorder.release();
            mAudioRecorder = null;

        }
        // Turns the same button into the send button. The next click on it reaches send through
        // onClick.
        mRecordButton.setId(R.id.send);
        mRecordButton.setText(R.string.send);
    }

    private void joinRecordingThread() {
        // Clearing the flag ends the writer loop after its current read. If the join is
        // interrupted, the interrupt status is restored.
        mIsRecording = false;
        if (mRecordingThread != null) {
            try {
                mRecordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mRecordingThread = null;
        }
    }

    private void cancelActivity() {
        if (mAudioRecorder != null) {
            joinRecordingThread();
            mAudioRecorder.stop();
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
        mResultCode = RESULT_CANCELED;
        setResult(RESULT_CANCELED);
        finish();
    }

    private void send() {
        try {
            File file = new File(mFilePath);
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            // The whole recorded PCM file is read into memory as the WAV data.
            byte[] pcmSoundData = new byte[(int) file.length()];
            inputStream.read(pcmSoundData, 0, (int) file.length());

            WavIO wavIO = new WavIO(mFilePath);
            // The RIFF chunk size is the data length plus the 36 header bytes that follow the size
            // field. The format fields describe 1-channel PCM at 8000 Hz with 2-byte samples, so
            // the byte rate is 8000*2 = 16000.
            wavIO.setMyChunkSize((int) file.length() + 36);
            wavIO.setMySubChunk1Size(16L);
            wavIO.setMyFormat(1);
            wavIO.setMyChannels(1L);
            wavIO.setMySampleRate((long) RECORDER_SAMPLERATE);
            wavIO.setMyByteRate((long) (RECORDER_SAMPLERATE * BYTES_PER_ELEMENT));
            wavIO.setMyBlockAlign(BYTES_PER_ELEMENT);
            wavIO.setMyBitsPerSample(BYTES_PER_ELEMENT * 8);
            wavIO.setMyDataSize(pcmSoundData.length);
            wavIO.setMyData(pcmSoundData);

            wavIO.save();
            mResultCode = RESULT_OK;
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed_to_save_recorded_audio, Toast.LENGTH_LONG).show();
            mResultCode = RESULT_CANCELED;
            setResult(RESULT_CANCELED);
        } finally {
            // The activity always finishes after a send attempt. On failure the result is
            // RESULT_CANCELED, so onDestroy deletes the file.
            finish();
        }
    }

    private void startRecorder() {
        try {
            // Uses the minimum buffer size AudioRecord reports for these settings.
            int bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                    RECORDER_AUDIO_ENCODING);
            mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                    RECORDER_AUDIO_ENCODING, bufferSize);
            mAudioRecorder.startRecording();

            mIsRecording = true;
            Thread recordingThread = new Thread(new Runnable() {
                public void run() {
                    writeAudioDataToFile();
                }
            }, "AudioRecorder Thread");
            recordingThread.start();
            mRecordingThread = recordingThread;
            mRecordButton.setId(R.id.stop);
            mRecordButton.setText(R.string.stop);
            // Runs the countdown once right away, showing the full limit and scheduling the next
            // tick one second later.
            mChangeLengthRunnable.run();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unable_to_record_audio, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Splits each sample into two bytes, low byte first (little-endian, as WAV expects): 0x1234
     * becomes 0x34, 0x12. The source buffer is zeroed as it goes.
     */
    private byte[] short2byte(short[] sData) {
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * BYTES_PER_ELEMENT];

        for (int i = 0; i < shortArrsize; i++) {
            bytes[i * BYTES_PER_ELEMENT] = (byte) (sData[i] & 0xff);
            bytes[i * BYTES_PER_ELEMENT + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }
        return bytes;

    }

    private void writeAudioDataToFile() {
        short sData[] = new short[BUFFER_ELEMENTS_2_REC];
        FileOutputStream os = null;

        try {
            // If the output file cannot be opened, the thread ends without writing, while the UI
            // still shows recording in progress.
            os = new FileOutputStream(mFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Runs on the recording thread until joinRecordingThread clears the flag.
        while (mAudioRecorder != null && mIsRecording) {
            mAudioRecorder.read(sData, 0, BUFFER_ELEMENTS_2_REC);

            Log.i("Audio Recording", String.format("%s%s", "Short wirting to file", sData.toString()));

            try {
                // writes the data to file from buffer
                // stores the voice buffer
                byte bData[] = short2byte(sData);
                os.write(bData, 0, BUFFER_ELEMENTS_2_REC * BYTES_PER_ELEMENT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
