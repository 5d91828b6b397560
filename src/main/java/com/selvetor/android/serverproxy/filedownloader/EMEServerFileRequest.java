package com.selvetor.android.serverproxy.filedownloader;

import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.serverproxy.filemanagement.FileReference;

/**
 * 
 * This class represents a request to download a single file. This is an
 * extension to the main {@link EMEServerRequest} class and adds to it specific
 * information related to the file such as the needed URL to perform the file
 * download process and the file path.
 * <p>
 * This class does not deal with the low level of the file download as this is
 * delegated to the component server request classes namely
 * {@link EMEServerFileRequest} and {@link EMEServerFileConnection}
 * 
 */
public class EMEServerFileRequest extends EMEServerRequest {
	protected long mTotalSizeInBytes;
	protected long mAvailableNumOfBytes;
	protected String mFileDownloadPath;
	protected FileDownloadStatus mFileDownloadStatus;
	private EMEFileRequestUIListener mFileUIListener;

	public long getTotalSizeInBytes() {
		return mTotalSizeInBytes;
	}

	/**
	 * Also marks the download as started and notifies observers, so call it once per attempt.
	 */
	public void setTotalSizeInBytes(long totalSizeInBytes) {
		mTotalSizeInBytes = totalSizeInBytes;
		setFileDownloadStatus(FileDownloadStatus.FILE_DOWNLOAD_STARTED);
	}

	public long getAvailableNumOfBytes() {
		return mAvailableNumOfBytes;
	}

	/**
	 * Pass the running total, not the chunk size; every call notifies observers with
	 * FILE_DOWNLOAD_UPDATED.
	 */
	public void setAvailableNumOfBytes(long availableNumOfBytes) {
		mAvailableNumOfBytes = availableNumOfBytes;
		setFileDownloadStatus(FileDownloadStatus.FILE_DOWNLOAD_UPDATED);
	}

	public String getFileDownloadPath() {
		return mFileDownloadPath;
	}

	public void setFileDownloadPath(String fileDownloadPath) {
		mFileDownloadPath = fileDownloadPath;
	}

	/**
	 * Left empty so the generic URL setter has no effect; use setFileDownloadURL to set the
	 * address.
	 */
	@Override
	public void setRequestURL(String url) {

	}

	public void setFileDownloadURL(String fileDownloadURL) {
		super.setRequestURL(fileDownloadURL);
	}

	/**
	 * Every status change marks the observable changed and passes the new status to observers.
	 */
	public void setFileDownloadStatus(FileDownloadStatus fileDownloadStatus) {
		mFileDownloadStatus = fileDownloadStatus;
		setChanged();
		notifyObservers(mFileDownloadStatus);
	}

	public enum FileDownloadStatus {
		FILE_DOWNLOAD_STARTED, FILE_DOWNLOAD_UPDATED, FILE_DOWNLOAD_FINISHED_SUCCESSFULLY, FILE_DOWNLOAD_FAILED;
	}

	private static final String FILE_REFRENCE_KEY = "file_reference_key";
	private static final String FILE_INDEX_JOB_LIST_KEY = "file_id_in_job_list_key";
	private static final String JOB_ID_KEY = "job_id_key";

	public void setFileUIListener(EMEFileRequestUIListener mUIListener) {
		this.mFileUIListener = mUIListener;
	}

	public EMEFileRequestUIListener getFileUIListener() {
		return mFileUIListener;
	}

	public FileReference getFileReference() {
		return (FileReference) getMetaData(FILE_REFRENCE_KEY);
	}

	public String getJobId() {
		return (String) getMetaData(JOB_ID_KEY);
	}

	/**
	 * A null reference is ignored, keeping any earlier value in the metadata.
	 */
	public void setFileReference(FileReference fileRef) {
		if (fileRef != null)
			addMetaData(FILE_REFRENCE_KEY, fileRef);
	}

	public void setJobId(String jobId) {
		if (jobId != null)
			addMetaData(JOB_ID_KEY, jobId);
	}

	public FileDownloadStatus getFileDownloadStatus() {
		return mFileDownloadStatus;
	}

	/**
	 * Unboxing throws NullPointerException if the index was never set.
	 */
	public int getFileIndexInJob() {
				return (Integer)getMetaData(FILE_INDEX_JOB_LIST_KEY);
	}
	public void setFileIndexInJob(int fileIndexInJob) {
		addMetaData(FILE_INDEX_JOB_LIST_KEY, fileIndexInJob);
	}
}
