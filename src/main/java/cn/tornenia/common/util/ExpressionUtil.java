/*
 * Turns chat expression codes into images or placeholder text, and maps each expression set to
 * drawable ids, codes and descriptions. Small faces use codes "f:n1" to "f:n54" and drawables zem1
 * to zem54. Large faces are keyed by the 16 strings in bigFaceCharacters and use zem55 to zem70
 * and gif_zem55 to gif_zem70. Game faces use code "71", zem71 and gif_zem71 onward. Every id table
 * is filled by reflection on R.drawable the first time its getter runs. The find methods read
 * those tables, so the matching getter has to run first.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import cn.tornenia.qiuou.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	/**
	 * Ids are numbered one set after another, so each set's first drawable number comes from
	 * adding the counts of the sets before it.
	 */
	private final static int FACE_NUM = 54; 
 	private final static int GIF_NUM = 16;
 	private final static int GAME_NUM = 1;
 	
	public static int Expression_Face  = 0;
	public static int Expression_Gif   = 1;
	public static int Expression_GAME  = 2;
	
	
	
	private static int[] smallFaceIds = null;
	private static int[] bigFaceGifIds = null;
	private static int[] bigFaceIds = null;
	private static int[] gameFaceIds = null;
	private static int[] gameFaceImageIds = null;
	
	
	private static String[] smallFaceCharaters = null;
	private static String[] GameFaceCharacters = null;
	/**
	 * Matched by position with bigFaceCharacterDes and bigFaceGifIds: index i in each refers to
	 * the same large face.
	 */
	private static String[] bigFaceCharacters = {"e1c94eb142044bb69c8a2a0e3b7a5b79"
												,"7389f13b44324a00bd289f328395829b"
												,"9d85db65fc3d481183a570693bb9f43d"
												,"4f840c169d14462db40174417a2c745e"
												,"eaad182dfac54f7ba382f043a77d9216"
												,"7ba4fe2170294ff3a04ded12a5cf4c91"
												,"8421a95511c24238aec09d2e0feae9da"
												,"3b7271da30ac4fe58f7dcd4b0f6ad868"
												,"13ca74ea9c5a428ba9c79ff301476255"
												,"7e187d8d3e244dddb2c74ad403e70778"
												,"d0ea7a313d9b4eceb93754f5d7db418a"
												,"d52c3e1e0c294e33b95e66f2f05f2c7a"
												,"0e9e6b4f740f4e0887d32fe45aa7c9a1"
												,"db36e4a8e5fd4be7ae3ff667576848f7"
												,"3ff28dda585b406c92f4dddedd7d77f1"
												,"89e79a3d21a54fd1ae774f23baa9c6d3"
												};
	private static String[] bigFaceCharacterDes = {"唱歌","嘲笑","冻住了","恶心","滚床单","害羞","讥笑","冷","流鼻血","流泪","骑马舞","耍酷","我走了","嘘嘘","一起玩","诅咒你"};
	/**
	 * Indexed by the position found in GameFaceCharacters, which has GAME_NUM (1) entries, so only
	 * index 0 can be returned.
	 */
	private static String[] gameFaceCharacterDes = {"石头剪刀布","情趣骰子"};
	
	
	// Replaces each "f:nX" match (from start on) with the image of drawable "zemX"; recurses for the rest of the text.
	public static void dealExpression(Context context,SpannableString spannableString, Pattern patten, int start)
			throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException   {   
		// The match is found again from the start of the text on every call, and matches before
		// start are skipped.
		Matcher matcher = patten.matcher(spannableString);   
		while (matcher.find()) {   
			String key = matcher.group();   
			if (matcher.start() < start) {   
				continue;   
			}   
			// "f:n" and "zem" are both three characters, so the key keeps the match's length, for
			// example "f:n12" becomes "zem12", five characters. This keeps end in step with the
			// text.
			key = key.replace("f:n", "zem");
			// If no drawable has this name, NoSuchFieldException is thrown, and any matches after
			// this one get no image.
			Field field = R.drawable.class.getDeclaredField(key);
            int resId = Integer.parseInt(field.get(null).toString());

            // A zero id skips this match and goes on to the next match from the same matcher.
            if (resId != 0) {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + resId);
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                int end = matcher.start() + key.length();
                spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (end < spannableString.length()) {
                    dealExpression(context, spannableString,  patten, end);
                }   
                // The recursive call handles the rest of the text, so this loop stops after the
                // first replacement.
                break;   
            }
		}
		   
    }   
	
	// Replaces each match (from start on) with the "[expression]" placeholder text; recurses for the rest of the text.
	public static void dealExpression(Context context,StringBuffer spannableString, Pattern patten, int start)
			throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException   {   
		// The matcher reads a snapshot string, so its offsets stay valid only until the buffer is
		// changed. This is why each replacement is followed by a fresh call.
		Matcher matcher = patten.matcher(spannableString.toString());   
		while (matcher.find()) {   
			String key = matcher.group();
			if (matcher.start() < start) {   
				continue;   
			}
            int end = matcher.start() + key.length();
            String newP = "[" + context.getString(R.string.lb_chat_expression) + "]";
            spannableString.replace(matcher.start(), end, newP);
			// Moves end by the change in length. For example, a 4-character "f:n3" at 2 gives end
			// 6. If the placeholder has 6 characters, end becomes 8, just past the inserted text.
			end += newP.length() - key.length();
            if (end < spannableString.length()) {
                dealExpression(context, spannableString,  patten, end);
            }
            break;
		}
		   
    }   
	public static SpannableString getExpressionString(Context context, String str, String zhengze){ 
		SpannableString spannableString = new SpannableString(str == null ? "":str);
		try {
				// The pattern is compiled inside the try block, so an invalid regex only gets
				// logged and the plain text is returned.
				Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
				dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
			// Keeps the text and any images set before the failure.
		}   
	      
	    return spannableString;   
	} 
	public static String replaceExpressionString(Context context, String str, String zhengze){ 
		StringBuffer  spannableString;
		spannableString = new StringBuffer(str == null ? "":str);
		// Unlike getExpressionString, the pattern is compiled outside the try block, so a
		// PatternSyntaxException reaches the caller.
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		try {
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
	    return spannableString.toString();
	}
	
	
	// Drawables are looked up by name; missing ones are skipped and stay 0.
	public static int[] getExpressionImageResIds(){
		if(smallFaceIds == null)  {
			smallFaceIds = new int[FACE_NUM];
        	for(int j = 0; j < FACE_NUM; j++){
        		 try {
					Field field = R.drawable.class.getDeclaredField("zem"+(j+1));
					int resId = Integer.parseInt(field.get(null).toString());
					smallFaceIds[j] = resId;
				} catch (Exception e) {					
				}
        	}
		}
		return smallFaceIds;
	}
	public static int[] getExpressionGifImageResIds(){
		if(bigFaceIds == null)  {
			bigFaceIds = new int[GIF_NUM];
        	for(int j = 0; j < GIF_NUM;  j++){
        		 try {
 					Field field = R.drawable.class.getDeclaredField("zem"+(j+FACE_NUM+1));
 					int resId = Integer.parseInt(field.get(null).toString());
 					bigFaceIds[j] = resId;
 				} catch (Exception e) {					
 				}
        	}
			// Also fills the animated-id table, so findGifIdByUUID can be used after this call.
			getExpressionGifResIds();
		}
        
		return bigFaceIds;
	}
	
	public static int[] getExpressionGifResIds(){
		if(bigFaceGifIds == null)  {
			// gif_zem55 to gif_zem70 match bigFaceIds position by position. Index 0 is gif_zem55,
			// which pairs with zem55.
			bigFaceGifIds = new int[GIF_NUM];
       	 	for(int j = 0; j < GIF_NUM; j++){
        		 try {
					Field field = R.drawable.class.getDeclaredField("gif_zem"+(j+(FACE_NUM+1)));
					int resId = Integer.parseInt(field.get(null).toString());
					bigFaceGifIds[j] = resId;
				} catch (Exception e) {					
				}
        	}
		}
        
		return bigFaceGifIds;
	}
	public static int[] getExpressionGameResIds(){
		if(gameFaceIds == null)  {
			// Sized to GIF_NUM rather than GAME_NUM and filled from gif_zem71 onward, for example
			// index 0 is gif_zem71. Entries without a drawable stay 0.
			gameFaceIds = new int[GIF_NUM];
       	 	for(int j = 0; j < GIF_NUM; j++){
        		 try {
					Field field = R.drawable.class.getDeclaredField("gif_zem"+(j+(FACE_NUM+GIF_NUM)+1));
					int resId = Integer.parseInt(field.get(null).toString());
					gameFaceIds[j] = resId;
				} catch (Exception e) {					
				}
        	}
		}
        
		return gameFaceIds;
	}
	
	
	
	public static int[] getExpressionGameImageResIds(){
		if(gameFaceImageIds == null)  {
			gameFaceImageIds = new int[GAME_NUM];
        	for(int j = 0; j < GAME_NUM; j++){
        		 try {
					// With GAME_NUM equal to 1, this only reads zem71.
					Field field = R.drawable.class.getDeclaredField("zem"+(j+(FACE_NUM+GIF_NUM)+1));
					int resId = Integer.parseInt(field.get(null).toString());
					gameFaceImageIds[j] = resId;
				} catch (Exception e) {					
				}
        	}
		}
		return gameFaceImageIds;
	}
	
	public static String[] getExpressionCharacter(){
		if(smallFaceCharaters == null)  {
			smallFaceCharaters = new String[FACE_NUM];
        	for(int j = 0; j < FACE_NUM; j++){
        		 String character = ("f:n"+(j+1));
        		 smallFaceCharaters[j] = (character);
        	}
		}
		return smallFaceCharaters;
	}
	
	public static String[] getExpressionGameCharacter(){
		if(GameFaceCharacters == null)  {
			GameFaceCharacters = new String[GAME_NUM];
        	for(int j = 0; j < GAME_NUM; j++){
        		 // Every entry is the same string "71" (54 + 16 + 1), not an "f:n" code.
        		 String character = String.valueOf(FACE_NUM+GIF_NUM+1);
        		 GameFaceCharacters[j] = (character);
        	}
		}
		return GameFaceCharacters;
	}
	
	
	public static String[] getExpressionGifCharacter(){
		return bigFaceCharacters;
	}
	/**
	 * Needs bigFaceGifIds to be filled first by getExpressionGifResIds or
	 * getExpressionGifImageResIds. An unknown uuid leaves position 0 and returns the first
	 * animated id.
	 */
	public static int findGifIdByUUID(String uuid){
		int postion = 0;
		for(int i = 0; i < bigFaceCharacters.length; i++){
			if(bigFaceCharacters[i].equals(uuid)){
				postion = i;
				break;
			}
		}
		return bigFaceGifIds[postion];
	}
	
	/**
	 * Needs getExpressionGameCharacter and getExpressionGameResIds to have run. A character with
	 * no match falls back to index 0.
	 */
	public static int findGameIdByCharacter(String character){
		int postion = 0;
		for(int i = 0; i < GameFaceCharacters.length; i++){
			if(GameFaceCharacters[i].equals(character)){
				postion = i;
				break;
			}
		}
		return gameFaceIds[postion];
	}
	
	public static String findGameDesByCharacter(String character){
		int postion = 0;
		for(int i = 0; i < GameFaceCharacters.length; i++){
			if(GameFaceCharacters[i].equals(character)){
				postion = i;
				break;
			}
		}
		return gameFaceCharacterDes[postion];
	}
	
	/**
	 * Unlike the other finds, an unknown uuid gives an empty string here instead of the first
	 * entry.
	 */
	public static String findGifDesByUUID(String uuid){
		String result = "";
		for(int i = 0; i < bigFaceCharacters.length; i++){
			if(bigFaceCharacters[i].equals(uuid)){
				result = bigFaceCharacterDes[i];
				break;
			}
		}
		return result;
	}
	
	// Cuts a trailing, incomplete expression code off the text.
	public static String formatExpression(String str){
		// Text with no "f:n" anywhere is returned unchanged, even if it ends in "f:". Once "f:n"
		// is present, only the last "f:" is checked.
		if(str!=null && !str.equals("") && str.contains("f:n")){
			String key = "f:";
			int index = str.lastIndexOf(key);
			
			// The text is cut when it ends in "f:" or "f:n". "hi f:n"
			// (index 3, length 6) becomes "hi ", while "abc f:n1" (index 4, length 8) is kept.
			if(index >= 0 && (str.length()-index)<=3 && "f:n".startsWith(str.substring(index))){
				str = str.substring(0, index);
			}
		}
		
		return str;
	}
	
}
