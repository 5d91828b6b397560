/*
 * Describes a downloadable file: where to fetch it, its id, size, local path, caching flag, group
 * type and processing status, plus the UI listener tied to it. The nested enums classify files and
 * track their processing state.
 */
package com.selvetor.android.serverproxy.filemanagement;

import com.selvetor.android.serverproxy.filedownloader.EMEFileRequestUIListener;

import java.io.Serializable;

/**
 * The bare-bones object for referencing a file and what it is.
 * <p>
 * 
 */
public interface FileReference extends Serializable {

	public enum FileGroupType {
		THEME_GROUP_TYPE,
		ATTACHMENT_GROUP_TYPE,
		SYSTEM_GROUP_TYPE,
		ZIP_GROUP_TYPE
	}

	public enum FileStatus {
		FILE_PRECESS_IDLE,
		FILE_PRECESS_WILL_START,
		FILE_PRECESS_IN_PROGRESS,
		FILE_PRECESS_SUCCESSED,
		FILE_PRECESS_FAILED
	};

	public enum UpdateFileTYPE {
		FULL(0), DIFFERENTIAL(1);
		private int value;

		UpdateFileTYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Get constant with the same value
		 */
		public static UpdateFileTYPE getUpdateFileTYPE(int value) {
			// Maps a stored number back to a constant: 0 gives FULL, 1 gives DIFFERENTIAL, and any
			// other value, such as 7, also falls back to FULL.
			switch (value) {
			case 0:
				return UpdateFileTYPE.FULL;
			case 1:
				return UpdateFileTYPE.DIFFERENTIAL;

			default:
				return UpdateFileTYPE.FULL;
			}
		}
	}

	public void setSize(long szi);

	public void setLocalPath(String filePath);

	public long getSize();

	public String getDownloadUrl();

	public String getFileId();

	public boolean isCachable();

	public FileGroupType getFileGroupType();

	public String getFileLocalPath();

	public FileStatus getStatus();

	public UpdateFileTYPE getUpdateFileType();

	void setFileUIListener(EMEFileRequestUIListener mUIListener);

	EMEFileRequestUIListener getFileUIListener();
}
