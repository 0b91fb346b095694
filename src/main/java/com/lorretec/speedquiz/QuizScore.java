/*
 * Counts correct and wrong answers and records each one in order as 1 or 0 in a 51-slot array,
 * indexed by the number of answers so far.
 */
package com.lorretec.speedquiz;

public class QuizScore {
	private int answerIndex = 0;
	private int wrongCount = 0;
	private int correctCount = 0;
	private int [] results = new int[51];

	public void recordWrong() {
		results[answerIndex] = 0;
		answerIndex++;
		wrongCount++;
	}

	public void recordCorrect() {
		results[answerIndex] = 1;
		answerIndex++;
		correctCount++;
	}
	public int[] getResults() { return results; }
	public int getWrongCount() { return wrongCount; }
	public int getCorrectCount() { return correctCount; }
	public int getAnswerCount() { return answerIndex; }

	public void reset() {
		// Zeroes the counters only; the results array keeps its values until they are overwritten.
		answerIndex = wrongCount = correctCount = 0;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerIndex = answerCount;
	}
}
