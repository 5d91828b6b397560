/*
 * Models one token of a template expression: a typed parameter placeholder, a literal text, or an
 * expression that nests child tokens. Children are appended in order through addToken. toString
 * renders the tree back to text, so an expression's output is its children's output joined in
 * order.
 */
package com.selvetor.android.myservices2.core.model;

import java.io.Serializable;
import java.util.Vector;

public class TokenInfo implements Serializable
{

	private static final long serialVersionUID = 1L;
	public static final String TYPE_PARAMETER_STRING = "String";
	public static final String TYPE_PARAMETER_STRING_2 = "S";
	public static final String TYPE_PARAMETER_NUMBER = "Number";
	public static final String TYPE_PARAMETER_NUMBER_2 = "N";
	public static final String TYPE_PARAMETER_PHONE_NUMBER = "PhoneNumber";
	public static final String TYPE_PARAMETER_PHONE_NUMBER_2 = "Phone";
	public static final String TYPE_PARAMETER_PHONE_NUMBER_3 = "P";
	public static final String TYPE_LITERAL = "Literal";
	public static final String TYPE_PARAMETER_EXPRESSION = "ExpressionInfo";

	private String id;
	private String type;
	private String label;
	private Vector<TokenInfo> tokenInfos;
	private String value;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getId()
	{
		return id;
	}

	public Vector<TokenInfo> getTokens()
	{
		return tokenInfos;
	}

	/**
	 * The child vector is created on the first add, so getTokens returns null until a token has
	 * been added.
	 */
	public void addToken(TokenInfo tokenInfo)
	{
		if (tokenInfos == null)
			tokenInfos = new Vector<TokenInfo>();
		tokenInfos.addElement(tokenInfo);
	}

	public void setLiteralValue(String litValue)
	{
		this.value = litValue;
	}

	public String getLiteralValue()
	{
		return this.value;
	}

	/**
	 * Types are compared ignoring case, so "phone", "PHONENUMBER" and "p" all count as phone
	 * numbers; type must be set before this is called.
	 */
	public boolean isPhoneNumberToken()
	{
		if (type.equalsIgnoreCase(TYPE_PARAMETER_PHONE_NUMBER) || type.equalsIgnoreCase(TYPE_PARAMETER_PHONE_NUMBER_2)
				|| type.equalsIgnoreCase(TokenInfo.TYPE_PARAMETER_PHONE_NUMBER_3))
			return true;

		return false;
	}

	@Override
	public String toString()
	{

		StringBuffer returnedString;
		// Only the long names Number, PhoneNumber and String, matched case-sensitively, render as
		// placeholders. Type Number with label Amount gives "{Number|Amount}", and an empty or
		// null label gives "{Number}". Short names such as "N" fall through to the literal branch.
		if (getType().equals(TYPE_PARAMETER_NUMBER) || getType().equals(TYPE_PARAMETER_PHONE_NUMBER) || getType().equals(TYPE_PARAMETER_STRING))
		{
			returnedString = new StringBuffer();
			returnedString.append('{');
			returnedString.append(getType());

			if (getLabel() != null && !getLabel().equals(""))
				returnedString.append('|').append(getLabel());
			returnedString.append('}');
			return returnedString.toString();

		}

		else if (getType().equals(TokenInfo.TYPE_PARAMETER_EXPRESSION))
		{
			// An expression renders its children in order inside brackets, so a literal "Pay "
			// followed by a Number token labelled Amount gives "[Pay {Number|Amount}]".
			returnedString = new StringBuffer();
			returnedString.append('[');
			int size = tokenInfos.size();
			for (int i = 0; i < size; i++)
				returnedString.append(tokenInfos.elementAt(i).toString());
			returnedString.append(']');
			return returnedString.toString();
		}
		else
		{
			// Literal and any other unmatched type return the stored literal value, which is null
			// if none was set.
			return value;
		}
	}

}
