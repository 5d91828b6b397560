package com.selvetor.android.myservices2.chat.attachments.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;

import java.io.Serializable;

public class AttachmentType implements Serializable, Comparable<AttachmentType> {

    private static final long serialVersionUID = 1L;

    private String mName;

    private String mImageName;
    
    private String mThumbnailName;

    private int mFileType = 0;

    /**
     * INVALID_OBJECT_TYPE (-1) means no object type was given. Attachment leaves content_type out
     * of its JSON in that case.
     */
    private int mObjectType = INVALID_OBJECT_TYPE;

    private int mOrder;

    public static final int INVALID_OBJECT_TYPE = -1;

    public AttachmentType() {
    }

    /**
     * @return the file type
     */
    public int getFileType() {
        return mFileType;
    }

    /**
     * @param fileType
     *            the file type to set
     */
    public void setFileType(int fileType) {
        mFileType = fileType;
    }

    /**
     * @return the object type
     */
    public int getObjectType() {
        return mObjectType;
    }

    /**
     * @param objectType
     *            the object type to set
     */
    public void setObjectType(int objectType) {
        mObjectType = objectType;
    }

    /**
     * @return the name
     */
    public String getName(Context context) {
        // mName is looked up as the name of a string resource in the app package. getIdentifier
        // returns 0 when no such resource exists, and then the app name is returned, as it is when
        // no name was set.
        if (mName != null) {
            int nameId = context.getResources().getIdentifier(mName, "string", context.getPackageName());
            if (nameId != 0) {
                return context.getResources().getString(nameId);
            }
        }
        return context.getResources().getString(R.string.app_name);
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * @return the image
     */
    public BitmapDrawable getImage(ThemeManager themeManager, Context context) {
        // Tries three sources in order: a drawable from the theme manager under mImageName, then a
        // drawable resource with that name, then the app's default icon. The resource results are
        // cast to BitmapDrawable.
        BitmapDrawable imageDrawable;
        if (mImageName != null) {
    		imageDrawable = themeManager.getBitmapDrawableByCode(mImageName);
        	if (imageDrawable != null)
        	{
        		return imageDrawable;
        	}
        	
            int imageId = context.getResources().getIdentifier(mImageName, "drawable", context.getPackageName());
            if (imageId != 0) {
                imageDrawable = (BitmapDrawable) context.getResources().getDrawable(imageId);
                return imageDrawable;
            }
        } 
        imageDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon);            
		return imageDrawable;
        
    }

    /**
     * @param imageName
     *            the image name to set
     */
    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    public boolean equals(Object otherObject) {
        boolean result = false;
        if (this == otherObject) {
            result = true;
        } else if (otherObject instanceof AttachmentType) {
            AttachmentType attachmentType = (AttachmentType) otherObject;
            // Name, image, thumbnail and order do not affect equality. Two types with the same
            // file and object codes are equal even if they are displayed differently.
            if (mFileType == attachmentType.getFileType() && mObjectType == attachmentType.getObjectType()) {
                result = true;
            }
        }
        return result;
    }

    public int hashCode() {
        // Built from the same two fields equals compares, so equal types always hash alike.
        // Example: file 2 with no object type gives 715; file 2 with object 5 gives 715*31+5 =
        // 22170.
        int hash = mFileType + 713;
        if (mObjectType != INVALID_OBJECT_TYPE) {
            hash = 31 * hash + mObjectType;
        }
        return hash;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public int getOrder() {
        return mOrder;
    }

    /**
     * @return the mThumbnailName
     */
    public String getThumbnailName() {
        return mThumbnailName;
    }

    /**
     * @param thumbnailName the mThumbnailName to set
     */
    public void setmThumbnailName(String thumbnailName) {
        this.mThumbnailName = thumbnailName;
    }

	@Override
	public int compareTo(AttachmentType another) {
		// Sorts by ascending mOrder: order 1 comes before order 4 because 1-4 is negative.
		return this.mOrder-another.getOrder();
	}
}
