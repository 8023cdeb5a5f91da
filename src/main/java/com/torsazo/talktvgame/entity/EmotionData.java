package com.torsazo.talktvgame.entity;

/**
 * An emotion: the phrase that stands for it in text and its drawable.
 */
public class EmotionData {
	private final int id;
	private final String imageName;
	private final String phrase;
	private final String phraseOther;

	public EmotionData(int id, String imageName, String phrase, String phraseOther) {
		this.id = id;
		this.imageName = imageName;
		this.phrase = phrase;
		this.phraseOther = phraseOther;
	}

	public int getId() {
		return id;
	}

	public String getImageName() {
		return imageName;
	}

	public String getPhrase() {
		return phrase;
	}

	public String getPhraseOther() {
		return phraseOther;
	}
}
