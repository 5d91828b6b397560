package com.selvetor.android.myservices2.core.model.entity.content;

import com.selvetor.android.myservices2.core.model.Parameter;
import com.selvetor.android.myservices2.core.model.base.BaseContent;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CustomContent
 */
public class CustomContent extends BaseContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The type. */
	private CustomLinkType mType;
	
	/** The parameters. */
	private ArrayList<Parameter> mParameters;
	
	private int mUpdateInterval;
	

	/**
	 * This Constructor Instantiates a new custom content.
	 * 
	 * @param json
	 *            the json
	 * @throws JSONException
	 *             the jSON exception
	 */
	public CustomContent(JSONObject json) throws JSONException {

		super(json);
		
		// "type" must be a string holding an integer; a missing key throws JSONException and
		// non-numeric text throws NumberFormatException. Unknown codes map to NOT_IMPLEMENTED.
		int systemType = Integer.parseInt(json.getString("type"));
		mType = CustomLinkType.getType(systemType);
		
		if (!json.isNull("parameters")) {
            
			JSONArray parametersJson = json.getJSONArray("parameters");
			// mParameters stays null when "parameters" is absent, but is an empty list when the
			// array is empty.
			mParameters = new ArrayList<Parameter>(parametersJson.length());
			
			for (int i = 0; i < parametersJson.length(); i++) {
				JSONObject parameterJson = parametersJson.getJSONObject(i);
				mParameters.add(i, new Parameter(parameterJson));
			}
		}
		
		// Defaults to 0 when absent.
		if (!json.isNull("update_interval"))
			mUpdateInterval = json.getInt("update_interval");
	}

	
	/**
	 * Instantiates a new custom content.
	 */
	public CustomContent(){
		
	}
	

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public CustomLinkType getType() {
		return mType;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the new type
	 */
	public void setType(CustomLinkType type) {
		this.mType = type;
	}

	/**
	 * Gets the parameters.
	 * 
	 * @return the parameters
	 */
	public ArrayList<Parameter> getParameters() {
		return mParameters;
	}

	/**
	 * Sets the parameters.
	 * 
	 */
	public void setParameters(ArrayList<Parameter> parameters) {
		this.mParameters = parameters;
	}
	
	
	/**
	 * Gets the update interval.
	 * 
	 * @return the update interval
	 */
	public int getUpdateInterval() {
		return mUpdateInterval;
	}


    /**
     * Gets a specific parameter given it's key.
     *
     * @param key The key of the parameter you want to get.
     * @return The returned parameter could be {@code null} if a parameter with this key
     * not found or if the {@code mParameter} array is empty or {@code null}
     */
    public Parameter getParamWithKey(String key){

        if(mParameters != null) {
            for(int i = 0 ; i < mParameters .size() ; i++) {
                // Throws NullPointerException if a parameter has a null key. Returns the first
                // match only.
                if(mParameters.get(i).getKey().equals(key)) return mParameters .get(i);
            }
        }
        return null;
    }
	
	
	/** Update Operation. **/
	@Override
	public boolean update(BaseEntity updatedObject) {


        // mUpdateInterval is not copied, so a merged entity keeps its old interval.
        super.update(updatedObject);

		CustomContent updatedContent = (CustomContent) updatedObject;
		mParameters = updatedContent.getParameters();
		mType = updatedContent.getType();
		return true;
	}


    @Override
    public boolean isContentDataContains(String searchKey) {

        return false;
    }


}
