package com.selvetor.android.serverproxy.filedownloader;

import com.selvetor.android.serverproxy.EMEServerConnection;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.EMEServerRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;

/**
 * This class is the concrete connection class responsible for communicating
 * with the server for downloading a single file.
 * <p>
 * This class extends the normal in HTTP connection
 * {@link EMEServerConnection} provided by the ESP, basically as the process of
 * downloading a file can be done using the normal HTTP connection provided by
 * the ESP. The only thing that needs some extra care is download the received
 * data to the file.
 * 
 */
public class EMEServerFileConnection extends EMEServerConnection {

	@Override
	public HttpResponse sendRequest(EMEServerRequest request,
			CookieStore cookieStore) throws Exception {
		// The response comes from the normal HTTP connection; only the body is handled here, so
		// the request must be an EMEServerFileRequest or the cast below throws.
		HttpResponse result = super.sendRequest(request, cookieStore);
		EMEServerFileRequest fileRequest = (EMEServerFileRequest) request;
		// Content length is -1 when the server sends none, so observers may see a negative total.
		// Setting it also fires FILE_DOWNLOAD_STARTED before any byte is written.
		fileRequest.setTotalSizeInBytes(result.getEntity().getContentLength());
		try {
			// create a new file to have a clean start
			File targetFile = new File(fileRequest.getFileDownloadPath());
			// FileOutputStream truncates an existing file anyway; a missing file is created by the
			// stream, not here.
			if (targetFile.exists()) {
				targetFile.delete();
				targetFile.createNewFile();
			}
			BufferedInputStream bis = new BufferedInputStream(result.getEntity()
					.getContent());
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(targetFile));
				byte[] buffer = new byte[1024];
				int readSize = 0;
				// Each chunk fires FILE_DOWNLOAD_UPDATED, so observers are notified up to once per
				// 1024 bytes read.
				while ((readSize = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, readSize);
					fileRequest.setAvailableNumOfBytes(fileRequest
							.getAvailableNumOfBytes() + readSize);
				}
			} finally {
				// Both streams are closed whether the copy completes or a read or write throws.
				try {
					if (bos != null)
						bos.close();
				} finally {
					bis.close();
				}
			}
		} catch (Exception e) {
			// Status is set to failed before rethrowing so observers learn of the failure even if
			// the caller swallows the exception.
			fileRequest.setErrorInfo(new EMEServerErrorInfo(e));
			fileRequest.setFileDownloadStatus(EMEServerFileRequest.FileDownloadStatus.FILE_DOWNLOAD_FAILED);
			throw e;

		}
		// Reached only when the whole body was copied without an exception.
		fileRequest.setFileDownloadStatus(EMEServerFileRequest.FileDownloadStatus.FILE_DOWNLOAD_FINISHED_SUCCESSFULLY);
		return result;
	}
}
