package com.selvetor.android.utils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;

import org.json.JSONObject;

public class ObjectUtils
{
  public static final String DRAWABLE = "drawable";

  /**
   * writing the object to file.
   *
   * @param context
   * @param fileName
   * @param obj
   * @return
   */
  public static boolean saveObject(Context context, String fileName, Object obj)
  {
    return saveObject(context, fileName, null, obj);
  }

  /**
   * writing the object to file.
   *
   * @param context
   * @param fileName
   * @param cashingDirectoryName
   * @param obj
   * @return
   */
  public static boolean saveObject(Context context, String fileName, String cashingDirectoryName, Object obj)
  {
    boolean retValue = false;

    File cachedFile = context.getFilesDir();
    if(cashingDirectoryName != null)
    {
      // The separator is only added when the name lacks one, so "cache" and "/cache" both resolve
      // to filesDir/cache.
      cachedFile = new File(context.getFilesDir() + (!cashingDirectoryName.startsWith(File.separator) ? File.separator + cashingDirectoryName : cashingDirectoryName));
      // Missing directories are created before writing, because FileOutputStream does not create
      // parent folders.
      if(!cachedFile.exists())
        cachedFile.mkdirs();
    }

    File file = new File(cachedFile, fileName);

    FileOutputStream fos = null;
    ObjectOutputStream oos = null;
    try
    {
      // An existing file with the same name is overwritten.
      fos = new FileOutputStream(file);
      oos = new ObjectOutputStream(fos);

      oos.writeObject(obj);
      // Set only after writeObject returns, so a non-serializable object or an I/O error gives
      // false.
      retValue = true;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if(oos != null)
        {
          // Closing the object stream flushes its buffered data to the file stream, so it is
          // closed before fos.
          oos.close();
        }
        if(fos != null)
        {
          fos.close();
        }
      }
      catch(Exception e)
      {
      }
    }

