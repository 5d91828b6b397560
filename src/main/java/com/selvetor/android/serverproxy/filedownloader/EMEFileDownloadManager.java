package com.selvetor.android.serverproxy.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;

import com.selvetor.android.serverproxy.EMEConnectionFactory;
import com.selvetor.android.serverproxy.EMEHTTPServerProxy;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerConnection;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;
import com.selvetor.android.serverproxy.EMEServerRequest;
import com.selvetor.android.serverproxy.filemanagement.FileJob;
import com.selvetor.android.serverproxy.filemanagement.FileReference;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Class EMEFileDownloadManager.
 * 
 * Manages the download files from server , also handle task batch processing (Run the
 * tasks one after another) , in case the task file are a zip , it unpacks the files it contained , and store it
 * into saved location.
 */
public class EMEFileDownloadManager implements EMEConnectionFactory,Observer
{
	/** The default proxy used for file request send */
	private EMEHTTPServerProxy mDefaultProxy;
	
	/** The pending jobs currently in progress for this manager */
	private Hashtable<String, FileJob> mPendingJobs;
	
	/** The UI thread handler , used for posting all UI calls */
	private Handler mHandler ; 
	/** The context passed to the created file jobs **/
	private Context mContext;

    /**
     * download request method name.
     */
    public static final String DOWNLOAD_REQUEST_METHOD_NAME = "download";

    /**
     * download request method value.
     */
    public static final int DOWNLOAD_REQUEST_METHOD_VALUE = -1;
	
	/**
	 * Instantiates a new file download manager.
	 *
	 * @param defaultProxy the default proxy used for downloading files
	 */
	public EMEFileDownloadManager(EMEHTTPServerProxy defaultProxy, Context context){
		mDefaultProxy=defaultProxy;
		if (mDefaultProxy!=null){
			// Registering as the connection factory makes the proxy use EMEServerFileConnection
			// for file requests; see createConnectionForRequest.
			mDefaultProxy.setConnectionFactory(this);
		}
		mPendingJobs=new Hashtable<String,FileJob>();
		// Handler() binds to the looper of the thread that builds this manager, so it must be
		// constructed on the UI thread for the posted callbacks to run there.
		mHandler=new Handler();
		mContext=context;
	}
	
	/**
	 * Starts a new file job.
	 *
	 * @param jobId the job id
	 * @param jobListener the job listener used for UI callback
	 * @param jobDirectory the job directory , used for saving files in this job
	 * @param async boolean indicates files will be downloaded in asynchronous way
	 * @return the file job
	 */
	private FileJob startNewJob(String jobId,EMEJobRequestUIListener jobListener,String jobDirectory,boolean async)
	{
		FileJob job=new FileJob(jobId,mContext);
		job.setJobUIListener(jobListener);
		if (jobDirectory!=null){
			job.setDefaultDirectory(jobDirectory);
		}
		job.setAsync(async);
		return job;
	}
	
	/**
	 * Start Downloading the files within the job
	 *
	 * @param job the job to be started
	 */
	private void dispatchJob(FileJob job)
	{
		// A job id that is already pending is ignored, so a second call with the same id neither
		// restarts nor replaces the running job.
		if (!mPendingJobs.containsKey(job.getId())){
			mPendingJobs.put(job.getId(), job);
			final FileJob fileJob=job;
			List<EMEServerFileRequest> requests=fileJob.getFileRequests();
			if (requests!=null && !requests.isEmpty()){
				// Only the first request is sent here; later requests are chained from update()
				// through getNextRequest when the job is a batch.
				dispatchRequest(requests.get(0), mDefaultProxy, requests.get(0).getFileUIListener(),job.isAsync());
			}
			else if (fileJob.getJobUIListener()!=null){
				// A job with no requests still reports jobFinished, with the "no_file_found" code,
				// so the listener is always told the job ended.
				final EMEServerErrorInfo info=new EMEServerErrorInfo();
				info.setErrorCode("no_file_found");
				mHandler.post(new Runnable() {					
					@Override
					public void run() {
						fileJob.getJobUIListener().jobFinished(fileJob.getId(), info);
						
					}
				});
			}
		}
	}
	
