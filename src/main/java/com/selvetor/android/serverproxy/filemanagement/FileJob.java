/*
 * Groups file download requests under one job id and walks them in list order. getNextRequest,
 * isFirstFileReference and isLastFileReference match requests by object identity, so callers must
 * pass the same instances that were added. isDone reads the status of each request's
 * FileReference, and addFileRequest keeps a running total of file sizes. The Context is transient,
 * so it is not written when the job is serialized.
 */
package com.selvetor.android.serverproxy.filemanagement;

import android.content.Context;

import com.selvetor.android.serverproxy.filedownloader.EMEJobRequestUIListener;
import com.selvetor.android.serverproxy.filedownloader.EMEServerFileRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Represents a job to download group of files
 * {@link com.selvetor.android.serverproxy.filemanagement.FileReference}
 * <p>
 */
public class FileJob implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mDefaultDirectory;

	/**
	 * Starts with an empty, mutable list so requests can be added later through addFileRequest.
	 */
	public FileJob(String jobId, Context context) {
		this(jobId, new ArrayList<EMEServerFileRequest>(), context);
	}

	/**
	 * The supplied list is used as is, and mTotalFilesSize stays zero because sizes are only
	 * summed in addFileRequest.
	 */
	public FileJob(String jobId, ArrayList<EMEServerFileRequest> filesToDownload, Context context) {
		// A null id falls back to "downloads", which also names the job's folder, giving
		// <filesDir>/downloads.
		if(jobId == null)
			jobId = "downloads";
		mJobId = jobId;
		mFileReferences = filesToDownload;
		mContext = context;
		// context must be non-null here, since the path is built from its private files directory;
		// later setId calls do not recompute it.
		mDefaultDirectory = context.getFilesDir().getAbsolutePath() + File.separator + jobId;
	}

	private String mJobId;
	private EMEJobRequestUIListener mJobUIListener;
	private ArrayList<EMEServerFileRequest> mFileReferences;
	private boolean mAsync;
	protected transient Context mContext;

	private long mTotalFilesSize;

	public String getId() {

		return mJobId;
	}

	public String getDefaultDirectory() {
		return mDefaultDirectory;
	}

	public void setDefaultDirectory(String defaultDirectory) {
		this.mDefaultDirectory = defaultDirectory;
	}

	public EMEJobRequestUIListener getJobUIListener() {
		return mJobUIListener;
	}

	public void setJobUIListener(EMEJobRequestUIListener mJobUIListener) {
		this.mJobUIListener = mJobUIListener;
	}

	public void setId(String jobId) {
		mJobId = jobId;
	}

	/**
	 * Check if the job is asynchronous or synchronous.
	 */
	public boolean isAsync() {
		return mAsync;
	}

	/**
	 * Set the job is asynchronous or synchronous.
	 */
	public void setAsync(boolean async) {
		mAsync = async;
	}

	public long getTotalFilesSize() {
		return mTotalFilesSize;
	}

	public void setTotalFilesSize(long totalSize) {
		mTotalFilesSize = totalSize;
	}

	/**
	 * True only with two or more requests, so a single-file job is not a batch.
	 */
	public boolean isBatch() {
		return mFileReferences.size() > 1;
	}

	/**
	 * An empty job counts as done because the loop never runs, and each request needs a
	 * FileReference set for its status to be read.
	 */
	public boolean isDone() {
		for (int i = 0; i < mFileReferences.size(); i++) {
			EMEServerFileRequest fileRequest = mFileReferences.get(i);
			if (fileRequest.getFileReference().getStatus() != FileReference.FileStatus.FILE_PRECESS_SUCCESSED) {
				return false;
			}
		}
		return true;
	}

	public boolean isFirstFileReference(EMEServerFileRequest file) {
		if (mFileReferences.size() > 0)
			if (mFileReferences.get(0) == file) {
				return true;
			}
		return false;
	}

	/**
	 * Returns the request right after lastRequest, or null when it is the final one or not in the
	 * list; with [a, b], a gives b and b gives null.
	 */
	public EMEServerFileRequest getNextRequest(EMEServerFileRequest lastRequest) {
		EMEServerFileRequest nextFile = null;
		for (int i = 0; i < mFileReferences.size(); i++) {
			if (mFileReferences.get(i) == lastRequest && i + 1 < mFileReferences.size()) {
				nextFile = mFileReferences.get(i + 1);
				break;
			}
		}
		return nextFile;
	}

	public boolean isLastFileReference(EMEServerFileRequest file) {
		if (mFileReferences.size() > 0)
			if (mFileReferences.get(mFileReferences.size() - 1) == file) {
				return true;
			}
		return false;
	}

	/**
	 * Creates the list when it is null; the request needs a FileReference so that its size can be
	 * added to the total.
	 */
	public void addFileRequest(EMEServerFileRequest request) {
		if (mFileReferences == null) {
			mFileReferences = new ArrayList<EMEServerFileRequest>();
		}
		mFileReferences.add(request);
		mTotalFilesSize += request.getFileReference().getSize();
	}

	public List<EMEServerFileRequest> getFileRequests() {
		return mFileReferences;
	}
	public static final String ERROR_CODE_NO_FILES_FOUND = "no_file_found";
}