    return retValue;
  }


  /**
   * saving bitmap object
   *
   * @param context
   * @param fileName
   * @param bitmap
   * @return
   */
  public static boolean saveBitmap(Context context, String fileName, Bitmap bitmap)
  {
    boolean retValue = false;
    File file = new File(context.getFilesDir(), fileName);

    FileOutputStream fos = null;

    ObjectOutputStream oos = null;
    try
    {
      fos = new FileOutputStream(file);
      // The object stream adds its header before the PNG data, and loadBitmap expects that header,
      // so both methods must keep the same wrapping.
      oos = new ObjectOutputStream(fos);

      bitmap.compress(Bitmap.CompressFormat.PNG, 100, oos);
      retValue = true;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if(oos != null)
        {
          oos.close();
        }
        if(fos != null)
        {
          fos.close();
        }
      }
      catch(Exception e)
      {
      }
    }

    return retValue;
  }


  /**
   * loading the saved object from file.
   *
   * @param context
   * @param fileName
   * @return
   */
  public static Object loadObject(Context context, String fileName, String cachingDrectoryName)
  {
    Object obj = null;
    boolean moveFile = false;

    File folder = context.getFilesDir();
    if(cachingDrectoryName != null)
    {
      folder = new File(context.getFilesDir() + (!cachingDrectoryName.startsWith(File.separator) ? File.separator + cachingDrectoryName : cachingDrectoryName));
      if(!folder.exists())
        folder.mkdirs();
    }

    File file = new File(folder, fileName);
    // A file missing from the files dir is looked up under the same name in the cache dir; if it
    // loads there, it is moved into the files dir.
    if(!file.exists())
    {
      file = new File(context.getCacheDir(), fileName);
      moveFile = true;
    }

    FileInputStream fis = null;
    ObjectInputStream ois = null;

    try
    {
      fis = new FileInputStream(file);
      ois = new ObjectInputStream(fis);

      obj = ois.readObject();

      // The migration only runs after a successful read, so an unreadable cache file is left in
      // place and null is returned.
      if(moveFile)
      {
        file.delete();
        // This re-save goes to the same caching directory, so a later call with the same
        // directory name finds it there.
        saveObject(context, fileName, cachingDrectoryName, obj);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if(fis != null)
        {
          fis.close();
        }
        if(ois != null)
        {
          ois.close();
        }
      }
      catch(Exception e)
      {
      }
    }

    return obj;
  }

  /**
   * loading the saved object from file.
   *
   * @param context
   * @param fileName
   * @return
   */
  public static Object loadObject(Context context, String fileName)
  {
    Object obj = null;
    boolean moveFile = false;

    File file = new File(context.getFilesDir(), fileName);
    if(!file.exists())
    {
      file = new File(context.getCacheDir(), fileName);
      moveFile = true;
    }

    FileInputStream fis = null;
    ObjectInputStream ois = null;

    try
    {
      fis = new FileInputStream(file);
      ois = new ObjectInputStream(fis);

      obj = ois.readObject();
      if(moveFile)
      {
        file.delete();
        saveObject(context, fileName, obj);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if(fis != null)
        {
          fis.close();
        }
        if(ois != null)
        {
          ois.close();
        }
      }
      catch(Exception e)
      {
      }
    }

    return obj;
  }

  /**
   * loading the bitmap object from file.
   *
   * @param context
   * @param fileName
   * @return
   */
  public static Bitmap loadBitmap(Context context, String fileName)
  {
    Bitmap bitmap = null;
    boolean moveFile = false;

    File file = new File(context.getFilesDir(), fileName);
    if(!file.exists())
    {
      file = new File(context.getCacheDir(), fileName);
      moveFile = true;
    }

    FileInputStream fis = null;
    ObjectInputStream ois = null;

    try
    {
      fis = new FileInputStream(file);
      ois = new ObjectInputStream(fis);

      // The PNG bytes are read through an ObjectInputStream because saveBitmap writes them through
      // an ObjectOutputStream, whose stream header must be consumed first; switching only one side
      // to a plain stream leaves the header unread or missing.
      bitmap = BitmapFactory.decodeStream(ois);
      if(moveFile)
      {
        // Same migration as loadObject; the bitmap is written back as PNG even if the cached file
        // used another format.
        file.delete();
        saveBitmap(context, fileName, bitmap);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if(fis != null)
        {
          fis.close();
        }
        if(ois != null)
        {
          ois.close();
        }
      }
      catch(Exception e)
      {
      }
    }

    return bitmap;
  }

  /**
   * method to delete a file
   * @param context
   * @param fileName
   * @return
   */
  public static boolean deleteObject(Context context, String fileName)
  {
    return deleteObject(context, null, fileName);
  } // end of method deleteObject

  /**
   * method to delete a file
   * @param context
   * @param cashingDirectoryName
   * @param fileName
   * @return
   */
  public static boolean deleteObject(Context context,String cashingDirectoryName, String fileName)
  {
    boolean retValue = false;
    try
    {
      String cashedFileName = fileName;
      if(cashingDirectoryName != null)
      {
        // The directory name is joined as given, with no check for a leading separator, unlike
        // saveObject.
        cashedFileName = cashingDirectoryName + File.separator + fileName;
      }

      File file = new File(context.getFilesDir(), cashedFileName);
      if (file.exists())
      {
        // Returns false both when the file is absent and when deletion fails.
        retValue = file.delete();
      }
    } catch(Exception e)
    {
      e.printStackTrace();
    }

    return retValue;
  }// end of method deleteObject

  /**
   * Convert byte stream To JSON Object
   */
  public static JSONObject byteStreamToJSONObject(InputStream is) throws Exception
  {
    JSONObject jObj = null;
    // The whole stream is read into memory as UTF-8 before parsing; if reading fails the empty
    // string is parsed and the JSONObject constructor throws.
    String json = convertStreamToString(is, "UTF-8");
    jObj = new JSONObject(json);
    return jObj;
  }

  /**
   * Convert byte stream to String
   */
  public static String convertStreamToString(final InputStream inputStream, String charcterSet)
      throws IOException
  {
    String stream = "";
    try
    {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      copyStream(inputStream, baos);
      // Bytes are decoded only after the copy ends, so multi-byte characters split across
      // 1024-byte reads stay intact.
      stream = baos.toString(charcterSet);
      baos.close();
      System.gc();
    }
    catch(Exception e)
    {
      Log.i("IObjectUtils", "convertStreamToString");
      e.printStackTrace();
    }
    return stream;
  }

  /**
   * copy stream
   */
  private static void copyStream(final InputStream is, final OutputStream os)
  {
    try
    {
      final byte[] bytes = new byte[1024];
      int count = 0;
      // read can return fewer than 1024 bytes, so only count bytes are written each time.
      while((count = is.read(bytes, 0, 1024)) != -1)
      {
        os.write(bytes, 0, count);
      }
    }
    catch(Exception e)
    {
      Log.i("IObjectUtils", "copyStream");
      e.printStackTrace();
    }
  }

  /**
   * get resource id for Drawable by its name.
   */
  public static int getDrawableResourceId(final Context context, final String imageName, final int defaultImage)
  {
    int resourceId = defaultImage;
    if(imageName != null)
    {
      resourceId = context.getResources().getIdentifier(imageName, DRAWABLE, context.getPackageName());
      int numericName = -1;
      try
      {
        // A name made only of digits is rejected even when a resource of that name exists, so the
        // caller gets defaultImage instead.
        numericName = Integer.parseInt(imageName); // if imageName is digits only then we don't want to use it as resource id
      }
      catch(Exception e)
      {
        // not integer
      }
      // getIdentifier returns 0 when no drawable has that name; both that case and a numeric name
      // fall back to defaultImage.
      if(resourceId == 0 || numericName != -1)
      {
        resourceId = defaultImage;
      }
    }
    return resourceId;
  }

  /**
   * method to return the number of inner files inside a folder
   * @param pathToFolder
   * @return
   * int number of inner files/folders inside the folder
   */
  public static int getNumberOfFilesInsideFolder(final String pathToFolder)
  {
    int retValue = 0;

    File file = new File(pathToFolder);
    if(file.exists() && file.isDirectory()){
      // Counts both files and subfolders directly inside the folder, not their contents.
      retValue = file.list().length;
    }

    return retValue;
  }

  /**
   * method to return least recently modified file in a folder
   * @param pathToFolder absolute path to folder
   * @return
   * least recently modified file name in the folder, or null if the folder doesn't exist
   */
  public static String getLeastRecentUsedFileName(final String pathToFolder)
  {
    String oldestFileName = null;

    File file = new File(pathToFolder);
    if(file.exists() && file.isDirectory())
    {
      oldestFileName = getLeastRecentUsedFileName(file);
    }

    return oldestFileName;
  }

  /**
   * returns the name of the least recently modified entry in the folder, or "" if it is empty
   */
  public static String getLeastRecentUsedFileName(final File folder)
  {
    // An empty or unreadable folder gives "" rather than null, unlike the String overload, which
    // gives null for a missing folder.
    String oldestFileName = "";

    String[] files = folder.list();
    if(files != null && files.length > 0)
    {
      // list() and listFiles() are assumed to return entries in the same order, so the date at an
      // index belongs to the name at that index.
      Date oldestFileDate = new Date(folder.listFiles()[0].lastModified());
      oldestFileName = files[0];

      Date compareDate;
      for(int index = 1; index < files.length; index++)
      {
        // listFiles() is called again on every pass, so each step reads the directory anew.
        compareDate = new Date(folder.listFiles()[index].lastModified());
        // Only a strictly older date replaces the current pick, so on equal dates the earliest
        // listed entry wins.
        if(compareDate.before(oldestFileDate)){
          oldestFileDate = compareDate;
          oldestFileName  = files[index];
        } // end of if compareDate < oldestFileDate
      } // end of for filesList
    } // end of if fileList != null && filesList.lenght() > 0

    return oldestFileName;
  } // end of getLeastRecentUsedFileName(File folder)

  /**
   * method to delete least recent used file
   * @param pathToFolder
   * @param maxNumOfFile
   * @return
   */
  public static boolean deleteLeastRecentUsedFile(Context context, final String pathToFolder, final int maxNumOfFile)
  {
    boolean retValue = false;
    try
    {
      File file = new File(pathToFolder);
      if(file.exists() && file.isDirectory())
      {
        // Deletes the oldest entry one at a time until at most maxNumOfFile entries remain; for
        // example, 12 entries and a limit of 10 remove the two oldest.
        while(file.list().length > maxNumOfFile){
          String deleteFileName = getLeastRecentUsedFileName(file);
          File iconFile = new File(file, deleteFileName);

          if(iconFile.exists())
          {
            if(!iconFile.delete())
              return false;
          } // end of if iconFile.exists()
        }// end of while fileList.length()
        retValue = true;
      }//end of if file.exists()
    }//end of try
    catch(Exception exe)
    {
      exe.printStackTrace();
      retValue = false;
    }

    return retValue;
  } // end of method deleteLeastRecentUsedFile

  /**
   * method to clear all the files inside the folder
   * @param context
   * @param cachingDirectoryName
   * @param deleteRootFolder
   * @return
   */
  public static boolean clearDirectory(Context context, String cachingDirectoryName, boolean deleteRootFolder)
  {
    boolean retValue = false;
    try
    {
      File cachedFile = new File(context.getFilesDir(), cachingDirectoryName);
      if(cachedFile.exists())
      {
        if(cachedFile.isDirectory())
        {
          // empty the directory content
          File[] fList = cachedFile.listFiles();
          if(fList != null && fList.length > 0)
          {
            for(int index = 0; index < fList.length; index++)
            {
              // Stops at the first entry that cannot be deleted, such as a non-empty subfolder,
              // and returns false with earlier entries already removed.
              if(!fList[index].delete())
                return retValue;
            }
          }

          // remove the root directory also
          if(deleteRootFolder)
            retValue = cachedFile.delete();
          else
            retValue = true;
        }
        else
        {
          // A plain file in place of the directory is removed only when deleteRootFolder is set;
          // otherwise the result stays false.
          if(deleteRootFolder)
            retValue = cachedFile.delete();
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    return retValue;
  }
}
