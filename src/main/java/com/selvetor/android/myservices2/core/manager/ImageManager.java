/*
 * Resolves named images first from drawable resources and then from two folders under the app
 * cache directory, one for theme images and one for link images. Missing images are downloaded
 * through the services manager, saved as PNG and kept in memory under the image name plus a
 * screen-orientation suffix. The link folder is trimmed by oldest modification time. Loading
 * animations are cut from a strip or sprite sheet into frames, saved through ObjectUtils and read
 * back later. Sprite-sheet cutting works through shared instance fields: a public setLoadingImages
 * overload sets them, initializePanel derives the layout, then the private loop slices the sheet,
 * so calls on one instance must not overlap.
 */
package com.selvetor.android.myservices2.core.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.selvetor.android.myservices2.core.link.manager.LinkManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.utils.ObjectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ImageManager {
	
	
	/**
	 * Reads the header loading frames saved by an earlier setHeaderLoadingImages call; the list
	 * stays null when frame 0 cannot be loaded.
	 */
	public void initImageManager()
	{
		loadHeaderLoadingImages();
	}

    public static final String THEME_IMAGES_FOLDER_NAME = "myservices2_images_theme" ;
    public static final String LINKS_IMAGES_FOLDER_NAME = "myservices2_images_links" ;

    /**
     * Only the link images folder is searched, and a null or blank name returns at once. A name
     * that resolves outside that folder makes resolveImagePath throw IllegalArgumentException, and
     * this method does not catch it.
     */
    public void removeImageWithName(String imageName) {
        if( imageName == null || imageName.trim().length() == 0) return;

        @SuppressWarnings("deprecation")
        File iconFile = new File( ImageManager.getFullPathImageNameLinks( MyServices2Controller.getInstance().getApplicationContext() , imageName));
        if ( iconFile.exists() ){
            iconFile.delete();
        }
        return;
    }

    /**
     * Looks first for a drawable resource with the image name, then for a file of that name in the
     * theme or link cache folder. The name is used exactly as given, so after getBitmap it is the
     * extension-less name that downloadAndSaveServerImage returned.
     */
    public Bitmap loadBitmap(Context context , ImageDetails image)
    {



        Bitmap imageBmp = null;
        if (image.getName() == null)
            imageBmp=null;
        else
        {
            // A resource id of 0 means no drawable matched, and the cache folder is tried instead.
            int imageId = ObjectUtils.getDrawableResourceId(context, image.getName(), 0) ;
            if (imageId!=0)
            {
                Drawable iconDrawable = context.getResources().getDrawable(imageId ) ;
                if (iconDrawable != null)
                {
                    imageBmp = ((BitmapDrawable)iconDrawable).getBitmap() ;
                }
            }
            if (imageBmp==null)
            {
                File iconFile ;
                if (image.getIsThemeImage())
                     iconFile = new File(getFullPathImageNameTheme(context, image.getName() ) );
                else
                     iconFile = new File(getFullPathImageNameLinks(context, image.getName() ) );
                if (iconFile.exists() )
                {
                    imageBmp = BitmapFactory.decodeFile( iconFile.getAbsolutePath() ) ;
                    // if image Load OK
                    if (imageBmp == null) {
                        // A file that cannot be decoded is removed, so a later
                        // downloadAndSaveServerImage call finds no file and fetches the image
                        // again.
                        iconFile.delete() ; // delete the file
                        imageBmp = null ; // set it null
                    }
                }
            }

        }
        return imageBmp ;

    }
	/**
	 * Header frames kept in memory; the plain loading frames are not held here and are read from
	 * files on each getLoadingImages call.
	 */
	private ArrayList<Bitmap> mHeaderLoadingImages;
	public void setHeaderLoadingImages(Bitmap bmpLoadingImage)
	{
		// Each call replaces the list, so frames from an earlier strip are dropped.
		mHeaderLoadingImages = new ArrayList<Bitmap>(HEADER_LOADING_IMAGES_COUNT);
		setLoadingImages(bmpLoadingImage, mHeaderLoadingImages, HEADER_LOADING_IMAGE_NAME, HEADER_LOADING_IMAGE_WIDTH, HEADER_LOADING_IMAGE_HEIGHT, HEADER_LOADING_IMAGES_COUNT);
	}
	
	/**
	 * Passing null as the list means these frames are only written to files.
	 */
	public void setLoadingImages(Bitmap bmpLoadingImage)
	{
		setLoadingImages(bmpLoadingImage, null, LOADING_IMAGE_NAME, LOADING_IMAGE_WIDTH, LOADING_IMAGE_HEIGHT, LOADING_IMAGES_COUNT);
	}
	
	public ArrayList<Bitmap> getHeaderLoadingImages()
	{
		return mHeaderLoadingImages;
	}
	
	public ArrayList<Bitmap> getLoadingImages()
	{
		return loadLoadingImagesFromFiles(LOADING_IMAGES_COUNT, LOADING_IMAGE_NAME);
	}

    /**
     * Returns the image name without its extension once the image is available as a resource, as a
     * readable cached file, or as a freshly downloaded file; it returns null if anything throws.
     * Example: "photo.png" becomes "photo", and the file is saved as "photo" in the chosen folder.
     * It is synchronized on the instance, so two downloads through one manager never run at once.
     */
    public synchronized String downloadAndSaveServerImage(Context context, ImageDetails image, int width, int height) {

        String retValue = null;

        String folderPath;
        if(image.getIsThemeImage()) {
        folderPath = context.getCacheDir().getAbsolutePath() + File.separator + THEME_IMAGES_FOLDER_NAME ;
        }else folderPath = context.getCacheDir().getAbsolutePath() + File.separator + LINKS_IMAGES_FOLDER_NAME ;

        // Eviction only applies to link images and runs before the new file is written. Example:
        // with a limit of 50 and 52 files present, the two oldest files are deleted, and a
        // download then brings the count to 51.
        if((!image.getIsThemeImage()) && getNumberOfCachedFilesInFolder(folderPath) > getMaxNumberOfCachingImages()) {
            Log.i("Info *","getNumberOfCachedFilesInFolder : " + getNumberOfCachedFilesInFolder(folderPath));
            Log.i("Info *","getMaxNumberOfCachingImages : " + getMaxNumberOfCachingImages());
            deleteLeastRecentUsedImagesFromCache(folderPath);
        }

        try {

            // get the image name and remove the file extension
            String imageName = image.getName() ;
            int extensionIndex = imageName.lastIndexOf('.');
            if (extensionIndex != -1)
                imageName =imageName.substring( 0 , extensionIndex);

            // prepare the image url
            String imageLocation = image.getUrl() ;

            Bitmap bmpImage = null;

            // check if the image exists in res folder
            int imageId = ObjectUtils.getDrawableResourceId(context, imageName.toLowerCase(), 0);
            if (imageId != 0) {
                Drawable imageDrawable = context.getResources().getDrawable(imageId);
                if (imageDrawable != null)
                    bmpImage = ((BitmapDrawable) imageDrawable).getBitmap();
            }


            // if no image is found in the res/drawable - check the cache folder
            if (bmpImage == null) {
                File iconFile;
                // get the full path to the file in the cache dir

                if (image.getIsThemeImage()) // in case the image should be saved in theme folder
                    iconFile = new File(getFullPathImageNameTheme(context, imageName));
                else
                    iconFile = new File(getFullPathImageNameLinks(context, imageName));


                if (iconFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // The decode only proves the cached file is readable; the bitmap is discarded
                    // and only the name is returned. Sampling by 2 halves each side, which keeps
                    // this check cheap.
                    options.inSampleSize = 2;
                    bmpImage = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), options);
                    // if image Load OK
                    if (bmpImage != null) {
                        retValue = imageName;
                        return retValue;


                    } else {
                        iconFile.delete(); // delete the file
                    }
                }


                File cacheDirectory = new File(folderPath + File.separator);
                if (cacheDirectory.exists() == false) {
                    cacheDirectory.mkdirs();
                }

                // The size is passed to the server as query parameters, for example "?w=200&h=200"
                // from getBitmap. If either side is zero or negative, the URL is left unchanged.
                if (width > 0 && height > 0)
                    imageLocation += String.format("?w=%d&h=%d", width, height);

                // download image from server
                bmpImage = MyServices2Controller.getInstance().getMyServices2Manager().downloadServerImage(imageLocation) ;

                // save image file in the local storage
                FileOutputStream out = new FileOutputStream(iconFile.getAbsoluteFile());
                Log.i("Info","downloadAndSaveServerImage 2 " + imageName + "-->" + width + " , " + height) ;
                // PNG ignores the quality value, so 100 only fills the parameter. The bitmap is
                // recycled after compressing, because only the saved file and the returned name
                // are used afterwards.
                bmpImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                bmpImage.recycle();
                out.close();
            }
        retValue = imageName;
    } catch (Exception e) {
        Log.i("Info", "Image Manage : downloadAndSaveServerImage");
        e.printStackTrace();
    }

    return retValue;
    }

    @SuppressLint("NewApi")
    public int getNumberOfCachedFilesInFolder(String folderPath) {
        int retValue = 0;

        File folder = new File(folderPath);

        if (folder.exists() && folder.isDirectory()) {
                retValue = folder.list().length;
            Log.i("Info","number of cached files : " + retValue) ;
        }
		
		return retValue;
	}
	
	/**
	 * Deletes the oldest link images one by one until the folder holds no more entries than
	 * getMaxNumberOfCachingImages. That limit is looked up again on each pass. Names are resolved
	 * in the link folder whatever folder is passed. The method returns false if the folder is
	 * missing or any step throws.
	 */
	public boolean deleteLeastRecentUsedImagesFromCache(String folderPath)
	{
		try
		{
			File folder = new File(folderPath);
			
			if(!(folder.exists() && folder.isDirectory()))
				return false;



            while( folder.list().length > getMaxNumberOfCachingImages())
            {
                    //get least recent used image
                    String deleteFileName = getLeastRecentUsedImageName(folder);
                    File iconFile = new File(getFullPathImageNameLinks(MyServices2Controller.getInstance().getApplicationContext(), deleteFileName));
                    if (iconFile.exists())
                    {
                        iconFile.delete();
                    }

            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Picks the entry with the earliest lastModified time. Because the comparison is strict, the
	 * first-listed file wins a tie. An empty or unreadable folder gives "".
	 */
	public String getLeastRecentUsedImageName(File folder)
	{		
		String deletedFileName = "";
		String[] files = folder.list();
		if( files != null && files.length > 0)
		{
			File deletedFile = folder.listFiles()[0];
			Date deletedFileDate = new Date(deletedFile.lastModified());
			deletedFileName = files[0];
			for(int i = 1; i < files.length; i++)
			{
				deletedFile = folder.listFiles()[i];
				Date compareDate = new Date(deletedFile.lastModified());
				if(compareDate.before(deletedFileDate))
				{
					deletedFileDate = compareDate;
					deletedFileName = files[i];
				}
			}
		}
		
		return deletedFileName;
	}
		
	/**
	 * Cache key example: the name "icon" on a landscape screen becomes "iconland", so each
	 * orientation keeps its own bitmap. On a miss the image is fetched at up to 200x200, its name
	 * is replaced by the saved name, and the bitmap is loaded from the resource or the file. A
	 * null name from a failed download makes loadBitmap return null, and nothing is cached.
	 */
	public Bitmap getBitmap(ImageDetails image,Context context)
	{
		Bitmap bitmap = null;
		if (image != null && image.getName() != null)
		{
		
			String nameWithOriantatin;
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		       nameWithOriantatin = image.getName() + LANDSCAPE ;
            else
		       nameWithOriantatin = image.getName() + PORTRAIT ;
			
			bitmap = mCashedImages.get(nameWithOriantatin);
			if (bitmap == null)
			{
				String imageName = downloadAndSaveServerImage(context,image, ImageManager.MAX_IMAGE_WIDTH,	ImageManager.MAX_IMAGE_HEIGHT) ;

                image.setName(imageName);

                bitmap = loadBitmap(context ,image);
				if (bitmap != null)
					mCashedImages.put(nameWithOriantatin, bitmap);
			}
		}
		return bitmap;
		
	}

    public static String getFullPathImageNameTheme(Context context , String imageName)
    {
        return resolveImagePath(context, THEME_IMAGES_FOLDER_NAME, imageName);
    }

    public static String getFullPathImageNameLinks(Context context , String imageName)
    {
        return resolveImagePath(context, LINKS_IMAGES_FOLDER_NAME, imageName);
    }

    /**
     * Builds cacheDir/folderName/imageName and compares canonical paths, so a name such as "../x"
     * that leaves the folder throws IllegalArgumentException. An empty name resolves to the folder
     * itself, which the equality test allows; setLoadingImages() relies on this to build the theme
     * folder path.
     */
    private static String resolveImagePath(Context context, String folderName, String imageName)
    {
        String folderPath = context.getCacheDir().getAbsolutePath() + File.separator + folderName;
        String fullPath = folderPath + File.separator + imageName;
        try
        {
            String canonicalFolder = new File(folderPath).getCanonicalPath();
            String canonicalFile = new File(fullPath).getCanonicalPath();
            if (!canonicalFile.equals(canonicalFolder) && !canonicalFile.startsWith(canonicalFolder + File.separator))
                throw new IllegalArgumentException("Image name is outside the images folder: " + imageName);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Cannot resolve image path: " + imageName, e);
        }
        return fullPath;
    }

    // the largest of the configured limit and the counts required by the links and custom modules
    public int getMaxNumberOfCachingImages()
    {
        int retValue = 0;
        LinkManager linkManager = MyServices2Controller.getInstance().getLinksManager() ;
        MyServices2Manager customManager = MyServices2Controller.getInstance().getMyServices2Manager();

        // Example: a configured limit of 30 and module needs of 45 and 10 give a limit of 45.
        int retValueArray[] = new int[3];
        retValueArray[0] = MyServices2Controller.getInstance().getConfigurationManager().getMaxCachedImagesCount();
        retValueArray[1] = linkManager.getNumberOfImagesRequiredInCurrentModule() ;
        retValueArray[2] = customManager.getNumberOfImagesRequiredInCurrentModule() ;


        retValue = retValueArray[0] ;
        for ( int i = 1 ;  i < retValueArray.length ; i++)
        {
            if (retValueArray[i] > retValue )
                retValue = retValueArray[i] ;
        }
        Log.i("Info", "retValue : " + retValue) ;
        return retValue ;

    }
	
	/**
	 * In-memory bitmaps keyed by image name plus LANDSCAPE or PORTRAIT; entries are added only by
	 * getBitmap.
	 */
	private HashMap<String, Bitmap> mCashedImages = new HashMap<String, Bitmap>();
	
	
	/*
	 * LOADING
	 */
	public static final int HEADER_LOADING_IMAGE_WIDTH = 48;
	public static final int HEADER_LOADING_IMAGE_HEIGHT = 48;
	public static final int HEADER_LOADING_IMAGES_COUNT = 8;
	public static final String HEADER_LOADING_IMAGE_NAME = "header_loading_%s.png";
	
	public static final int LOADING_IMAGE_WIDTH = 96;
	public static final int LOADING_IMAGE_HEIGHT = 96;
	public static final int LOADING_IMAGES_COUNT = 8;
	public static final String LOADING_IMAGE_NAME = "loading_%s.png";
	
	
	/**
	 * Size limit that getBitmap sends with each download request.
	 */
	public static final int MAX_IMAGE_WIDTH = 200;
	public static final int MAX_IMAGE_HEIGHT = 200;
	
	private void loadHeaderLoadingImages()
	{
		mHeaderLoadingImages = loadLoadingImagesFromFiles(HEADER_LOADING_IMAGES_COUNT, HEADER_LOADING_IMAGE_NAME);
	}
	
	/**
	 * Cuts the strip into square tiles whose side is the given height, stepping down by the given
	 * width. Each tile is kept in the list when one is passed and always saved, by the file name
	 * ObjectUtils keeps in the app's files folder, as frames 0 to count-1.
	 */
	private void setLoadingImages(Bitmap bmpLoadingImage, ArrayList<Bitmap> arrayImages, String defaultImageName, int width, int height, int imagesCount)
	{
		Context context = MyServices2Controller.getInstance().getApplicationContext();
		for(int i = 0; i < imagesCount; i++)
		{
			Bitmap bmpImage = Bitmap.createBitmap(bmpLoadingImage, 0, i * width, height, height);
			if (arrayImages != null)
				arrayImages.add(i,bmpImage);
			ObjectUtils.saveBitmap(context, String.format(defaultImageName, i), bmpImage);
		}
	}
	
	/**
	 * Only frame 0 is checked: if it is missing the result is null, otherwise the later frames are
	 * added as ObjectUtils returns them. Frames are numbered from 0, matching setLoadingImages.
	 */
	private ArrayList<Bitmap> loadLoadingImagesFromFiles(int imagesCount, String fileNameFormat)
	{
		Context context = MyServices2Controller.getInstance().getApplicationContext();
		Bitmap bmpImage = ObjectUtils.loadBitmap(context, String.format(fileNameFormat,0));
		ArrayList<Bitmap> imageArray = new ArrayList<Bitmap>(imagesCount);
		if (bmpImage == null)
			imageArray = null;
		else
		{
			imageArray.add(0,bmpImage);
			for (int i = 1; i < imagesCount; i++)
			{
				imageArray.add(i,ObjectUtils.loadBitmap(context, String.format(fileNameFormat,i)));
			}
		}
		return imageArray;
	}

	
	/**
	 * Sprite-sheet state shared by initializePanel, the slicing loop and setPositionData; each
	 * public setLoadingImages overload overwrites most of it.
	 */
	private Bitmap mBitmapImage;
	private int mOrientation = 0;
	private int mSpriteSheetWidth = 0;
	private int mSpriteSheetHeight = 0;
	private int mFrameWidth = 0;
	private int mFrameHeight = 0;
	private int mNumberOfFrames = 0;
	private int mNumberOfRows = 0;
	private int mNumberOfCols = 0;
	private String mDestinationImageFolder;
	private String mImageNameFormat;
	
	/**
	 * Row and column counters are 1-based, while the frame counter is 0-based.
	 */
	private int mCurrentFrame = 0;
	private int mCurrentRow = 1;
	private int mCurrentCol = 1;
	
	/**
	 * Values that initializePanel compares against mOrientation.
	 */
	public static final int HORIZONTAL = 1;
	public static final int VIRTICAL = 2;
	
	/**
	 * Suffixes that getBitmap appends to an image name to make its orientation-specific cache key.
	 */
	public static final String LANDSCAPE = "land";
	public static final String PORTRAIT = "port";
	
	/*
	 * This method is responsible for loading common data as following :
	 * 	bitmap image
	 * 	sprite sheet orientation either horizontal or vertical
	 * 	number of frames
	 */
	private void initializePanel()
	{
		// A missing context, bitmap or frame count throws RuntimeException before any layout is
		// derived.
		if (mContext == null)
		{
			Log.i( "Error", "You have to set the context object." );
			throw new RuntimeException( "You have to set the context object." );
		}
		
		
		if (mBitmapImage == null)
		{
			Log.i( "Error", "You have to set the bitmap Image that will be used in the sprite sheet." );
			throw new RuntimeException( "You have to set the bitmap Image that will be used in the sprite sheet." );
		}
		
		/*
		 * Set sprite sheet width and height
		 * */
		if( mBitmapImage != null )
		{
			mSpriteSheetWidth = mBitmapImage.getWidth();
			mSpriteSheetHeight = mBitmapImage.getHeight();
		}
		
		
		if (mNumberOfFrames == 0)
		{
			Log.i( "Error", "You have to set the number of frames and frame per second." );
			throw new RuntimeException( "You have to set the number of frames and frame per second." );
		}
		
		// The orientation branch runs only when no frame size and no grid were given. This is why
		// a leftover orientation does no harm to the rows-and-columns overloads, which set both
		// counts.
		if( mOrientation != 0 && ( mFrameHeight == 0 && mFrameWidth == 0 && mNumberOfCols == 0 && mNumberOfRows == 0) )
		{
			/* 
			 * there is two scenarios :
			 * either both number of rows and number of cols can be determined by orientation. in this case, number of rows and number of cols will be calculated
			 * Or the width and height of each frame can be determined.
			 * */
			if( mOrientation == ImageManager.HORIZONTAL )
			{
				/*
				 * 
				 * ------------------------------------------------------------------
				 * | ****** | ****** | ****** | ****** | ****** | ****** | ****** |
				 * | ****** | ****** | ****** | ****** | ****** | ****** | ****** |
				 * | ****** | ****** | ****** | ****** | ****** | ****** | ****** |
				 * | ****** | ****** | ****** | ****** | ****** | ****** | ****** |
				 * | ****** | ****** | ****** | ****** | ****** | ****** | ****** |
				 * | ****** | ****** | ****** | ****** | ****** | ****** | ****** |
				 * | ****** | ****** | ****** | ****** | ****** | ****** | ****** |
				 * ------------------------------------------------------------------
				 */
				mFrameHeight = mSpriteSheetHeight;
				// Integer division drops any remainder. Example: an 810x100 sheet with 8 frames
				// gives 101-pixel-wide frames, and the last 2 columns of pixels are never used.
				mFrameWidth = mSpriteSheetWidth / mNumberOfFrames;
				mNumberOfRows = 1;
				mNumberOfCols = mNumberOfFrames;
			}else if( mOrientation == ImageManager.VIRTICAL )
			{
				/*
				 * -------------------------
				 * | ********************* |
				 * |---------------------- |
				 * | ********************* |
				 * |---------------------- |
				 * | ********************* |
				 * |---------------------- |
				 * | ********************* |
				 * |---------------------- |
				 * | ********************* |
				 * |---------------------- |
				 * | ********************* |
				 * |---------------------- |
				 * | ********************* |
				 * |---------------------- |
				 * | ********************* |
				 * -------------------------
				 */
				mFrameWidth = this.mSpriteSheetWidth;
				// Example: a 100x800 sheet with 8 frames gives 100x100 frames in 8 rows and 1
				// column.
				mFrameHeight = this.mSpriteSheetHeight / this.mNumberOfFrames;
				mNumberOfCols = 1;
				mNumberOfRows = this.mNumberOfFrames;
			}
		}else if( this.mFrameHeight > 0 && mFrameWidth > 0 && mNumberOfCols == 0 && mNumberOfRows == 0 )
		{
			/*
			 * it will calculate number of rows and number of cols.
			 * */
			mNumberOfRows = this.mSpriteSheetHeight / this.mFrameHeight;
			mNumberOfCols = this.mSpriteSheetWidth / this.mFrameWidth;
		}else if( mFrameHeight == 0 && mFrameWidth == 0 && mNumberOfCols > 0 && mNumberOfRows > 0 )
		{
			// Example: a 300x200 sheet with 3 columns and 2 rows gives 100x100 frames.
			this.mFrameWidth = this.mSpriteSheetWidth / this.mNumberOfCols;
			this.mFrameHeight = this.mSpriteSheetHeight / this.mNumberOfRows;
		}else
		{
			
			Log.i( "Error", "You have to set either frame width and height OR number of rows and cols." );
			throw new RuntimeException( "You have to set either frame width and height OR number of rows and cols." );
		}
		
		/* Fall back to the default folder and name format when none is given. */
		if( this.mDestinationImageFolder.trim().length() == 0)
		{
			this.mDestinationImageFolder = ImageManager.THEME_IMAGES_FOLDER_NAME;

		}
		
		if( this.mImageNameFormat.trim().length() == 0)
		{
			this.mImageNameFormat = ImageManager.HEADER_LOADING_IMAGE_NAME;
		}
		
	}
	
	/**
	 * Orientation-based slicing with the default theme folder and header name format. Frame size
	 * and grid are cleared first, so initializePanel takes the orientation branch.
	 */
	public ArrayList<Bitmap> setLoadingImages(Context context,Bitmap bmpLoadingImage, int orientation, int numberOfFrames)
	{
			this.mContext = context;
			mBitmapImage = bmpLoadingImage;
			mOrientation = orientation;
			mNumberOfFrames = numberOfFrames;
			mFrameWidth = 0;
			mFrameHeight = 0;
			mNumberOfRows = 0;
			mNumberOfCols = 0;
			this.mDestinationImageFolder = ImageManager.THEME_IMAGES_FOLDER_NAME;
			this.mImageNameFormat = ImageManager.HEADER_LOADING_IMAGE_NAME;
			
			this.initializePanel();
			return setLoadingImages();
	}
	
	/**
	 * Same as the orientation overload, but with the caller's folder and name format.
	 */
	public ArrayList<Bitmap> setLoadingImages(Context context, Bitmap bmpLoadingImage, String destinationFolder, String nameFormat, int orientation, int numberOfFrames)
	{
			this.mContext = context;
			mBitmapImage = bmpLoadingImage;
			mOrientation = orientation;
			mNumberOfFrames = numberOfFrames;
			mFrameWidth = 0;
			mFrameHeight = 0;
			mNumberOfRows = 0;
			mNumberOfCols = 0;
			this.mDestinationImageFolder = destinationFolder;
			this.mImageNameFormat = nameFormat;
			
			this.initializePanel();
			return setLoadingImages();
	}
	
	/**
	 * Grid-based slicing. The frame size is cleared, so initializePanel computes it from the sheet
	 * size and the given rows and columns.
	 */
	public ArrayList<Bitmap> setLoadingImages(Context context,Bitmap bmpLoadingImage, int numberOfRows, int numberOfCols, int numberOfFrames)
	{
			this.mContext = context;
			mBitmapImage = bmpLoadingImage;
			this.mNumberOfCols = numberOfCols;
			this.mNumberOfRows = numberOfRows;
			mNumberOfFrames = numberOfFrames;
			mFrameWidth = 0;
			mFrameHeight = 0;
			this.mDestinationImageFolder = ImageManager.THEME_IMAGES_FOLDER_NAME;
			this.mImageNameFormat = ImageManager.HEADER_LOADING_IMAGE_NAME;
			
			this.initializePanel();
			return setLoadingImages();
	}
	
	/**
	 * Same as the grid overload, but with the caller's folder and name format.
	 */
	public ArrayList<Bitmap> setLoadingImages(Context context,Bitmap bmpLoadingImage, String destinationFolder, String nameFormat, int numberOfRows, int numberOfCols, int numberOfFrames)
	{
			this.mContext = context;
			mBitmapImage = bmpLoadingImage;
			this.mNumberOfCols = numberOfCols;
			this.mNumberOfRows = numberOfRows;
			mNumberOfFrames = numberOfFrames;
			mFrameWidth = 0;
			mFrameHeight = 0;
			this.mDestinationImageFolder = destinationFolder;
			this.mImageNameFormat = nameFormat;
			
			this.initializePanel();
			return setLoadingImages();
	}
	
	private Context mContext;
	/**
	 * Rectangle of the current frame, written by the slicing loop or by setPositionData, then read
	 * to cut the frame.
	 */
	private int left = 0;
	private int right = 0;
	private int top = 0;
	private int bottom = 0;
	private ArrayList<Bitmap> setLoadingImages()
	{
		// The empty name resolves to the theme folder itself, which is created before any frame is
		// saved.
		File folder = new File(ImageManager.getFullPathImageNameTheme(mContext, ""));
		if( !folder.exists() )
		{
			folder.mkdirs();
		}
		
		ArrayList<Bitmap> retList = new ArrayList<Bitmap>();
		
		// The frame, row and column counters live in fields and start afresh on every call.
		mCurrentFrame = 0;
		mCurrentRow = 1;
		mCurrentCol = 1;
		while( mCurrentFrame < mNumberOfFrames )
		{
			// A single row steps along x, a single column steps along y, and a grid goes row by
			// row; a 1x1 layout takes the single-row case.
			if( this.mNumberOfRows == 1 )
			{
				left = this.mCurrentFrame * this.mFrameWidth;
				
				right = left + this.mFrameWidth;
				
				top = 0;
				bottom = this.mFrameHeight;
				
				this.mCurrentFrame ++;
			}else if( this.mNumberOfCols == 1 )
			{
				top = this.mCurrentFrame * this.mFrameHeight;
				
				bottom = top + this.mFrameHeight;
				
				left = 0;
				right = this.mFrameWidth;
				
				this.mCurrentFrame ++;
			}else if( this.mNumberOfRows > 1 && this.mNumberOfCols > 1 )
			{
				// Example with 3 columns, 2 rows and 6 frames: cells are visited
				// (1,1),(1,2),(1,3),(2,1),(2,2),(2,3). A column count that divides evenly moves to
				// the next row, and after the last row the walk wraps to (1,1), so a 7th frame
				// would repeat the first cell.
				int mod = mCurrentCol  % mNumberOfCols;
				
				
				if( this.mCurrentRow <= this.mNumberOfRows && mCurrentCol <= mNumberOfCols )
				{
					if( mod == 0 )
					{
						this.setPositionData();
						
						if( mCurrentRow < mNumberOfRows )
						{
							mCurrentRow ++;
						}else if(mCurrentRow == mNumberOfRows )
						{
							mCurrentRow = 1 ;
							mCurrentCol = 1;
						}
						mCurrentCol = 1;
					}else 
					{
						setPositionData();

						mCurrentCol ++;
					}
				}
				
				mCurrentFrame ++;	
			}
			
			// The last two arguments are the width and height, and getBitmapFrameByPosition passes
			// them straight to createBitmap as sizes.
			retList.add( this.getBitmapFrameByPosition( left, top, right - left, bottom - top ));
			
		}
		
		System.out.println("Size : " + retList.size());
		return retList;
		
	}

	/**
	 * Turns the 1-based row and column into pixel bounds. Example: row 2, column 3 with 100x100
	 * frames gives left 200, top 100, right 300, bottom 200.
	 */
	private void setPositionData()
	{
		Log.i( "Message", "[" + mCurrentRow  + "," + mCurrentCol + "]" );
		left = (mCurrentCol - 1) * mFrameWidth;
		
		right = left + mFrameWidth;
		
		top = (mCurrentRow - 1) * mFrameHeight;
		
		bottom = top + mFrameHeight;
		
		Log.i( "Message", "from ("  + left + "," + top + ")\t\tto ("  + right + "," + bottom + ")" );
	}
	
	private Bitmap getBitmapFrameByPosition(int left, int top, int right, int bottom )
	{
		Bitmap bitmap = Bitmap.createBitmap(mBitmapImage, left, top, right, bottom);

		// mCurrentFrame has already been advanced, so saved frames are numbered from 1 to the
		// frame count. The theme folder name is always used here as the path prefix.
		ObjectUtils.saveBitmap(mContext,ImageManager.THEME_IMAGES_FOLDER_NAME + File.separator + String.format( mImageNameFormat, this.mCurrentFrame), bitmap);
		
		return bitmap;
	}
	
	/**
	 * Reads frames numbered 1 to imagesCount from the theme folder and stores them at indexes 0 to
	 * imagesCount-1, matching the numbering used by the slicing loop. A missing frame 1 makes the
	 * whole result null.
	 */
	public ArrayList<Bitmap> loadLoadingImagesFromFiles(Context context, int imagesCount, String fileNameFormat)
	{
		mContext = context;
		Bitmap bmpImage = ObjectUtils.loadBitmap(mContext, ImageManager.THEME_IMAGES_FOLDER_NAME + File.separator + String.format(fileNameFormat,1));
		ArrayList<Bitmap> imageArray = new ArrayList<Bitmap>(imagesCount);
		if (bmpImage == null)
			imageArray = null;
		else
		{
			imageArray.add(0,bmpImage);
			for (int i = 2; i <= imagesCount; i++)
			{
				imageArray.add(i-1,ObjectUtils.loadBitmap(mContext, ImageManager.THEME_IMAGES_FOLDER_NAME + File.separator + String.format(fileNameFormat,i)));
			}
		}
		return imageArray;
	}
	/**
	 * These accessors touch the same fields the setLoadingImages overloads overwrite, so values
	 * set here are replaced by the next slicing call.
	 */
	public Bitmap getBitmapImage() {
		return mBitmapImage;
	}
	
	public void setBitmapImage(Bitmap mBitmapImage) {
		this.mBitmapImage = mBitmapImage;
	}
	
	public int getOrientation() {
		return mOrientation;
	}
	
	public void setOrientation(int mOrientation) {
		this.mOrientation = mOrientation;
	}
	
	public float getFrameWidth() {
		return mFrameWidth;
	}
	
	public void setFrameWidth(int mFrameWidth) {
		this.mFrameWidth = mFrameWidth;
	}
	
	public float getFrameHeight() {
		return mFrameHeight;
	}
	
	public void setFrameHeight(int mFrameHeight) {
		this.mFrameHeight = mFrameHeight;
	}
	
	public int getNumberOfFrames() {
		return mNumberOfFrames;
	}
	
	public void setNumberOfFrames(int mNumberOfFrames) {
		this.mNumberOfFrames = mNumberOfFrames;
	}
	
	public int getNumberOfRows() {
		return mNumberOfRows;
	}
	
	public void setNumberOfRows(int mNumberOfRows) {
		this.mNumberOfRows = mNumberOfRows;
	}
	
	public int getNumberOfCols() {
		return mNumberOfCols;
	}
	
	public void setNumberOfCols(int mNumberOfCols) {
		this.mNumberOfCols = mNumberOfCols;
	}
	
	public String getDestinationImageFolder() {
		return mDestinationImageFolder;
	}
	
	public void setDestinationImageFolder(String mDestinationImageFolder) {
		this.mDestinationImageFolder = mDestinationImageFolder;
	}
	
	public String getImageNameFormat() {
		return mImageNameFormat;
	}
	
	public void setImageNameFormat(String mImageNameFormat) {
		this.mImageNameFormat = mImageNameFormat;
	}
	
	
	/**
	 * With keepAspectRatio the result fits inside the box; without it the image is stretched to
	 * exactly width by height.
	 */
	public static Bitmap resizeBitmapToSize(Bitmap bitmap, int width, int height, boolean keepAspectRatio) {
        Bitmap bitmapScaledTemp = null;
        if (keepAspectRatio)
        {
            bitmapScaledTemp = scaleToFill( bitmap, width , height);
        }else
        {
            bitmapScaledTemp = Bitmap.createScaledBitmap(bitmap, width, height, true);
         }
        return bitmapScaledTemp ;
    }


    /**
     * Example: a 400x200 bitmap scaled to width 100 uses factor 0.25 and becomes 100x50. The
     * height is truncated, and no filtering is applied.
     */
    public static Bitmap scaleToFitWidth(Bitmap b, int width)
    {
        float factor = width / (float) b.getWidth();
        return Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * factor), false);
    }


    public static Bitmap scaleToFitHeight(Bitmap b, int height)
    {
        float factor = height / (float) b.getHeight();
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factor), height, false);
    }

    // Scale and keep aspect ratio
    public static Bitmap scaleToFill(Bitmap b, int width, int height)
    {
        // The smaller factor is used so that both sides fit. Example: 400x200 into 100x100 gives
        // factors 0.5 and 0.25, so the result is 100x50.
        float factorH = height / (float) b.getHeight();
        float factorW = width / (float) b.getWidth();
        float factorToUse = (factorH > factorW) ? factorW : factorH;
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factorToUse), (int) (b.getHeight() * factorToUse), true);
    }


    /**
     * A saturation of 0 removes all colour. The filter is set on the drawable that was passed in,
     * and that same object is returned.
     */
    public static Drawable convertToGrayscale(Drawable drawable) {

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            drawable.setColorFilter(filter);

        return drawable;
    }

}
