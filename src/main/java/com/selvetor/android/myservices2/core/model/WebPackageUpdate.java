/*
 * Holds one web package update read from a JSON object and exposes it to the file downloader
 * through the FileReference interface. The constructor reads url, type, update_version and size,
 * and sets the local path to the base web-file path for the given context. The downloader then
 * gets the source from getDownloadUrl, a file name built from the update version by getFileId, and
 * a fixed ZIP group type. The UI listener and the local path can be replaced after construction
 * through their setters.
 */
package com.selvetor.android.myservices2.core.model;

import android.content.Context;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.serverproxy.filedownloader.EMEFileRequestUIListener;
import com.selvetor.android.serverproxy.filemanagement.FileReference;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPackageUpdate implements Serializable, FileReference {

    private static final long serialVersionUID = 2871804527234114150L;

    /**
     * JSON keys read by the constructor; each must be present in the update object.
     */
    private static String KEY_URL = "url";
    private static String KEY_TYPE = "type";
    private static String KEY_SIZE= "size";
    private static String KEY_UPDATE_VERSION = "update_version";

    private String mUrl;
    private UpdateFileTYPE mType;
    private String mUpdateVersion;
    private String mLocalPath;


    private FileStatus mFileStatus;

    private long mSize;

    private EMEFileRequestUIListener mFileRequestUIListener;

    /**
     * getString, getInt and getLong throw JSONException when a key is missing or its value can't
     * be converted, so no half-filled instance is returned.
     */
    public WebPackageUpdate(JSONObject jsonObject, Context context) throws JSONException {
        super();

        setUrl((jsonObject.getString(KEY_URL)));
        // The integer code is turned into an UpdateFileTYPE here; setUpdateFileType can replace it
        // later.
        mType = UpdateFileTYPE.getUpdateFileTYPE(jsonObject.getInt(KEY_TYPE));
        setUpdateVersion(jsonObject.getString(KEY_UPDATE_VERSION));
        setSize(jsonObject.getLong(KEY_SIZE));

        // The initial local path comes from MyServices2Utils.getWebFileBaseLocalPath; setLocalPath
        // overwrites it.
        mLocalPath = MyServices2Utils.getWebFileBaseLocalPath(context);
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public void setSize(long size) {
        mSize = size;

    }

    public String getUpdateVersion() {
        return mUpdateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.mUpdateVersion = updateVersion;
    }

    @Override
    public void setLocalPath(String fileLocalPath) {
        mLocalPath = fileLocalPath;
    }

    @Override
    public String getFileLocalPath() {
        return mLocalPath;
    }

    @Override
    public String getDownloadUrl() {
        return mUrl;
    }

    @Override
    public FileGroupType getFileGroupType() {
        // Matches the ".zip" suffix that getFileId gives every update.
        return FileGroupType.ZIP_GROUP_TYPE;
    }

    @Override
    public FileStatus getStatus() {
        return mFileStatus;
    }

    @Override
    public boolean isCachable() {
        return false;
    }

    @Override
    public String getFileId() {
        // Builds the file id from the version, so update_version "12" gives "12.zip".
        // String.valueOf turns a null version into "null", which gives "null.zip".
        return new StringBuilder(String.valueOf(mUpdateVersion)).append(".zip").toString();
    }

    @Override
    public UpdateFileTYPE getUpdateFileType() {
        return mType;
    }

        public void setUpdateFileType(UpdateFileTYPE updateFileType) {
        this.mType = updateFileType;
    }

    @Override
    public EMEFileRequestUIListener getFileUIListener() {
        return mFileRequestUIListener;
    }

    @Override
    public void setFileUIListener(EMEFileRequestUIListener fileRequestUIListener) {
        mFileRequestUIListener = fileRequestUIListener;
    }
    
}
