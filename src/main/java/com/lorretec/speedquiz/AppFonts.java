/*
 * App-wide typeface for the ready dialog's text, null until assigned.
 */
package com.lorretec.speedquiz;

import android.graphics.Typeface;

public class AppFonts {
	public static Typeface gameTypeface;
}
