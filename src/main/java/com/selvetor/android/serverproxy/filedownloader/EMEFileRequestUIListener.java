package com.selvetor.android.serverproxy.filedownloader;

import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.filemanagement.FileReference;

/**
 * Interface , implemented by all classes which needed to be informed of the file status notifications while downloading files from server
 * It can be used if you want to know the specific file requested from the server notification while it is been downloaded
 * To be informed about any file status notification
 */
public interface EMEFileRequestUIListener {
	
	/**
	 * Request start download.
	 *
	 * @param reference the reference containing file information
	 * @param totalSize the total size in bytes of the file to be downloaded
	 */
	public void requestStartDownload(FileReference reference,long totalSize);
	
	/**
	 * Request update file.
	 *
	 * @param reference the reference of the file under downloading 
	 * @param receivedDataSize the received data size
	 * @param totalDataSize the total data size
	 */
	public void requestUpdateFile(FileReference reference, long receivedDataSize,long totalDataSize);
	
	/**
	 * Called when the file request is finished , successfully or with an error, 
	 * and the file is not yet processed.
	 * @param request file request which has been downloaded
	 * @param filePath the path of the file in the file directory
	 */
	public void requestFinishedDownload(EMEServerFileRequest request,String filePath);
	
	/**
	 * Called when the downloaded file in the previous request is being processed.
	 *
	 * @param reference the reference of the file to be processed
	 */
	public void fileStartProcessing(FileReference reference);	
	
	/**
	 * Called when file processing is finished , whether it failed or succeeded.
	 *
	 * @param reference the reference
	 * @param errorInfo the error info if any
	 */
	public void fileProcessingFinished(FileReference reference,EMEServerErrorInfo errorInfo);
	
}
