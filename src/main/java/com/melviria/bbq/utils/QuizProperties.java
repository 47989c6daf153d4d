/*
 * Holds one category's id, title, description, question count and logo file name, fixed at
 * construction and read through getters.
 */
package com.melviria.bbq.utils;

/**
 * A category of a pack.
 */
public class QuizProperties {
	private final int id;
	private final String title;
	private final String description;
	private final int questCount;
	private final String logo;

	public QuizProperties(int id, String title, String description, int questCount, String logo) {
		this.id = id;
		this.title = title;
		this.description = description;
		// Utils.readQuizContents passes the file's non-empty line count minus its three header
		// lines; for example, 13 lines give 10.
		this.questCount = questCount;
		this.logo = logo;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getQuestCount() {
		return questCount;
	}

	/** The logo's file name in the category's folder. */
	public String getLogo() {
		return logo;
	}
}
