package com.melviria.bbq.utils;

/**
 * A question with its four answers.
 */
public class QuizQuestionProperties {
	private final String question;
	private final String[] answers;
	private final int rightAnswer;

	public QuizQuestionProperties(String question, String[] answers, int rightAnswer) {
		this.question = question;
		this.answers = answers;
		this.rightAnswer = rightAnswer;
	}

	public String getQuestion() {
		return question;
	}

	public String[] getAnswers() {
		return answers;
	}

	/** The number of the right answer, 1 to 4. */
	public int getRightAnswer() {
		return rightAnswer;
	}
}
