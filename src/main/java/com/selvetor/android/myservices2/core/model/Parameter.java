/*
 * Holds a key and a localized value read from a JSON object, with equality decided by the key
 * alone.
 */
package com.selvetor.android.myservices2.core.model;

import com.selvetor.android.utils.model.LocalizedString;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Parameter implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String            mKey;
  private LocalizedString   mValue;

  public Parameter()
  {
  }

  /**
   * Both keys are optional: an absent or JSON null key or value leaves that field null. A value
   * that is not an object makes getJSONObject throw.
   */
  public Parameter(JSONObject jsonObject) throws JSONException
  {
    if (jsonObject.isNull("key") == false)
    {
      mKey = jsonObject.getString("key");
    }
    if (jsonObject.isNull("value") == false)
    {
      mValue = LocalizedString.loadLocalizedStringObject(jsonObject.getJSONObject("value"));
    }
  }

  public String getKey()
  {
    return mKey;
  }

  public void setKey(String key)
  {
    mKey = key;
  }

  public LocalizedString getValue()
  {
    return mValue;
  }

  public void setValue(LocalizedString value)
  {
    mValue = value;
  }

  @Override
  public boolean equals(Object o)
  {
		Parameter parameter = (Parameter)o;
    return mKey.equals(parameter.mKey);
  }
}
