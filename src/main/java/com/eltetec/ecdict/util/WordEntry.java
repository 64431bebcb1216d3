package com.eltetec.ecdict.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WordEntry{
	
    private boolean detailed = false;   
    public boolean isDetailed() {
		return detailed;
	}

	public void setDetailed(boolean detailed) {
		this.detailed = detailed;
	}

	private String examples;
	private String definitions;
	private String phonetic;
	private String word;
	private String translation;
	
	public static List<String> filterAlphabetKeys(Map<String, Long> map){
		 List<String> originalList = new ArrayList<>();
		 for(String key : map.keySet()){
		     char ch = Character.toLowerCase(key.charAt(0));
		     if(ch>='a' && ch<='z'){
		        originalList.add(key);
		     }
		 }
		 return originalList;
	}

	public static List<Map.Entry<String, Long>> sortEntriesByValueDesc(Map<String, Long> map) {
        List<Map.Entry<String, Long>> entryList = new ArrayList<Map.Entry<String, Long>>(map.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> mapping1, Map.Entry<String, Long> mapping2) {
                return (mapping2.getValue()).compareTo(mapping1.getValue());
            }
        });
        return entryList;
    }

	public String getExamples() {
		return examples;
	}
	public String getDefinitions() {
		return definitions;
	}
	public String getPhonetic() {
		return phonetic;
	}
	public String getWord() {
		return word;
	}
	public String getTranslation() {
		return translation;
	}
	public void setExamples(String examples) {
		if(examples == null) {
			this.examples = "";
		}else {
			this.examples = examples;
		}
	}

	public void setDefinitions(String definitions) {
		if(definitions == null) {
			this.definitions = "";
		}else {
			this.definitions = definitions;
		}
	}

	public void setPhonetic(String phonetic) {
		if(phonetic == null) {
			this.phonetic = "";
		}else {
			this.phonetic = phonetic;
		}
	}

	public void setWord(String word) {
		if(word == null) {
			this.word = "";
		}else {
			this.word = word;
		}
	}

	public void setTranslation(String translation) {
		if(translation == null) {
			this.translation = "";
		}else {
			this.translation = translation;
		}
	}

	

	
}
