package com.selvetor.android.serverproxy.filedownloader;

import com.selvetor.android.serverproxy.EMEServerErrorInfo;

/**
 * Interface , implemented by all classes which needed to be informed of the progress of a file job
 * (a batch of files downloaded one after another), besides the notifications of each file.
 */
public interface EMEJobRequestUIListener extends EMEFileRequestUIListener {
	
	/**
	 * Called when the first file of the job starts downloading.
	 *
	 * @param jobID the job id
	 * @param numberOfFiles the number of files in the job
	 * @param totalFilesSize the total size in bytes of the job files
	 */
	public void startJob(String jobID, int numberOfFiles, long totalFilesSize);
	
	/**
	 * Called when the downloaded files of the job start being processed.
	 *
	 * @param jobID the job id
	 * @param numberOfFiles the number of files to process
	 */
	public void processingJob(String jobID, int numberOfFiles);
	
	/**
	 * Called when the job is finished , successfully or with an error.
	 *
	 * @param jobID the job id
	 * @param errorInfo the error info if any
	 */
	public void jobFinished(String jobID, EMEServerErrorInfo errorInfo);
}
