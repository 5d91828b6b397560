/*
 * Builds a 44-byte PCM WAV header from values the caller sets one by one, then appends the sample
 * bytes in a single call to save. None of the header values is derived or checked here. The chunk
 * size, byte rate, block align and data size must agree with the channels, sample rate and bits
 * per sample, and with the length of the data array. For example, 16-bit mono at 8000 Hz with
 * 16000 bytes of data needs byte rate 16000, block align 2, data size 16000 and chunk size 16036.
 */
package com.selvetor.android.myservices2.chat.attachments.managers;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes PCM samples as a WAV file: the RIFF header made of the values set on it, then the data.
 * Every number is written little-endian, as the WAV format wants.
 */
public class WavIO {

	/** The path of the file to write */
	private String mPath;

	/**
	 * Header fields, in the order save writes them; each long holds an unsigned 32-bit value, and
	 * mMyChannels is written as only 16 bits.
	 */
	private long mMyChunkSize;
	private long mMySubChunk1Size;
	private int mMyFormat;
	private long mMyChannels;
	private long mMySampleRate;
	private long mMyByteRate;
	private int mMyBlockAlign;
	private int mMyBitsPerSample;
	private long mMyDataSize;
	private byte[] mMyData;

	/**
	 * @param path the path of the WAV file to write; an existing file is replaced
	 */
	public WavIO(String path) {
		mPath = path;
	}

	/**
	 * @param chunkSize the RIFF chunk size: the data size plus the 36 header bytes after the
	 *            size field
	 */
	public void setMyChunkSize(long chunkSize) {
		mMyChunkSize = chunkSize;
	}

	/**
	 * @param subChunk1Size the size of the format chunk, 16 for PCM
	 */
	public void setMySubChunk1Size(long subChunk1Size) {
		mMySubChunk1Size = subChunk1Size;
	}

	/**
	 * @param format the audio format, 1 for PCM
	 */
	public void setMyFormat(int format) {
		mMyFormat = format;
	}

	public void setMyChannels(long channels) {
		mMyChannels = channels;
	}

	public void setMySampleRate(long sampleRate) {
		mMySampleRate = sampleRate;
	}

	/**
	 * @param byteRate the bytes of one second: sample rate * channels * bytes per sample
	 */
	public void setMyByteRate(long byteRate) {
		mMyByteRate = byteRate;
	}

	/**
	 * @param blockAlign the bytes of one sample of all the channels
	 */
	public void setMyBlockAlign(int blockAlign) {
		mMyBlockAlign = blockAlign;
	}

	public void setMyBitsPerSample(int bitsPerSample) {
		mMyBitsPerSample = bitsPerSample;
	}

	/**
	 * @param dataSize the bytes of the samples
	 */
	public void setMyDataSize(long dataSize) {
		mMyDataSize = dataSize;
	}

	/**
	 * @param data the samples, already little-endian
	 */
	public void setMyData(byte[] data) {
		mMyData = data;
	}

	/**
	 * Writes the header and the data to the path.
	 * 
	 * @throws IOException when the file cannot be written
	 */
	public void save() throws IOException {
		// The buffered stream is closed in the finally block, flushing what was buffered, even
		// when a write fails.
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mPath)));
		try {
			// writeBytes writes the low byte of each char, which gives the four ASCII tags.
			out.writeBytes("RIFF");
			// DataOutputStream's own writeInt is big-endian, hence the little-endian helpers
			// below.
			writeInt(out, mMyChunkSize);
			out.writeBytes("WAVE");
			out.writeBytes("fmt ");
			writeInt(out, mMySubChunk1Size);
			writeShort(out, mMyFormat);
			writeShort(out, (int) mMyChannels);
			writeInt(out, mMySampleRate);
			writeInt(out, mMyByteRate);
			writeShort(out, mMyBlockAlign);
			writeShort(out, mMyBitsPerSample);
			out.writeBytes("data");
			writeInt(out, mMyDataSize);
			out.write(mMyData);
		} finally {
			out.close();
		}
	}

	/** Writes the low 4 bytes of the value, low byte first. */
	private static void writeInt(DataOutputStream out, long value) throws IOException {
		// Example: 0x00012345 is written as the bytes 45 23 01 00; bits above the lowest 32 are
		// dropped.
		out.write((int) (value & 0xff));
		out.write((int) ((value >> 8) & 0xff));
		out.write((int) ((value >> 16) & 0xff));
		out.write((int) ((value >> 24) & 0xff));
	}

	/** Writes the low 2 bytes of the value, low byte first. */
	private static void writeShort(DataOutputStream out, int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
