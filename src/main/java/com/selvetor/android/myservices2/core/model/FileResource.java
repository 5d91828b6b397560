/*
 * Describes one downloadable file entry keyed by its local path. parse reads it from an org.json
 * object, update copies a newer entry's URL, version and operation into it, and toJson writes it
 * back out as a Gson tree. A DELETE entry keeps only its operation and path when read, and writes
 * only its operation.
 */
package com.selvetor.android.myservices2.core.model;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import org.json.JSONException;
import org.json.JSONObject;

public class FileResource implements BaseEntity
{
  /**
   * Transient, so default serialization leaves it out; getOperation then reports UPDATE for a null
   * value.
   */
  private transient BaseEntityImpl.OperationType mOperationType;
  private String mLocalPath;
  private String mURL;
  private int    mVersion;
  
  public FileResource(JSONObject fileJson) throws JSONException
  {
    this.parse(fileJson);
  }
  
  @Override
  public String getId()
  {
    return mLocalPath;
  }
  
  /**
   * The argument must be a FileResource, or the cast throws ClassCastException. The local path,
   * which is the id, is kept, and the method always reports success.
   */
  @Override
  public boolean update(BaseEntity updatedEntity)
  {
    FileResource updatedFile = (FileResource) updatedEntity;
    mURL = updatedFile.getDownloadUrl();
    mVersion = updatedFile.getFileVersion();
    mOperationType = updatedFile.getOperation();
    return true;
  }
  
  @Override
  public void parse(JSONObject entityJSONObject) throws JSONException
  {
    // The operation is read first because it decides which other keys are required.
    mOperationType = BaseEntityImpl.OperationType.getOperationType(entityJSONObject.getInt("operation_type"));
    // DELETE entries carry only the operation and the path that identifies them, so URL and version stay unset.
    if(mOperationType != BaseEntityImpl.OperationType.DELETE)
    {
      mLocalPath = entityJSONObject.getString("local_path");
      mURL = entityJSONObject.getString("url");
      mVersion = entityJSONObject.getInt("version");
    }
    else
    {
      // optString with a null fallback leaves the path null when the key is absent.
      mLocalPath = entityJSONObject.optString("local_path", null);
    }
  }
  
  @Override
  public BaseEntityImpl.OperationType getOperation()
  {
    return ((mOperationType != null) ? mOperationType : BaseEntityImpl.OperationType.UPDATE);
  }
  
  public void setLocalPath(String localPath)
  {
    mLocalPath = localPath;
  }

  public String getFileLocalPath()
  {
    return mLocalPath;
  }
  
  public String getDownloadUrl()
  {
    return mURL;
  }
  
  public boolean isCachable()
  {
    return true;
  }
  
  public int getFileVersion()
  {
    return mVersion;
  }

  @Override
  public JsonObject toJson(JsonSerializationContext context)
  {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("operation_type", mOperationType.ordinal());
    if(mOperationType != BaseEntityImpl.OperationType.DELETE)
    {
      jsonObject.addProperty("local_path", mLocalPath);
      jsonObject.addProperty("url", mURL);
      jsonObject.addProperty("version", Integer.valueOf(mVersion));
    }
    return jsonObject;
  }
}