	/**
	 * Creates new file reference for the needed file reference properties , then try to download the file from the server 
	 *
	 * @param url the url address of the file
	 * @param savingDirDefault the saving dir directory
	 * @param fileGroupType the file group type
	 * @param listener the listener used for UI callback
	 */
	public void downloadFile(String url, String savingDirDefault, FileReference.FileGroupType fileGroupType,EMEFileRequestUIListener listener){
		FileReferenceObject fileRef=new FileReferenceObject();
		fileRef.setDownloadUrl(url);
		fileRef.setFileUIListener(listener);
		fileRef.setLocalPath(savingDirDefault);
		fileRef.setFileGroupType(fileGroupType);
		fileRef.mId = UUID.randomUUID().toString();
		downloadFile(fileRef);
	}
	
	/**
	 * Download file.
	 * Creates a new batch job and start downloading the file in the background
	 * @param fileReference the file reference which contains all needed file information
	 */
	public void downloadFile(FileReference fileReference)
	{
		List<FileReference> references=new ArrayList<FileReference>();
		references.add(fileReference);
		// The file id doubles as the job id, and the job has no job listener, so only the file
		// listener is notified.
		downloadFiles(references,fileReference.getFileId(), null,null,true);
	}
	
	/**
	 * Download the list of files , creates a new job to start file requests dispatching
	 *
	 * @param fileReferences the file references to be requested from the server
	 * @param jobId the job id
	 * @param defaultDirectory the default directory , used for saving the temporary files into it and can be used 
	 * in case the file was a zip file to store the files there.
	 * @param listener the listener used for UI callback
	 */
	public void downloadFiles(List<FileReference> fileReferences,String jobId,String defaultDirectory,EMEJobRequestUIListener listener)
	{
		downloadFiles(fileReferences,jobId,defaultDirectory,listener,true);
	}
	
	/**
	 * Download files in either an asynchronous or a synchronous way.
	 *
	 * @param fileReferences the file references to be requested from the server
	 * @param jobId the job id
	 * @param defaultDirectory the default directory , used for saving the temporary files into it and can be used 
	 * in case the file was a zip file to store the files there.
	 * @param listener the listener used for UI callback
	 * @param async boolean indicates the download process is asynchronous
	 */
	public void downloadFiles(List<FileReference> fileReferences,String jobId,String defaultDirectory,EMEJobRequestUIListener listener,boolean async)
	{
		if (fileReferences==null || fileReferences.isEmpty()){
			return;
		}
		// With no default directory given, the job's own default directory is used and created if
		// missing.
		FileJob job=startNewJob(jobId,listener,defaultDirectory,async);
		String directory=defaultDirectory;
		if (directory==null){
			directory=job.getDefaultDirectory();
		}
		File file=new File(directory);
		if (!file.exists()){
			file.mkdirs();
		}
		for (int i=0;i<fileReferences.size();i++){
			EMEServerFileRequest fileRequest=new EMEServerFileRequest();
			FileReference ref=fileReferences.get(i);
			fileRequest.setFileDownloadURL(getFullURLAddress(ref.getDownloadUrl()));
			// Each file is saved as the job directory plus its file id, so file ids must be unique
			// within a job.
			fileRequest.setFileDownloadPath(directory + File.separator + ref.getFileId());
			fileRequest.setJobId(jobId);
			fileRequest.setFileReference(ref);
			fileRequest.setTotalSizeInBytes(ref.getSize());
			fileRequest.setFileUIListener(ref.getFileUIListener());
			// The index records the file's position, which the job uses to order and chain
			// requests.
			fileRequest.setFileIndexInJob(i);
            fileRequest.setMethodID(new EMERequestMethodID() {

                @Override
                public int getMethodValue() {
                    return DOWNLOAD_REQUEST_METHOD_VALUE;
                }

                @Override
                public String getMethodName() {
                    return DOWNLOAD_REQUEST_METHOD_NAME;
                }
            });

			job.addFileRequest(fileRequest);
		}
		
		dispatchJob(job);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Download notifications can arrive on worker threads; every branch posts to mHandler so
		// listeners and mPendingJobs lookups run on the handler thread.
		if (observable instanceof EMEServerFileRequest && data instanceof EMEServerFileRequest.FileDownloadStatus){				
			final EMEServerFileRequest request=(EMEServerFileRequest) observable;
			final EMEServerFileRequest.FileDownloadStatus status=(EMEServerFileRequest.FileDownloadStatus) data;
			mHandler.post(new Runnable() {					
				@Override
				public void run() {
					FileJob job = mPendingJobs.get(request.getJobId());
					switch (status) {
					case FILE_DOWNLOAD_STARTED:
						initiateFileStartDownloadInUI(request, job);
						break;
					case FILE_DOWNLOAD_UPDATED:
						initiateFileUpdateInUI(request);
						break;
					case FILE_DOWNLOAD_FINISHED_SUCCESSFULLY:
						{
						// A download counts as successful only when the received byte count equals
						// the size declared in the file reference; any difference is reported as a
						// finished download carrying the corrupted-file error, and the job is not
						// advanced.
						if (request.getAvailableNumOfBytes() == request.getFileReference().getSize()){
						initiateFileDownloadedInUI(request);
						// For a batch job the next request is started; after the last one, or for
						// a non-batch job, the files are processed.
						if (job != null && job.isBatch()){
							EMEServerFileRequest nextRequest = job.getNextRequest(request);
							if (nextRequest != null){
								resumeCurrentRequest(nextRequest);
							}
							else if (job != null)
								startJobProcessing(job);
						}
						else if (job != null){
							startJobProcessing(job);
						}
						}else {
                            EMEServerErrorInfo errorInfo=new EMEServerErrorInfo();
                            errorInfo.setErrorCode("correpted-download-file-error-code");
                            request.setErrorInfo(errorInfo);
                            initiateFileDownloadedInUI(request);
                        }
						}
						break;
					case FILE_DOWNLOAD_FAILED:
						// Failures are reported to the file listener only; the job stays pending
						// until resumeCurrentRequest or terminateCurrentJob is called.
						initiateFileDownloadedInUI(request);
						break;
					default:
						break;
					}		
				}
			});
		}else if (observable instanceof EMEServerFileRequest && data instanceof EMEServerRequest.EMERequestStatus){
			final EMEServerFileRequest request=(EMEServerFileRequest) observable;
			final EMEServerRequest.EMERequestStatus status=(EMEServerRequest.EMERequestStatus) data;
			mHandler.post(new Runnable() {					
				@Override
				public void run() {
					switch (status) {
					case EME_REQUEST_STATUS_FAILED:
						initiateFileDownloadedInUI(request);
						break;
					default:
						break;
					}			
				}
			});
		}
	}
	
	
	/**
	 * Used to resume file downloading if error occurred during last file download
	 *
	 * @param request the previous file request which has errors
	 */
	public void resumeCurrentRequest(EMEServerFileRequest request){
		if (request != null){
			// The job must still be in mPendingJobs, since its async flag is read to decide how
			// the request is resent.
			FileJob job = mPendingJobs.get(request.getJobId());
			// Clearing the error first lets the retried request start without the previous failure
			// attached.
			request.setErrorInfo(null);
			dispatchRequest(request, mDefaultProxy, request.getFileUIListener(), job.isAsync());
		}
	}

