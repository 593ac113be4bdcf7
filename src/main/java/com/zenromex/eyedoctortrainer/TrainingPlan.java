/*
 * Turns a training length in minutes into a fixed plan and answers, per 1-based exercise number,
 * how long the exercise lasts, which instruction to show and which picture to draw. The
 * constructor picks one row index and every getter reads it; no field changes after construction.
 * The 3- and 5-minute plans have six exercises and the longer ones ten, with the short plan
 * reusing some texts and pictures of the long one. Texts and images carry an extra closing entry
 * after the last exercise, but durations do not.
 */
package com.zenromex.eyedoctortrainer;

/**
 * Stores durations for every exercise (in seconds) for every training length
 * (3, 5, 7, 10, 15 or 20). Includes exercise texts and images.
 */
public class TrainingPlan {
	/**
	 * Row i holds the per-exercise seconds of plan i; for example row 3, the 10-minute plan, is
	 * 60*7 + 90 + 45 + 45 = 600 s.
	 */
	private int[][] durations = { { 30, 30, 30, 30, 30, 30 },
			{ 45, 45, 75, 45, 45, 45 }, { 45, 45, 60, 45, 45, 45, 45, 45, 30,
					30 }, { 60, 60, 90, 60, 60, 60, 60, 60, 45, 45 },
			{ 90, 90, 120, 90, 90, 90, 90, 90, 75, 75 },
			{ 120, 120, 180, 120, 120, 120, 120, 120, 90, 90 } };
	/**
	 * Row into durations and exerciseCounts, 0 to 5; left at 0, the 3-minute plan, when the
	 * constructor gets any other length.
	 */
	private int lengthIndex;
	/**
	 * Entry i matches the length of durations row i for each index the constructor can set.
	 */
	private int[] exerciseCounts = { 6, 6, 10, 10, 10, 10, 10 };

	/**
	 * Maps 3, 5, 7, 10, 15 and 20 minutes to rows 0 to 5; any other value, including 0, falls to
	 * default and keeps row 0.
	 */
	public TrainingPlan(int trainingLength) {
		switch (trainingLength) {
		case 3:
			lengthIndex = 0;
			break;
		case 5:
			lengthIndex = 1;
			break;
		case 7:
			lengthIndex = 2;
			break;
		case 10:
			lengthIndex = 3;
			break;
		case 15:
			lengthIndex = 4;
			break;
		case 20:
			lengthIndex = 5;
			break;
		default:
			break;
		}
	}

	public int getExerciseCount() {
		return exerciseCounts[lengthIndex];
	}

	/**
	 * exerciseNumber is 1-based and may be one past the last exercise, which returns the closing
	 * text; 0 or anything larger throws ArrayIndexOutOfBoundsException. Plans 0 and 1 use the
	 * six-text list and all others the ten-text list; both arrays are rebuilt on every call.
	 */
	public String getInstruction(int exerciseNumber) {

		if (lengthIndex == 0 || lengthIndex == 1) {
			String[] texts = new String[7];
			texts[0] = "1. Take off your glasses or lenses. Close your eyes (relaxation) and warm up your neck by moving your head (up, down, left, right, circle, \u2026).";
			texts[1] = "2.\tWith open eyes try alternate sets of looking up and down with sets of looking to left and right.";
			texts[2] = "3.\tFocus on any object (pen/finger/...) in front of you (15-30 cm) for 2-4 seconds. Then focus on other object far away (30-100 meters). Now alternate focus between far and near object.";
			// The short plan's fourth exercise is the clock exercise that the long plan has as
			// number 8.
			texts[3] = "4. Imagine large clock in front of you look in to the center of the clock than to the number  12 (both for 1-2 seconds), than to the center and to the number 3, center \u2013 number 6, center number 9, center \u2013 chose random numbers until end of exercise.";
			texts[4] = "5. Focus on a distant object  (50-200 meters) for 10 seconds than refocus on a nearby object (10\u201330 meters away) for 10 seconds and alternate distant and nearby parts of exercise.";
			texts[5] = "6. Squeeze your eyes as hard as you can for 5-10 seconds, then open them softly. Blink for few times according your will and repeat exercise.";
			texts[6] = "End of training";
			return texts[exerciseNumber - 1];
		} else {
			String[] texts = new String[11];
			texts[0] = "1. Take off your glasses or lenses. Close your eyes (relaxation) and warm up your neck by moving your head (up, down, left, right, circle, \u2026).";
			texts[1] = "2.\tWith open eyes try alternate sets of looking up and down with sets of looking to left and right.";
			texts[2] = "3.\tFocus on any object (pen/finger/...) in front of you (15-30 cm) for 2-4 seconds. Then focus on other object far away (30-100 meters). Now alternate focus between far and near object.";
			texts[3] = "4.\tMove  your opened eyes clockwise, then counter-clockwise take 3-5 seconds break after every cycle. Alternate clockwise and counter-clockwise move according your will.";
			texts[4] = "5. Focus on a distant object  (50-200 meters) for 10 seconds than refocus on a nearby object (10\u201330 meters away) for 10 seconds and alternate distant and nearby parts of exercise.";
			texts[5] = "6.\tClose your eyes and move your closed eyes from upper-left to lower-right (Repeat for few times). Then switch to moving from upper-right to lower-left and back (Repeat for few times) and return to first part of exercise.";
			texts[6] = "7. Imagine lying figure of 8 (infinity symbol) in front of you and move your eyes in that pattern. Change directions according your will. (With open or closed eyes, it is up to you)";
			texts[7] = "8. Imagine large clock in front of you look in to the center of the clock than to the number  12 (both for 1-2 seconds), than to the center and to the number 3, center \u2013 number 6, center number 9, center \u2013 chose random numbers until end of exercise.";
			texts[8] = "9. Squeeze your eyes as hard as you can for 5-10 seconds, then open them softly. Blink for few times according your will and repeat exercise.";
			texts[9] = "10. Close your eyes and try to feel how your eyes are relaxing. (You can hide your eyes with your palms and let all the negative thoughts fly away).";
			texts[10] = "End of training";
			return texts[exerciseNumber - 1];
		}
	}

	/**
	 * Parallel to getInstruction, with the same 1-based range and closing entry: short-plan
	 * exercise 4 returns pic_exercise8 because it is the clock exercise, and the closing entry
	 * reuses pic_exercise1.
	 */
	public int getImageResource(int exerciseNumber) {
		if (lengthIndex == 0 || lengthIndex == 1) {
			int[] images = { R.drawable.pic_exercise1, R.drawable.pic_exercise2,
					R.drawable.pic_exercise3, R.drawable.pic_exercise8,
					R.drawable.pic_exercise5, R.drawable.pic_exercise9,
					R.drawable.pic_exercise1 };
			return images[exerciseNumber - 1];
		} else {
			int[] images = { R.drawable.pic_exercise1, R.drawable.pic_exercise2,
					R.drawable.pic_exercise3, R.drawable.pic_exercise4,
					R.drawable.pic_exercise5, R.drawable.pic_exercise6,
					R.drawable.pic_exercise7, R.drawable.pic_exercise8,
					R.drawable.pic_exercise9, R.drawable.pic_exercise10,
					R.drawable.pic_exercise1 };
			return images[exerciseNumber - 1];
		}
	}

	/**
	 * Has no closing entry, so only 1 to getExerciseCount() is valid; for example a 5-minute plan
	 * at exercise 3 reads durations[1][2] = 75.
	 */
	public int getDuration(int exerciseNumber) {
		return durations[lengthIndex][exerciseNumber - 1];
	}
}
