package com.eltetec.ecdict.util;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.favorites.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpanBuilder {

	public static final List<SpannableStringBuilder> buildBasicSpans(String word, String phonetic, String translation) {
		List<SpannableStringBuilder> spans = new ArrayList<>();
		SpanUtils spansUtils = new SpanUtils();
		spansUtils.appendText(word).setForegroundColor(AppSettings.colorPrimary).setShader(AppSettings.gradientShader).setBold().setFontSize(AppSettings.fontSizeHuge, true);
		spansUtils.appendBreak().setFontSize(AppSettings.fontSizeTiny, true);// \n
		spansUtils.appendText(" [ " + phonetic + " ] ").setForegroundColor(AppSettings.colorText).setFontSize(AppSettings.fontSize, true);
		spans.add(spansUtils.create());
		if (translation != null) {
			SpanUtils translationSpans = new SpanUtils();
			String[] nTrans = translation.split("/");
			for (String tran:nTrans) {
				String spanWord = "•\t\t" + tran;
				translationSpans.appendText(spanWord);
				translationSpans.setFontSize(AppSettings.fontSize, true);// font size
				translationSpans.setLeadingMargin(50, 50);
				translationSpans.setForegroundColor(AppSettings.colorTextSecondary);// word color
				translationSpans.newLine();// newline
			}
			spans.add(translationSpans.create());
		}
		return spans;
	}

	public static final List<SpannableStringBuilder> buildSpans(WordEntry wordEntry) {
		if (wordEntry == null) {
			List<SpannableStringBuilder> spans = new ArrayList<>();
			SpanUtils spansUtils = new SpanUtils();
			spans.add(spansUtils.appendText("error").create());
			return spans;
		}
		String word = wordEntry.getWord();
		String phonetic = wordEntry.getPhonetic();
		if (wordEntry.isDetailed()) {
			String definitions = wordEntry.getDefinitions();
			String examples = wordEntry.getExamples();
			if(!AppSettings.isTraditionalChinese()) {
				definitions = ChineseConverter.toSimplified(definitions);
				examples = ChineseConverter.toSimplified(examples);
			}
			return buildDetailedSpans(word, phonetic, definitions, examples);
		} else {
			String translation = wordEntry.getTranslation();
			if(!AppSettings.isTraditionalChinese()) {
				translation = ChineseConverter.toSimplified(translation);
			}
			return buildBasicSpans(word, phonetic, translation);
		}
	}

	public static final List<SpannableStringBuilder> buildDetailedSpans(String word, String phonetic, String defines,
			String examples) {
		List<SpannableStringBuilder> spans = new ArrayList<>();
		SpanUtils spansUtils = new SpanUtils();
		spansUtils.appendText(word).setForegroundColor(AppSettings.colorPrimary).setShader(AppSettings.gradientShader).setBold();
		spansUtils.setFontSize(AppSettings.fontSizeHuge, true);
		if (phonetic != null && !"".equals(phonetic)) {
			spansUtils.appendBreak();// \n
			spansUtils.setFontSize(AppSettings.fontSizeTiny, true);
			if (phonetic.indexOf(";") > 0) {
				String phone[] = phonetic.split(";", -1);
				spansUtils.appendInline("KK").setForegroundColor(AppSettings.colorMuted).setFontSize(AppSettings.fontSizeSmall, true);
				spansUtils.appendInline(" [ " + phone[0] + " ] ").setForegroundColor(AppSettings.colorText).setFontSize(AppSettings.fontSize, true);

				spansUtils.appendInline("  DJ").setForegroundColor(AppSettings.colorMuted).setFontSize(AppSettings.fontSizeSmall, true);
				spansUtils.appendText(" [ " + phone[1] + " ] ").setForegroundColor(AppSettings.colorText).setFontSize(AppSettings.fontSize, true);
			} else {
				spansUtils.appendText(" [ " + phonetic + " ] ").setForegroundColor(AppSettings.colorText).setFontSize(AppSettings.fontSize, true);
			}

		}
		spans.add(spansUtils.create());
		if (defines != null && !"".equals(defines)) {
			String[] nTrans = defines.split("&&");
			for (int z = 0; z < nTrans.length; z++) {
				String defi = nTrans[z];
				if (defi.length() > 0) {
					SpanUtils definitionSpans = new SpanUtils();
					// part of speech
					char posc = defi.charAt(0);
					String pos = getPartOfSpeechLabel(posc);
					if (!"".equals(pos)) {
						definitionSpans.appendText(pos);
						definitionSpans.setForegroundColor(AppSettings.colorAccent).setFontSize(AppSettings.fontSizeLarge, true);
					}
					// parts of definition
					String parts = defi.substring(1, defi.length());
					List<String> filterParts = new ArrayList<>();
					String[] strParts = parts.split(",");
					int next = 0;
					for (String spt : strParts) {
						int spTLen = spt.length();
						if (spTLen > 10) {
							filterParts.add(spt);
							next = 0;
						} else if (new Random().nextInt(5) == 0 || next <= 0) {
							filterParts.add(spt);
							next++;
						} else {
							String lastPart = filterParts.get(filterParts.size() - 1);
							lastPart += "，" + spt;
							filterParts.set(filterParts.size() - 1, lastPart);
							next++;
						}
						if (next >= 3) {
							next = 0;
						}
					}
					for (int t = 0; t < filterParts.size(); t++) {
						String spanWord = "•\t\t" + filterParts.get(t);
						definitionSpans.appendText(spanWord);
						definitionSpans.setFontSize(AppSettings.fontSize, true);// font size
						definitionSpans.setLeadingMargin(50, 50);
						definitionSpans.setForegroundColor(AppSettings.colorTextSecondary);// word color
						definitionSpans.newLine();// newline
					}

					// examples
					if (examples != null) {
						int eposc = examples.indexOf("&&" + posc);
						if (eposc >= 0) {
							int startPos = eposc + 3;
							int endPos = examples.indexOf("&&", startPos);
							if (endPos < 0) {
								endPos = examples.length();
							}
							String singleE = examples.substring(startPos, endPos);
							String ee = " \t\t" + singleE.replace("^", " \n \t\t");
							ee = ee.replace("\t\t" + word + " ", "\t\t<b>" + word + "</b> ");
							ee = ee.replace(" " + word + " ", " <b>" + word + "</b> ");
							ee = ee.replace(" " + word + ".", " <b>" + word + "</b>.");
							int bo = ee.indexOf("<b>");
							int eo = ee.indexOf("</b>");
							if (bo >= 0 && eo >= 0) {
								ee = ee.replace("<b>", "");
								ee = ee.replace("</b>", "");
								eo -= 3;
							} else {
								int wordPos = ee.toLowerCase().indexOf(word.toLowerCase());
								if (wordPos >= 0) {
									int oldep = wordPos;
									wordPos += word.length();
									boolean leftIsOK = oldep == 0;
									if (oldep > 0) {
										char cleft = ee.charAt(oldep - 1);
										leftIsOK = Character.isSpace(cleft);
									}
									boolean rightIsOK = wordPos == ee.length();
									if (wordPos < ee.length()) {
										char cRight = ee.charAt(wordPos);
										rightIsOK = Character.isSpace(cRight) || (cRight == '.');
									}
									if(!leftIsOK || !rightIsOK) {
										bo = -1;eo=-1;
									}else {
										bo = oldep; eo = wordPos;
									}	
									
								}
							}
							definitionSpans.appendText(ee).setLeadingMargin(50, 50).setForegroundColor(AppSettings.colorHint).setFontSize(AppSettings.fontSize, true);
							if (bo >= 0 && eo >= 0) {
								definitionSpans.setSpan(new ForegroundColorSpan(AppSettings.colorAccentAlt), bo, eo);
							}
						}
					}
					spans.add(definitionSpans.create());
				}
			}
		}
		return spans;
	}
	
	public static String extractShortTranslations(String rawStr) {
		if (rawStr == null) {
			return "";
		}
		String tran = "";
		String[] nTrans = rawStr.split("&&");
		for (int z = 0; z < nTrans.length; z++) {
			String defi = nTrans[z];
			if (defi.length() > 0) {
				String parts = defi.substring(1, defi.length());
				String shortest = null;
				String[] strParts = parts.split(",");
				for (String spt : strParts) {
					if(spt.length() <= 3) {
						shortest = spt;
						break;
					}else {
						if(shortest == null || spt.length() < shortest.length()) {
							shortest = spt;
						}
					}
				}
				if(tran.isEmpty()) {
					tran += shortest;
				}else {
					tran += ","+shortest;
				}
				
				
			}
		}
		return tran;
	}
	
	private static final String getPartOfSpeechLabel(char posc) {
		switch (posc) {
		case 'a':
			return "adj. 形容詞";
		case 'b':
			return "int. 感嘆詞";
		case 'c':
			return "aux. 情態動詞";
		case 'd':
			return "prep. 介詞";
		case 'e':
			return "conj. 連詞";
		case 'f':
			return "interj. 感嘆詞";
		case 'g':
			return "abbr. 縮寫";
		case '1':
			return "adv. 副詞";
		case '2':
			return "pron. 代詞";
		case '3':
			return "v. 動詞";
		case '4':
			return "n. 名詞";
		case '5':
			return "a. 形容詞";
		case '6':
			return "ad. 副詞";
		case '7':
			return "vt. 可及物動詞";
		case '8':
			return "vi. 不及物動詞";
		case '9':
			return "ph. 片語";
		default:
			return "net. 網絡";
		}
	}
}
