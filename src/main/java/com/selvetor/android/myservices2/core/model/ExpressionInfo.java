/*
 * Holds one service expression read from JSON: a code, a localized name, a localized dial-string
 * template, an execution method, and optional e-mail details and action name. Calling parse with a
 * language takes that language's template and splits it into a token list of literals, typed
 * parameters and bracketed groups. Any text before a ':' becomes the SMS number. The token list
 * then drives the parameter counts and createExpressionDialString, which fills the parameters in
 * order with caller values. Counting and building read the list that parse creates, and
 * getPhoneNumbersParametersCount is the only method that parses on demand.
 */
package com.selvetor.android.myservices2.core.model;

import android.util.Log;

import com.selvetor.android.utils.model.LocalizedString;
import com.selvetor.android.utils.utils.PhoneUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionInfo implements Serializable
{

  private static final long serialVersionUID = 1L;

  /**
   * Maps the numeric method from JSON to an action kind. getMethod turns 0 to 3 into DIAL, SMS,
   * URL and EMAIL in that order, and any other number, such as 7 or -1, falls back to DIAL.
   */
  public enum ExpressionMethod
  {
    DIAL,
    SMS,
    URL,
    EMAIL;

    public static ExpressionMethod getMethod(int method)
    {
      ExpressionMethod result = ExpressionMethod.DIAL;
      switch (method)
      {
        case 0:
          result = ExpressionMethod.DIAL;
          break;
        case 1:
          result = ExpressionMethod.SMS;
          break;
        case 2:
          result = ExpressionMethod.URL;
          break;
        case 3:
          result = ExpressionMethod.EMAIL;
          break;
        default:
          result = ExpressionMethod.DIAL;
          break;
      }
      return result;
    }
  }

  private String          mCode;
  private LocalizedString mName;
  private LocalizedString mDialString;
  /**
   * Set only by doParse, from literal text that comes before a ':' in the template; stays null
   * when the template has none.
   */
  private String          mExecutionSMSNumber;
  private ExpressionMethod mMethod;
  /**
   * Null until parse runs; each call to parse replaces it with a fresh list.
   */
  private ArrayList<TokenInfo> mTokensList;
  /**
   * Set only by the JSON constructor, and only when the method is EMAIL.
   */
  private EmailDetails mMailDetails;
  private LocalizedString mActionName;

  public ExpressionInfo()
  {

  }

  /**
   * Requires code, name, dial_string and method, plus email_details when the method is EMAIL; if
   * one is missing, the org.json getter throws JSONException. action_name may be absent or JSON
   * null, which leaves the action name null.
   */
  public ExpressionInfo(JSONObject expressionJSONObject) throws JSONException
  {
    mCode = expressionJSONObject.getString("code");
    mName = LocalizedString.loadLocalizedStringObject(expressionJSONObject.getJSONObject("name"));
    mDialString = LocalizedString.loadLocalizedStringObject(expressionJSONObject.getJSONObject("dial_string"));
    int method = expressionJSONObject.getInt("method");
    mMethod = ExpressionMethod.getMethod(method);
    if(mMethod == ExpressionMethod.EMAIL)
    {
    	mMailDetails = new EmailDetails(expressionJSONObject.getJSONObject("email_details"));
    }
    
    if(!expressionJSONObject.isNull("action_name"))
    {
    	mActionName = LocalizedString.loadLocalizedStringObject(expressionJSONObject.getJSONObject("action_name"));
    }
  }

  public String getCode()
  {
    return mCode;
  }

  public void setCode(String code)
  {
    mCode = code;
  }
  
  public LocalizedString getActionString()
  {
	  return mActionName;
  }

  public LocalizedString getName()
  {
    return mName;
  }

  public void setName(LocalizedString name)
  {
    mName = name;
  }

  public LocalizedString getDialString()
  {
    return mDialString;
  }

  public void setDialString(LocalizedString dialString)
  {
    mDialString = dialString;
  }

  public ExpressionMethod getMethod()
  {
    return mMethod;
  }

  public void setMethod(ExpressionMethod method)
  {
    mMethod = method;
  }

  /**
   * Uses the dial string's value for localLanguage. With no dial string the token list is left
   * empty rather than null, so both count methods return 0.
   */
  public void parse(String localLanguage)
  {
    mTokensList = new ArrayList<TokenInfo>();
    if (this.getDialString() != null)
    {
    	doParse(this.getDialString().getValue(localLanguage), null);
    }
    
  }

  /**
   * Counts only top-level tokens whose type is neither Literal nor ExpressionInfo, so the contents
   * of a bracketed group are not counted. Before parse it returns 0. For the tokens Literal,
   * PhoneNumber, Literal it returns 1.
   */
  public int getParametersCount()
  {
    int parametersCount = 0;
    if (mTokensList != null)
    {
      for (TokenInfo token : mTokensList)
      {
        String tokenType = token.getType();
        if (tokenType.equalsIgnoreCase("Literal") == false && tokenType.equalsIgnoreCase("ExpressionInfo") == false)
        {
          parametersCount++;
        }
      }
      return parametersCount;
    }
    return parametersCount;
  }
  
  /**
   * Parses with the phone's language when no token list exists yet, then counts the tokens that
   * report themselves as phone-number tokens.
   */
  public int getPhoneNumbersParametersCount()
  {
    if(mTokensList == null)
    {
      this.parse(PhoneUtils.getPhoneLanguage());
    }
    
    int phoneParamCount = 0;
    for(TokenInfo token: mTokensList)
    {
      if(token.isPhoneNumberToken())
      {
        phoneParamCount++;
      }
    }
    return phoneParamCount;
  }

  /**
   * Reads the token list directly, so parse must have run first. Returns an empty string when
   * there are no tokens or fewer values than getParametersCount. Otherwise literals are copied,
   * each counted parameter takes the next value in order, and bracketed groups add nothing.
   * Example: tokens *100*, PhoneNumber, # with values [0123] give *100*0123#; extra values are
   * ignored.
   */
  public String createExpressionDialString(Vector<String> paramsList)
  {
	  if(mTokensList.size() == 0 || paramsList.size() < this.getParametersCount())
	  {
		  return "";
	  }
    int currentParameter = 0;
    StringBuffer expressionBuffer = new StringBuffer();
    for (TokenInfo token : mTokensList)
    {
      String tokenType = token.getType();
      if (tokenType.equalsIgnoreCase("Literal"))
      {
        expressionBuffer.append(token.getLiteralValue());
      }
      else if(tokenType.equalsIgnoreCase("ExpressionInfo") == false)
      {
        expressionBuffer.append(paramsList.elementAt(currentParameter++));
      }
    }
    return expressionBuffer.toString();
  }

  public String getExecutionSMSNumber()
  {
    return mExecutionSMSNumber;
  }
  
  /**
   * These read mMailDetails, which only an EMAIL expression loaded from JSON has.
   */
  public LocalizedString getMailAddress()
  {
	  return mMailDetails.getMailTo();
  }
  
  /**
   * Returns the literal value of the first token that is not a phone-number token, or null if
   * every token is one.
   */
  public String getExecutionSMSBody()
  {
	  return getExecuationBody();
  }
  public LocalizedString getMailBody()
  {
	  return mMailDetails.getMailBody();
  }
  public LocalizedString getMailSubject()
  {
	  return mMailDetails.getMailSubject();
  }
  
  public ArrayList<TokenInfo> getTokens()
  {
    return mTokensList;
  }
  
  // Splits the expression into literals, {parameters} and [parameter arrays];
  // text before a ':' is taken as the SMS number.
  private void doParse(String value,TokenInfo enclosingToken)
  {
    Log.i("Info",value);
    int length = value.length();
    int currentIndex = 0;
    StringBuffer literalStringBuffer = new StringBuffer();
    // Example: 1234:*100*{Phone|Number}# gives SMS number 1234, then the tokens Literal *100*,
    // PhoneNumber labelled Number, and Literal #.
    while (currentIndex < length)
    {
      char currentChar = value.charAt(currentIndex);
      switch (currentChar)
      {
        case '{':
        {
          // Pending literal text is flushed first so the tokens keep the template's order.
          if (literalStringBuffer.length() > 0)
          {
            createLiteralToken(literalStringBuffer, enclosingToken);
          }
          currentIndex ++;
          // A '{' with no later '}' makes indexOf return -1, and substring then throws
          // StringIndexOutOfBoundsException.
          int nextindex = value.indexOf('}', currentIndex );
          TokenInfo parameter = parseParameter(value.substring(currentIndex, nextindex ));
          Log.i("Info",value.substring(currentIndex, nextindex ));
          if (enclosingToken == null)
          {
            mTokensList.add(parameter);
          }
          else
          {
            enclosingToken.addToken(parameter);
          }
          // Resumes after the closing brace, so the brace content never enters the literal buffer.
          currentIndex = nextindex + 1;
        }
          break;
        case '[':
        {
          if (literalStringBuffer.length() > 0)
          {
            createLiteralToken(literalStringBuffer, enclosingToken);
          }
          currentIndex++;
          int nextArrayIndex = value.indexOf(']', currentIndex);
          // The group's content is parsed recursively into its own token, with its literals and
          // parameters added to that token rather than to the top-level list.
          TokenInfo parameterArray = parseParameterArray(value.substring(currentIndex, nextArrayIndex));
          mTokensList.add(parameterArray);
          currentIndex = nextArrayIndex + 1;
        }
          break;
        case ':':
        {
            // Only non-empty pending text becomes the SMS number, and a later ':' overwrites an
            // earlier one; the ':' itself is dropped from the template.
            if(literalStringBuffer.length() > 0)
            {
              mExecutionSMSNumber = literalStringBuffer.toString();
              literalStringBuffer.delete(0, literalStringBuffer.length());
            }
            currentIndex++;
        }
          break;
        default:
          literalStringBuffer.append(currentChar);
          currentIndex++;
          break;
      }

    }
    // Trailing text after the last brace or colon becomes the final literal.
    if (literalStringBuffer.length() > 0)
    {
      createLiteralToken(literalStringBuffer, enclosingToken);
    }
  }

  
  
  /**
   * Adds the buffered text as a Literal token to the group or to the top-level list, then clears
   * the buffer so the next literal starts empty.
   */
  private void createLiteralToken(StringBuffer literalBuffer,TokenInfo enclosingToken)
  {
    TokenInfo literalToken = new TokenInfo();
    literalToken.setLiteralValue(literalBuffer.toString());
    literalToken.setType("Literal");
    if (enclosingToken == null)
    {
      mTokensList.add(literalToken);
    }
    else
    {
      enclosingToken.addToken(literalToken);
    }
    literalBuffer.delete(0, literalBuffer.length());
  }

  /**
   * Splits type|label at the first bar; text without a bar is all type and leaves the label null.
   * Phone or P, in any letter case, is normalised to PhoneNumber, so {p|Mobile} becomes type
   * PhoneNumber with label Mobile.
   */
  private TokenInfo parseParameter(String currentParameter)
  {
    String parameterType = null;
    String parameterDescription = null;
    int barIndex = currentParameter.indexOf('|');
    if (barIndex == -1)
    {
      parameterType = currentParameter;
    }
    else
    {
      parameterType = currentParameter.substring(0, barIndex);
      parameterDescription = currentParameter.substring(barIndex + 1, currentParameter.length());
    }
    TokenInfo parameterToken = new TokenInfo();
    if(parameterType.equalsIgnoreCase("Phone") || parameterType.equalsIgnoreCase("P"))
    {
      parameterType = "PhoneNumber";
    }
    parameterToken.setType(parameterType);
    parameterToken.setLabel(parameterDescription);
    return parameterToken;
  }
  
  /**
   * Group tokens get the type ExpressionInfo, which the counting and dial-string methods skip.
   */
  private TokenInfo parseParameterArray(String expressionString)
  {
    TokenInfo tokenArray = new TokenInfo();
    tokenArray.setType("ExpressionInfo");
    doParse(expressionString, tokenArray);
    return tokenArray;
  }
  
  private String getExecuationBody()
  {
	  for(TokenInfo token : mTokensList)
	  {
		  if(token.isPhoneNumberToken() == false)
		  {
			  String literalValue = token.getLiteralValue();
			  return literalValue;
		  }
	  }
	  return null;
  }
}
