/*
 * Holds the text pieces for one copied passage as strings: translation and book names in two
 * forms, verse links, chapter, verse and content. Setters return the same instance so calls can be
 * chained, and toString lists every field.
 */
package com.calmenia.biblevip.utils;

public class ScriptureCopyModel {
	private String translation;
	private String translationMin;
	private String book;
	private String bookMin;
	private String verseLinks;
	private String chapter;
	private String verse;
	private String content;
	public ScriptureCopyModel(){}
	/**
	 * Fills every field at once. The no-argument constructor leaves all of them null.
	 */
	public ScriptureCopyModel(String translation, String translationMin, String book, String bookMin, String verseLinks,
							  String chapter,String verse, String content) {
		super();
		this.translation = translation;
		this.translationMin = translationMin;
		this.book = book;
		this.bookMin = bookMin;
		this.verseLinks = verseLinks;
		this.chapter = chapter;
		this.verse = verse;
		this.content = content;
	}
	/**
	 * The int overloads store the decimal string, e.g. setChapter(3) stores "3", and then return
	 * this like the String setters.
	 */
	public ScriptureCopyModel setChapter(int chapter) {
		setChapter(Integer.toString(chapter));
		return this;
	}
	public ScriptureCopyModel setVerse(int verse) {
		setVerse(Integer.toString(verse));
		return this;
	}
	@Override
	public String toString() {
		return "ScriptureCopyModel [translation=" + translation + ", translationMin=" + translationMin + ", book="
				+ book + ", bookMin=" + bookMin + ", verseLinks=" + verseLinks + ", chapter=" + chapter + ", verse=" + verse + ", content=" + content + "]";
	}
	public String getBook() {
		return book;
	}
	public String getBookMin() {
		return bookMin;
	}
	public String getChapter() {
		return chapter;
	}
	public String getContent() {
		return content;
	}
	public String getTranslation() {
		return translation;
	}
	public String getTranslationMin() {
		return translationMin;
	}
	public String getVerse() {
		return verse;
	}
	public String getVerseLinks() {
		return verseLinks;
	}
	public ScriptureCopyModel setBook(String book) {
		this.book = book;
		return this;
	}
	public ScriptureCopyModel setBookMin(String bookMin) {
		this.bookMin = bookMin;
		return this;
	}
	/**
	 * Stores the value as given, including null. The int overload of setChapter routes through
	 * here.
	 */
	public ScriptureCopyModel setChapter(String chapter) {
		this.chapter = chapter;
		return this;
	}
	public ScriptureCopyModel setContent(String content) {
		this.content = content;
		return this;
	}
	public ScriptureCopyModel setTranslation(String translation) {
		this.translation = translation;
		return this;
	}
	public ScriptureCopyModel setTranslationMin(String translationMin) {
		this.translationMin = translationMin;
		return this;
	}
	public ScriptureCopyModel setVerse(String verse) {
		this.verse = verse;
		return this;
	}
	public ScriptureCopyModel setVerseLinks(String verseLinks) {
		this.verseLinks = verseLinks;
		return this;
	}
}
