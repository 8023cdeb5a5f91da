/*
 * Turns emotion phrases in text into inline image spans, using the global emotion list from
 * MakeEmotionsList. txtToImg resolves at most one bracketed phrase to a drawable by field name
 * through reflection. text2Emotion marks phrase occurrences using each emotion's id as the
 * drawable resource. Both return a SpannableString of the original text, unchanged where nothing
 * matches.
 */
package com.torsazo.talktvgame.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.EmotionData;
import com.torsazo.talktvgame.entity.MakeEmotionsList;

import java.lang.reflect.Field;
import java.util.List;

public class Txt2Image {

	public static SpannableString txtToImg(String preContent,Context context){
		SpannableString ss = new SpannableString(preContent);;
		int starts = 0;
		int end = 0;

		// Only the first "[" and the first "]" after it are used, so at most one span is set.
		// A "]" before the first "[" is skipped.
		if (preContent.indexOf("[", starts) != -1 &&preContent.indexOf("]", preContent.indexOf("[", starts)) != -1) {
			starts = preContent.indexOf("[", starts);
			end = preContent.indexOf ("]",starts);
			String phrase = preContent.substring(starts, end+1);
			String imageName = "";

			// The loop doesn't stop at a match, so the last matching emotion wins. A few fixed
			// whole-content strings map to an emotion through a paired phrase or alternate phrase.
			// Otherwise the bracketed substring, brackets included, is compared with each phrase.
			List<EmotionData> list= MakeEmotionsList.current().getEmotions();
			for(EmotionData emotion:list){


				if(preContent.equals("[\ufffd\ufffd]")&&emotion.getPhraseOther().equals("[\ufffd\ufffd]")){
					imageName = emotion.getImageName();
				}else if(preContent.equals("[\ufffd\ufffd\ufffd\ufffd]")&&emotion.getPhrase().equals("[\u02e5]")){
					imageName = emotion.getImageName();
				}else if(preContent.equals("[\ufffd\ufffd\ufffd]")&&emotion.getPhrase().equals("[\ufffd\ufffd]")){
					imageName = emotion.getImageName();
				}else if(preContent.equals("[\ufffd\ufffd]")&&emotion.getPhrase().equals("[\ufffd\ufffd\ufffd\ufffd]")){
					imageName = emotion.getImageName();
				}else if(emotion.getPhrase().equals(phrase)){
					imageName =  emotion.getImageName();
				}
			}

			// The name is looked up as a static field of R.drawable. If the lookup fails, the
			// catch blocks return the text without a span.
			Field field;
			int resId;
			try{
				field = R.drawable.class.getDeclaredField(imageName);
				resId = field.getInt(R.drawable.class);//通过上面的反射获取的文件名称获取该图片
				Drawable drawable = context.getResources().getDrawable(resId);
				if (drawable != null) {
					// Bounds start at (5,7) and add 10 to each intrinsic size, so a 20 by 20
					// drawable is drawn 25 wide and 23 high.
					drawable.setBounds(5, 7, drawable.getIntrinsicWidth()+10, drawable.getIntrinsicHeight()+10);//这里设置的图案大小
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					ss.setSpan(span, starts, end+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return ss;
			} catch (SecurityException e) {
				e.printStackTrace();
				return ss;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				return ss;
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
				return ss;
			} catch (IllegalAccessException e2) {
				return ss;
			}

		}else{
			return ss;
		}
	}


	public static  SpannableString text2Emotion(Context context, String text){
		SpannableString spannable = new SpannableString(text);
		List<EmotionData> emotions=MakeEmotionsList.current().getEmotions();
		for(int i=0;i<emotions.size();i++){
			int phraseLength=emotions.get(i).getPhrase().length();
			// Steps s by the phrase length L through offsets 0, L, 2L, and so on, and each indexOf
			// finds the next occurrence at or after s. Example: a phrase of length 3 in text of
			// length 6 checks s=0 and s=3.
			for(int s=0;s+phraseLength<=text.length();s+=phraseLength){
				int index = text.indexOf(emotions.get(i).getPhrase(),s);
				if(index!=-1){
					Drawable drawable=context.getResources().getDrawable(emotions.get(i).getId());
					drawable.setBounds(5,5,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
					spannable.setSpan(span, index,index+phraseLength,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannable;
	}
}
