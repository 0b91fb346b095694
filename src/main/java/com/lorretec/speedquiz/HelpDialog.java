/*
 * Shows the untitled help layout with two frame animations running, and stops both before
 * dismissing when OK is pressed. onCreate takes the animations from the two image backgrounds and
 * wires the button.
 */
package com.lorretec.speedquiz;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class HelpDialog extends Dialog {
	AnimationDrawable correctAnimation, passAnimation;

	public HelpDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_help);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button okButton = findViewById(R.id.btMainHelpOK);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are assigned later in onCreate, before any click can arrive.
				correctAnimation.stop();
				passAnimation.stop();
				dismiss();
			}
		});

		ImageView correctImage = findViewById(R.id.ivCorrect);
		correctImage.setVisibility(View.VISIBLE);
		correctImage.setBackgroundResource(R.drawable.animation_correct);
		correctAnimation = (AnimationDrawable) correctImage.getBackground();
		correctAnimation.start();

		ImageView passImage = findViewById(R.id.ivPass);
		passImage.setVisibility(View.VISIBLE);
		passImage.setBackgroundResource(R.drawable.animation_pass);
		passAnimation = (AnimationDrawable) passImage.getBackground();
		passAnimation.start();
	}
}
