/*
 * Image theme whose image details are parsed from the same JSON object and marked as a theme
 * image. Building one also starts a download-and-save through the controller's image manager.
 * Construction therefore depends on the MyServices2Controller singleton already supplying a
 * context, the screen size and an image manager.
 */
package com.selvetor.android.myservices2.core.theme;

import android.content.Context;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.utils.model.ImageDetails;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTheme extends BaseTheme implements Serializable
{
	private static final long serialVersionUID = 1L;
	private ImageDetails mImage;
	
	public ImageTheme(JSONObject imageThemeJSONObject) throws JSONException
	{
		super(imageThemeJSONObject);
		
		mImage = new ImageDetails(imageThemeJSONObject);
		mImage.setIsThemeImage(true);
		
		MyServices2Controller mServiceController = MyServices2Controller.getInstance();
		Context ctx = mServiceController.getApplicationContext();
		// Width and height are each capped at the screen separately. An 1800 by 1200 image on a
		// 1080 by 1920 screen requests 1080 by 1200, which can change the aspect ratio.
		int w = mServiceController.getScreenWidth() > mImage.getWidth()? mImage.getWidth() : mServiceController.getScreenWidth();
		int h = mServiceController.getScreenHeight() > mImage.getHeight()? mImage.getHeight() : mServiceController.getScreenHeight();
		
		// Runs on every construction, including each entry BaseThemeList builds from a JSON array.
		mServiceController.getImageManager().downloadAndSaveServerImage(ctx, mImage, w, h);
	}
	
	public ImageDetails getImage() {
		return mImage;
	}
}