	/**
	 * Used to Terminate the currently running job, it clears the job default directory
	 *
	 * @param jobId the job id to be terminated
	 * @param errorInfo the error info indicates that job terminated with error
	 */
	public void terminateCurrentJob(String jobId,EMEServerErrorInfo errorInfo){
		FileJob job = mPendingJobs.get(jobId);
		jobFinished(job, errorInfo);
	}
	
	/**
	 * Called when the job all files have been downloaded successfully or the job is terminated by error.
	 *
	 * @param job file job
	 * @param info server error info if any error occurs while downloading job files
	 */
	protected void jobFinished(final FileJob job,final EMEServerErrorInfo info)
	{
		if (job != null){
			// The job default directory is emptied before the listener is notified, so downloaded
			// temporary files are gone by the time jobFinished runs.
			deleteFileOrClearDirectory(job.getDefaultDirectory());
			if (job.getJobUIListener() != null){
				mHandler.post(new Runnable() {					
					@Override
					public void run() {
						job.getJobUIListener().jobFinished(job.getId(), info);
						
					}
				});
			}
			// The job is removed right after posting the callback, so a later call with the same
			// id starts a new job.
			mPendingJobs.remove(job.getId());
		}
	}
	
	/**
	 * Start file job processing after successful download of the file 
	 * This includes unzipping zip group files.
	 * @param job the job to be processed
	 */
	protected void startJobProcessing(final FileJob job)
	{
		// Processing runs on its own thread because unpacking can be long; all listener calls from
		// it are posted back through mHandler.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				Log.i("Info","sendRequestInbackground");
				boolean downloadingSucceed=true;
				// Every request in the job must have finished successfully before any file is
				// processed.
				for (int i=0;i<job.getFileRequests().size();i++){
					EMEServerFileRequest request=job.getFileRequests().get(i);
					if(request.getFileDownloadStatus()!=EMEServerFileRequest.FileDownloadStatus.FILE_DOWNLOAD_FINISHED_SUCCESSFULLY){
						downloadingSucceed=false;
						break;
					}
				}
				if (job.getJobUIListener() != null){
					if(downloadingSucceed==false){
						EMEServerErrorInfo error=new EMEServerErrorInfo();
						error.setErrorCode("eme-proxy-connection-error-code");
						jobFinished(job, error);
						return;
					}
					mHandler.post(new Runnable() {					
						@Override
						public void run() {
							job.getJobUIListener().processingJob(job.getId(), job.getFileRequests().size());
						}
					});
				}
				for (int i = 0; i < job.getFileRequests().size(); i++) {
					final EMEServerFileRequest request = job
							.getFileRequests().get(i);
					final FileReference fileRef = request.getFileReference();
					if (request.getFileUIListener() != null) {						
						mHandler.post(new Runnable() {					
							@Override
							public void run() {
								request.getFileUIListener().fileStartProcessing(fileRef);
							}
						});
					}
					//creating directory for zip type files.
					if (fileRef.getFileGroupType() == FileReference.FileGroupType.ZIP_GROUP_TYPE){
						File dir = new File(fileRef.getFileLocalPath());
						if (!dir.exists())
							dir.mkdirs();
						// A FULL update empties the destination before unpacking, so files from a
						// previous version do not remain; other update types unpack over the
						// existing contents.
						if (fileRef.getUpdateFileType() == FileReference.UpdateFileTYPE.FULL){
							deleteFileOrClearDirectory(fileRef.getFileLocalPath());
						}
						try {
							unpackZip(request.getFileDownloadPath(), fileRef.getFileLocalPath());
							if (request.getFileUIListener() != null) {	
								mHandler.post(new Runnable() {					
									@Override
									public void run() {
										request.getFileUIListener().fileProcessingFinished(fileRef,null);
									}
								});								
							}
						} catch (final Exception e) {
							if (request.getFileUIListener() != null) {	
								mHandler.post(new Runnable() {					
									@Override
									public void run() {
										request.getFileUIListener().fileProcessingFinished(fileRef,new EMEServerErrorInfo(e));
									}
								});								
							}
							// The first unpack failure ends the job with that error and skips the
							// remaining files.
							jobFinished(job,new EMEServerErrorInfo(e));
							return;
						}
					}
				}
				jobFinished(job, null);
			}
		}).start();
		
	}

	/**
	 * Delete file  or clear all directory files
	 * @param path the path of the file or directory
	 * @return true, if successful
	 */
	private boolean deleteFileOrClearDirectory(String path){
		File dir = new File(path);
		boolean ret = true;
		//if it is a directory
		if (dir.isDirectory()){
			File[] childDirs = dir.listFiles();
			if (childDirs != null && childDirs.length > 0){
				for(int i = 0 ; i < childDirs.length ; i++){
					if (childDirs[i].isDirectory())
						deleteFileOrClearDirectory(childDirs[i].getPath());
					ret = childDirs[i].delete();
					if (!ret)
						break;
				}
				
			}
		}else
			ret = dir.delete();
		return ret;
	}
	
	/**
	 * Initiate file downloaded , used for notify the UI of file downloaded event
	 * @param request the file request to be used for notifying UI of the downloaded file
	 */
	protected void initiateFileDownloadedInUI(EMEServerFileRequest request)
	{
		if (request.getFileUIListener() != null){
			EMEFileRequestUIListener requestUIListener = request.getFileUIListener();
			requestUIListener.requestFinishedDownload(request,request.getFileDownloadPath());
		}
	}
	
	/**
	 * Initiate file UI updates , it is used to notify the UI while a file is been downloaded from server and data are avaialbe
	 *
	 * @param request the request
	 */
	protected void initiateFileUpdateInUI(EMEServerFileRequest request){
		if (request.getFileUIListener() != null){
			EMEFileRequestUIListener requestUIListener = request.getFileUIListener();
			requestUIListener.requestUpdateFile(request.getFileReference(), request.getAvailableNumOfBytes(),request.getTotalSizeInBytes());
		}
	}
	
	/**
	 * Notify the UI that file download is getting started event.
	 *
	 * @param request the request
	 * @param job the job currently running
	 */
	protected void initiateFileStartDownloadInUI(EMEServerFileRequest request,FileJob job){
		if (request.getFileUIListener() != null){
			// The job start is reported only for the first file of the job, and only when that
			// file has its own listener.
			if (job != null && job.isFirstFileReference(request) && job.getJobUIListener() != null){
				job.getJobUIListener().startJob(job.getId(), job.getFileRequests().size(), job.getTotalFilesSize());
			}
			EMEFileRequestUIListener requestUIListener = request.getFileUIListener();
			requestUIListener.requestStartDownload(request.getFileReference(), request.getTotalSizeInBytes());
		}
	}
	
	@Override
	public EMEServerConnection createConnectionForRequest(EMEServerRequest request) {
		// Only EMEServerFileRequest instances get the file connection; any other request gets a
		// plain EMEServerConnection.
		return (request instanceof EMEServerFileRequest) ? new EMEServerFileConnection() : new EMEServerConnection();
	}
	
	/**
	 * Dispatch request to the specified server  using the given proxy
	 *  @param proxy the proxy to be used for sending this request
	 *  @param listener the listener to used for UI callbacks status report for this request
	 */
	public void dispatchRequest(EMEServerFileRequest request,EMEHTTPServerProxy proxy,EMEFileRequestUIListener listener,boolean async){
		// Synchronized so that setting the listener and proxy on a request and sending it are not
		// interleaved with another dispatch.
		synchronized (this) {
			request.setFileUIListener(listener);
			request.setServerProxy(proxy);
			if (async){
				sendRequestInbackground(request, proxy);
			}
			else
			{
				sendRequest(request, proxy);
			}
		}
	}
	
	/**
	 * Send request on the calling thread in case of synchronous download
	 *
	 * @param fileRequest the file request
	 * @param proxy the proxy
	 */
	private void sendRequest(EMEServerFileRequest fileRequest,EMEHTTPServerProxy proxy){
		proxy.dispatchRequest(fileRequest,this);
	}
	
	/**
	 * Send request in the background in case of asynchronous download
	 *
	 * @param fileRequest the file request
	 * @param proxy the proxy
	 */
	private void sendRequestInbackground(EMEServerFileRequest fileRequest,EMEHTTPServerProxy proxy){
		final EMEServerFileRequest request=fileRequest;
		final EMEHTTPServerProxy fileProxy=proxy;
		new Thread(new Runnable() {			
			@Override
			public void run() {
				Log.i("Info","sendRequestInbackground");
				sendRequest(request,fileProxy);
			}
		}).start();
	}
	
	/**
	 * Gets the full url address of the server if you give local url address.
	 *
	 * @param urlAddress the url address
	 * @return the full url address
	 */
	public String getFullURLAddress(String urlAddress){
		if (urlAddress==null) {
			// A null address is returned as null.
			return urlAddress;
		}
		if (!URLUtil.isHttpUrl(urlAddress) && !URLUtil.isHttpsUrl(urlAddress)){
			String address="http://"+mDefaultProxy.getServerAddress();
			if (mDefaultProxy.isSecuredConnection())
				address="https://"+mDefaultProxy.getSecureServerAddress();
			if (!urlAddress.startsWith("/")){
				urlAddress="/" + urlAddress;
			}
			urlAddress=address+urlAddress;
		}
		return urlAddress;
	}
	
	/**
	 * Unpack the zip file to the given path.
	 *
	 * @param filePath the file path in the local storage
	 * @param targetLocation the target location to which the zip file will be unpacked
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private boolean unpackZip(String filePath, String targetLocation) throws IOException
	{
	     InputStream is;
	     ZipInputStream zis;
	     try 
	     {
	         is = new FileInputStream(filePath);
	         zis = new ZipInputStream(is);
	         // entries must stay inside the target location
	         String targetPrefix = new File(targetLocation).getCanonicalPath() + File.separator;
	         ZipEntry ze;
	         while((ze = zis.getNextEntry()) != null) 
	         {
	             if (ze.isDirectory()){
	            	 File dir = new File(targetLocation + File.separator + ze.getName());
	            	 // Directory entries are checked the same way as files, so a name with ".."
	            	 // segments cannot create folders outside the target location.
	            	 if (!(dir.getCanonicalPath() + File.separator).startsWith(targetPrefix)){
	            		 throw new IOException("Zip entry outside target location: " + ze.getName());
	            	 }
	            	 if (!dir.exists() ){
	            		 dir.mkdirs();
	            	 }
	            	 continue;
	             }
	             // Backslashes are turned into the platform separator before the path is resolved,
	             // so the containment check sees the same path that will actually be written.
	             String name=ze.getName().replaceAll("\\\\", File.separator);
	             File entry=new File(targetLocation+File.separator+name);
	             // Canonical resolution collapses ".." and symbolic links; any entry that lands
	             // outside the target aborts the whole unpack with an IOException, and files
	             // already written stay in place.
	             if (!entry.getCanonicalPath().startsWith(targetPrefix)){
	            	 throw new IOException("Zip entry outside target location: " + name);
	             }
	             // An archive may list a file without listing its parent folder first, so the
	             // parents are created on demand.
	             if (!entry.exists()){
            		 entry.getParentFile().mkdirs();
            	}
	             FileOutputStream fout = new FileOutputStream(entry);
	             BufferedOutputStream bufout = new BufferedOutputStream(fout);
	             byte[] buffer = new byte[1024];
	             int read = 0;
	             while ((read = zis.read(buffer)) != -1) 
	             {
	                 bufout.write(buffer, 0, read);
	             }

	             bufout.flush();

	             // Each entry is read until -1, which marks the end of the current entry, not the
	             // end of the archive; closeEntry then moves the stream to the next one.
	             zis.closeEntry();
	            
	             bufout.close();           
	             fout.close();
	         }
	         zis.close();    
	         return true;
	     } 
	     catch(IOException e) 
	     {	     
	    	 e.printStackTrace();
	         throw e;
	     }
	}
	
	/**
	 * The Class FileReferenceObject.
	 * Used to represent information about the file to be downloaded
	 */
	class FileReferenceObject implements FileReference{
		
		private static final long serialVersionUID = 1L;
		
		/** The m local path. */
		private String mLocalPath;
		
		/** The m download url. */
		private String mDownloadUrl;
		
		/** The m file group type. */
		private FileGroupType mFileGroupType;
		
		/** The m file status. */
		private FileStatus mFileStatus;
		
		/** The m cachable. */
		private boolean mCachable;
		
		/** The m ui listener. */
		private EMEFileRequestUIListener mFileRequestUIListener;
		
		/** The m id. */
		private String mId;
		
		/** The m type. */
		private UpdateFileTYPE mFileTYPE;
		
		/** The m size. */
		private long mSize;
		/**
		 * Instantiates a new file reference object.
		 */
		FileReferenceObject(){
			
		}

		@Override
		public String getFileLocalPath() {
			return mLocalPath;
		}		
		
		/**
		 * Gets the download url.
		 *
		 * @return the download url
		 */
		public String getDownloadUrl() {
			return mDownloadUrl;
		}

		/**
		 * Gets the file group type.
		 *
		 * @return the file group type
		 */
		public FileGroupType getFileGroupType() {
			return mFileGroupType;
		}

		/**
		 * Gets the status.
		 *
		 * @return the status
		 */
		public FileStatus getStatus() {
			return mFileStatus;
		}

		/**
		 * Checks if is cachable.
		 *
		 * @return true, if is cachable
		 */
		public boolean isCachable() {
			return mCachable;
		}


		/**
		 * Sets the saving folder path.
		 *
		 * @param localPath the new saving folder path
		 */
		public void setLocalPath(String localPath) {
			mLocalPath = localPath;
		}

		/**
		 * Sets the download url.
		 *
		 * @param downloadUrl the new download url
		 */
		public void setDownloadUrl(String downloadUrl) {
			mDownloadUrl = downloadUrl;
		}

		/**
		 * Sets the file group type.
		 *
		 * @param fileGroupType the new file group type
		 */
		public void setFileGroupType(FileGroupType fileGroupType) {
			mFileGroupType = fileGroupType;
		}

		/**
		 * Sets the file status.
		 *
		 * @param fileStatus the new file status
		 */
		public void setFileStatus(FileStatus fileStatus) {
			mFileStatus = fileStatus;
		}

		/**
		 * Sets the cachable.
		 *
		 * @param cachable the new cachable
		 */
		public void setCachable(boolean cachable) {
			mCachable = cachable;
		}

		public String getFileId() {
			return mId;
		}
		
		public UpdateFileTYPE getUpdateFileType(){
			return mFileTYPE;
		}

		public void setSize(long size) {
			mSize = size;
			
		}

		@Override
		public long getSize() {
			return mSize;
		}

		@Override
		public EMEFileRequestUIListener getFileUIListener() {
			return mFileRequestUIListener;
		}

		@Override
		public void setFileUIListener(EMEFileRequestUIListener mFileRequestUIListener) {
			this.mFileRequestUIListener = mFileRequestUIListener;
		}
		

	}
	
}
