/*
 * Reshapes Arabic-script text into presentation-form glyphs for places that draw characters
 * without shaping them. Convert looks up each script character in arrStruc and picks its isolated,
 * initial, medial or final glyph by whether its neighbours join to it, then merges the
 * szLamAndAlef pairs into single ligature characters. ConvertToRealFarsi maps glyphs back to base
 * characters. ConvertForDrawOnBitmap shapes text and then reverses it into visual order with
 * ArabicReverse, which keeps digit runs in reading order. The only shared state is the cached
 * Typeface and the public isFarsiConversionNeeded switch, which Convert checks together with the
 * manager's shouldEnableArabicSupport.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;

import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.io.File;

public final class ArabicSupportClass
{
	private static Typeface typeface;
	/**
	 * Must equal the length of arrStruc, which has 43 rows. Convert's lookup stops here, so an
	 * index of 43 means the character has no row and is copied unchanged.
	 */
	private static final int N_DISTINCT_CHARACTERS = 43 ;
	
	/* When false, Convert returns its input unchanged. */
	public static boolean isFarsiConversionNeeded  = true;
	
	/**
	 * One row of the shaping table: a base character and the glyphs it takes at the end of a run,
	 * at the start, in the middle, and standing alone.
	 */
	private static final class struc
	{
	      public struc(char Character, char EndGlyph, char IniGlyph, char MidGlyph, char IsoGlyph)
	      {
	            character = Character;
	            endGlyph = EndGlyph;
	            iniGlyph = IniGlyph;
	            midGlyph = MidGlyph;
	            isoGlyph = IsoGlyph;
	       }
	      public char character;
	      public char endGlyph;
	      public char iniGlyph;
	      public char midGlyph;
	      public char isoGlyph;
	}
	
	/**
	 * Convert replaces each two-glyph pair szLamAndAlef and szLamStickAndAlef with the
	 * one-character szLa and szLaStick.
	 */
	private static final String szLamAndAlef =  new StringBuilder().append(Character.toString('\uFEDF'))
	.append(Character.toString('\uFE8E')).toString(); 
	
	private static final String szLamStickAndAlef = new StringBuilder().append(Character.toString('\uFEE0'))
	.append(Character.toString('\uFE8E')).toString(); 
	
	private static final String szLa = Character.toString('\uFEFB');
	private static final String szLaStick = Character.toString('\uFEFC');
	
	private static final String szLamAndAlefWoosim =  new StringBuilder().append(Character.toString('\u00E1'))
	.append(Character.toString('\u00BB')).toString(); 
	
	private static final String szLamStickAndAlefWoosim =  new StringBuilder().append(Character.toString('\u0090'))
	.append(Character.toString('\u00BB')).toString(); 
	
	private static final String szLaWoosim = Character.toString('\u00D9');
	private static final String szLaStickWoosim = Character.toString('\u00D9');
	
	static struc arrStruc [] =  
	{
		new struc ('\u0630','\uFEAC','\uFEAB','\uFEAC','\uFEAB'),
		new struc ('\u062F','\uFEAA','\uFEA9','\uFEAA','\uFEA9'),
        new struc ( '\u062C' , '\uFE9E' , '\uFE9F' , '\uFEA0','\uFE9D' ), 
        new struc ( '\u062D' , '\uFEA2' , '\uFEA3' , '\uFEA4','\uFEA1'), 
        new struc ( '\u062E' , '\uFEA6' , '\uFEA7' , '\uFEA8','\uFEA5'), 
        new struc ( '\u0647' , '\uFEEA' , '\uFEEB' , '\uFEEC','\uFEE9'), 
        new struc ( '\u0639' , '\uFECA' , '\uFECB' , '\uFECC','\uFEC9'), 
        new struc ( '\u063A' , '\uFECE' , '\uFECF' , '\uFED0','\uFECD'), 
        new struc ( '\u0641' , '\uFED2' , '\uFED3' , '\uFED4','\uFED1'), 
        new struc ( '\u0642' , '\uFED6' , '\uFED7' , '\uFED8','\uFED5' ),
        new struc ( '\u062B' , '\uFE9A' , '\uFE9B' , '\uFE9C','\uFE99'), 
        new struc ( '\u0635' , '\uFEBA' , '\uFEBB' , '\uFEBC','\uFEB9'), 
        new struc ( '\u0636' , '\uFEBE' , '\uFEBF' , '\uFEC0','\uFEBD'), 
        new struc ( '\u0637' , '\uFEC2' , '\uFEC3' , '\uFEC4','\uFEC1'), 
        new struc ( '\u0643' , '\uFEDA' , '\uFEDB' , '\uFEDC','\uFED9'), 
        new struc ( '\u0645' , '\uFEE2' , '\uFEE3' , '\uFEE4','\uFEE1'), 
        new struc ( '\u0646' , '\uFEE6' , '\uFEE7' , '\uFEE8','\uFEE5'), 
        new struc ( '\u062A' , '\uFE96' , '\uFE97' , '\uFE98','\uFE95'), 
        new struc ( '\u0627' , '\uFE8E' , '\uFE8D' , '\uFE8E','\uFE8D'), 
        new struc ( '\u0644' , '\uFEDE' , '\uFEDF' , '\uFEE0','\uFEDD'), 
        new struc ( '\u0628' , '\uFE90' , '\uFE91' , '\uFE92','\uFE8F'), 
        new struc ( '\u064A' , '\uFEF2' , '\uFEF3' , '\uFEF4','\uFEF1'), 
        new struc ( '\u0633' , '\uFEB2' , '\uFEB3' , '\uFEB4','\uFEB1'), 
        new struc ( '\u0634' , '\uFEB6' , '\uFEB7' , '\uFEB8','\uFEB5'), 
        new struc ( '\u0638' , '\uFEC6' , '\uFEC7' , '\uFEC8','\uFEC5'), 
        new struc ( '\u0632' , '\uFEB0' , '\uFEAF' , '\uFEB0','\uFEAF'), 
        new struc ( '\u0648' , '\uFEEE' , '\uFEED' , '\uFEEE','\uFEED'), 
        new struc ( '\u0629' , '\uFE94' , '\uFE93' , '\uFE93','\uFE93'), 
        new struc ( '\u0649' , '\uFEF0' , '\uFEEF' , '\uFEF0','\uFEEF'), 
        new struc ( '\u0631' , '\uFEAE' , '\uFEAD' , '\uFEAE','\uFEAD'), 
        new struc ( '\u0624' , '\uFE86' , '\uFE85' , '\uFE86','\uFE85'), 
        new struc ( '\u0621' , '\uFE80' , '\uFE80' , '\uFE80','\uFE80'), 
        new struc ( '\u0626' , '\uFE8A' , '\uFE8B' , '\uFE8C','\uFE89'), 
        new struc ( '\u0623' , '\uFE84' , '\uFE83' , '\uFE84','\uFE83'), 
        new struc ( '\u0622' , '\uFE82' , '\uFE81' , '\uFE82','\uFE81'), 
        new struc ( '\u0625' , '\uFE88' , '\uFE87' , '\uFE88','\uFE87'), 
        new struc ( '\u067E' , '\uFB57' , '\uFB58' , '\uFB59','\uFB56'), 
        new struc ( '\u0686' , '\uFB7B' , '\uFB7C' , '\uFB7D','\uFB7A'), 
        new struc ( '\u0698' , '\uFB8B' , '\uFB8A' , '\uFB8B','\uFB8A' ),
        new struc ( '\u06A9' , '\uFB8F' , '\uFB90' , '\uFB91','\uFB8E' ),
        new struc ( '\u06AF' , '\uFB93' , '\uFB94' , '\uFB95','\uFB92' ),
        new struc ( '\u06CC' , '\uFBFD' , '\uFEF3' , '\uFEF4','\uFBFC' ),
        new struc ( '\u06C0' , '\uFBA5' , '\uFBA4' , '\uFBA5','\uFBA4' ),
    };
	
	/**
	 * Reverses the whole string, then scans the result and reverses again each run that starts
	 * with a digit 0-9 and continues over digits and '/', so numbers keep their reading order.
	 * Example: "ab12/3" becomes "3/21ba", the run "3/21" turns back into "12/3", and the result is
	 * "12/3ba". A run cannot begin with '/', so a slash with no digit after it in the reversed
	 * text stays where it is.
	 */
	private static final String
	ArabicReverse(String s)
   	{
		try{
			String		Out ="";
			s=MakeReverse(s);
			char[] cs;
			int i, i2;
			String tmp;
			cs =new char[s.length()];
			char [] chs = s.toCharArray();
			i=0;
			{
				while(i<s.length()){
					if(chs[i]>='0' && chs[i]<='9'){
						tmp="";
						i2=i;
						while(i2<s.length() && ((chs[i2]>='0' && chs[i2]<='9')||(chs[i2]=='/'))){
							tmp=tmp+chs[i2];
							i2++;
						}
						tmp = MakeReverse(tmp);
						Out=Out + tmp;
						i=i2;
					}else{
						Out =Out + chs[i];
						i++;
					}
				}
				s=Out;
			}
			return s;
		}catch(Exception e){
			return s;
		}
	}
	
	/**
	 * Appends the characters from last to first, so an empty string gives "" and a null argument
	 * throws.
	 */
	private static final String
	MakeReverse(String text)
	{
		String Result ="";
		char[] cs;
		int i;
		cs =new char[text.length()];
		char [] Ctext = text.toCharArray();
		{
			for(i=text.length()-1;i>=0;i--){
				Result = Result + Ctext[i] ;
			}
		}
		return Result;
	}
	      
	/**
	 * Characters that join on both sides. As the previous character, one makes the current letter
	 * link before; as the next character, it makes it link after. The loop bound 28 must match the
	 * array length.
	 */
	private static final boolean isFromTheSet1 ( char ch )
	{
	     char [] theSet1 = 
	     {
	    	 '\u062C', '\u062D', '\u062E', '\u0647', '\u0639', '\u063A', '\u0641', '\u0642', '\u062B',
	         '\u0635', '\u0636', '\u0637', '\u0643', '\u0645', '\u0646', '\u062A', '\u0644', '\u0628', '\u064A',
	         '\u0633', '\u0634', '\u0638', '\u067E', '\u0686', '\u06A9', '\u06AF', '\u06CC','\u0626'	
	         };
	
	         for(int i = 0; i < 28; i++)
	         {
	               if(ch == theSet1[i])
	            	   return true;
	         }
	         return false;
	}
	
	/**
	 * Characters that accept a join from the character before them but do not join to the next
	 * one, so Convert counts them only when they are the next character. The loop bound 14 must
	 * match the array length.
	 */
	private static final boolean isFromTheSet2( char ch )
	{
	      char [] theSet2 = {'\u0627', '\u0623', '\u0625', '\u0622', '\u062F', '\u0630', '\u0631', '\u0632'
	    		  			 ,'\u0648','\u0624','\u0629','\u0649','\u0698','\u06C0'};
	
	      for(int i = 0; i < 14; i++)
	      {
	            if(ch == theSet2[i])
	                  return true;
	      }
	      return false;
	}
	
	/**
	 * Convert skips one such mark when it looks at a neighbour, so a mark between two letters does
	 * not break their join.
	 */
	private static final boolean isTashkelChar(char ch)
	{
		// \u0640 is Kashida Tatweel  
		char []tashkelSet = {'\u0640','\u064B','\u064C','\u064D','\u064E','\u064F','\u0650','\u0651','\u0652'};
		for(int i = 0; i< tashkelSet.length;i++)
			if(ch==tashkelSet[i])
				return true;
		return false;
	}
	
	/**
	 * Reverses the shaping: each character that matches any of a row's four glyphs becomes that
	 * row's base character, and unmatched characters are kept. Both ligature characters szLa and
	 * szLaStick are then replaced with the same fixed four-character sequence rather than split
	 * back into two letters.
	 */
	public static final String ConvertToRealFarsi(String In)
	{
		StringBuilder strBuilder = new StringBuilder("");
		char chOut [] = new char[In.length()];
		char chIn [] = In.toCharArray();
		for(int i=0; i<In.length();i++)
		{
			boolean found = false;
			for(int j=0; j < arrStruc.length;j++)
			{
				if((chIn[i] ==arrStruc[j].midGlyph)||
				   (chIn[i] == arrStruc[j].iniGlyph)||
				   (chIn[i] == arrStruc[j].endGlyph)||
				   (chIn[i] == arrStruc[j].isoGlyph))
					{
						strBuilder.append(arrStruc[j].character);
						found = true;
						break;
					}
			}
			if (!found) strBuilder.append(chIn[i]);
		}
		String strOut = strBuilder.toString();
		strOut= strOut.replace(szLa, "\u0178\u00D1\u00FF\u00DF");
		return strOut.replace(szLaStick, "\u0178\u00D1\u00FF\u00DF");
	}
	
    /**
     * Shapes before reversing, because reversing first would give each letter the wrong neighbours
     * when its glyph is chosen.
     */
    public static final String ConvertForDrawOnBitmap(String In)
    {
        return ArabicReverse(Convert(In));
    }
   
    
	/**
	 * A contiguous block plus seven extra characters. A character that passes this test but has no
	 * row in arrStruc is copied unchanged by Convert.
	 */
	private static  boolean isArabicChar(char ch)
	{
		return  ((ch >= '\u0621' && ch <= '\u064A')||
				( ch =='\u067E')||
				( ch =='\u0686')||
				( ch =='\u0698')||
				( ch =='\u06A9')||
				( ch =='\u06AF')||
				( ch =='\u06CC')||
				( ch =='\u06C0'));
	}
	
    /**
     * Returns In unchanged when either switch is off, and "" if shaping throws. The output has one
     * character per input character, except that each merged ligature pair shrinks to one.
     */
    public static final String Convert(String In)
    {
    	MyServices2Manager myServices2Manager = MyServices2Controller.getInstance().getMyServices2Manager();
    	if (myServices2Manager.shouldEnableArabicSupport() && isFarsiConversionNeeded)
    	{	    	
    		try
    		{	            
    			String Out = In;
	            char chOut [] = new char[Out.length()];
	         
	            char chIn [] = new char[In.length()];
	            chIn = In.toCharArray();
	            for(int i = 0 ; i < In.length() ; i++)
	            {
	            	char ch = chIn[i];
	            	if(isArabicChar(ch))
	            	{
						int idx=0;
			            while(idx < N_DISTINCT_CHARACTERS && arrStruc[idx].character != chIn[i])
			            {
			                	idx++;
			            }
			                
			            boolean linkAfter;
			            // The last character never links after. Otherwise the next character is
			            // tested against both sets, skipping one tashkel mark when another
			            // character follows it. A mark in the last position is tested itself and
			            // matches neither set.
			            if(i == In.length()-1)
			            {
			                 linkAfter = false;
			            }
			            else
			            {
			            	char nextChar;
			            	if(isTashkelChar(chIn[i+1])&&(i < In.length()-2))
			            		nextChar = chIn[i+2];
			            	else 
			            		nextChar = chIn[i+1];
			                 if(isFromTheSet1(nextChar) || isFromTheSet2(nextChar))
			                	 linkAfter = true;
			                 else
			                	 linkAfter = false;
			            }
			            // Only set one counts here, because a set-two character does not join
			            // forward. Example: when a set-two letter is followed by a set-one letter
			            // at the end of the string, the second letter gets linkBefore false and
			            // linkAfter false, so it takes its isolated glyph.
			            boolean linkBefore;
			            if( i == 0)
			            {
			            	linkBefore = false;
			            }
			            else
			            {
			            	char beforeChar;
			            	if(isTashkelChar(chIn[i-1])&&(i > 1))
			            		beforeChar = chIn[i-2];
			            	else
			            		beforeChar = chIn[i-1];
			            	linkBefore = isFromTheSet1(beforeChar);
			            	}
			            // The four cases are exclusive, so exactly one glyph is written. Example:
			            // three set-one letters in a row get initial, medial and final glyphs.
			            if (idx < N_DISTINCT_CHARACTERS ) 
			            {
			            	if(linkBefore && linkAfter) 
			            	{
			            		chOut[i] = arrStruc[idx].midGlyph;
			            	}
			            	if(linkBefore && !linkAfter) 
			            	{
			            		chOut[i] = arrStruc[idx].endGlyph;
			            
			            	}
			            	if(!linkBefore && linkAfter) 
			            	{
			            		chOut[i] = arrStruc[idx].iniGlyph;
			            	}
			            	if(!linkBefore && !linkAfter) 
			            	{
			            		chOut[i] = arrStruc[idx].isoGlyph;
			            	}
			            }
			            else 
			            {
				                 chOut[i] = chIn[i];
			            }
			         }
	            	else 
					{
	                	chOut[i] = chIn[i];
					}
				}
	            Out="";
	            for(int j = 0; j<chOut.length; j++)
	            Out=Out+chOut[j];
				
				char chChar1 = '\u200c';
				char chChar2 = ' ';
	            int k=-1;
	            k=Out.indexOf(chChar1);
	            if(k!=-1)
	                    Out = Out.replace(chChar1, chChar2);
	            Out = Out.replace(szLamAndAlef, szLa) ;
	            Out = Out.replace(szLamStickAndAlef, szLaStick) ;
	            In=Out;
	    	}
            catch (Exception e)
            {
            	
            	// Any failure gives an empty string rather than the unshaped input.
            	In="";
            }
	    }
        return In;
    }
    
	/**
	 * Loads the font from the app assets on the first call and returns the cached Typeface after
	 * that, so the context passed to later calls is not used.
	 */
	public static final Typeface GetFarsiFont(Context act)	
	{
        if (ArabicSupportClass.typeface == null) 
        {
               ArabicSupportClass.typeface = Typeface.createFromAsset(act.getAssets(), "fonts/Times New Roman Bold.ttf");
        }

        return ArabicSupportClass.typeface;
  }
	
	/**
	 * Wraps htmlContents in a page with a transparent background, a highlighted class, a viewport
	 * sized from the view's measured size and the controller's density, and a getSelectedText
	 * script that passes the selection to a JsHandler object. The measured sizes are zero until
	 * the view has been laid out.
	 */
	public static void customizeWebView(WebView webView, File  storageDirectory, String htmlContents, boolean isRTL,
										float fontSize, boolean enableZoom)
	{
		String style = new String("style");
		style = "<head><" + style + ">" + "body {background-color:transparent;}"
		+ ".highlighted { background-color: #F7FE2E; }p {background-color:transparent;}"
		+ "</" + style + ">" + "<meta name='viewport' content='width=%s, height=%s, target-densityDpi=%s, minimum-scale=1, maximum-scale=2' />"
		+ "<script Language='JavaScript' >" + "function getSelectedText() { var str; str = window.getSelection().toString();"
				+ " JsHandler.saveSelectedText(str);"
				+ " };</script>"
		+ "</head>"
		;
		// Fills the three %s in the viewport tag in order: width, height, then density.
		style =  String.format(style,
				 webView.getMeasuredWidth(),
			 	 webView.getMeasuredHeight(),
			 	 MyServices2Controller.getInstance().getDensity()
			 	);
		
		style = String.format(style,
								storageDirectory
							);
		
		String htmlData  = new String();
		String htmlDataFormatter = new String();
		if (isRTL)
		{
			// RTL adds dir="RTL" to the paragraph. fontSize is formatted as a plain float with no
			// unit, so 16f gives font-size:16.0;. htmlContents is inserted unescaped, so it can
			// carry markup.
			htmlDataFormatter = "<html>%s<body><p align=\"justify\" dir=\"%s\" style=\"font-size:%s;\">%s</p></body></html>";
			htmlData = String.format(htmlDataFormatter, style, "RTL", fontSize, htmlContents);
		}
		else
		{
			htmlDataFormatter = "<html>%s<body><p align=\"justify\" style=\"font-size:%s;\">%s</p></body></html>";
			htmlData = String.format(htmlDataFormatter, style, fontSize, htmlContents);
		}

        // A null base URL loads the data as about:blank. The view's own background is cleared so
        // the transparent page shows what lies behind it.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
       
        
        // These settings are only turned on here, so with enableZoom false the view keeps whatever
        // settings it already had.
        if (enableZoom)
        {
        	webView.getSettings().setBuiltInZoomControls(true);
        	webView.getSettings().setSupportZoom(true);
        	webView.getSettings().setUseWideViewPort(false);
        	webView.getSettings().setLoadWithOverviewMode(true);
        	webView.getSettings().setLightTouchEnabled(true);
        	webView.requestFocus(View.FOCUS_UP|
					  View.FOCUS_DOWN);
        }
        
	}

}
