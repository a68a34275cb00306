/*
 * Gives every screen one click handler, the activity itself, plus typed shortcuts for reading and
 * writing views by id in the current content view. setLeft and setRight put a drawable on a header
 * button, make it visible and wire it through setTouchNClick. The button then dims under a finger
 * and also reaches onClick. The default onClick only turns a btnLeft click into onBackPressed, and
 * a subclass that overrides onClick keeps that only by calling this one. Each helper casts the
 * result of findViewById, so the id must name a view of that type in the layout already set.
 */
package com.sylatec;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base of every screen: the shared header (btnLeft, txtHeader, btnRight from layout/header) and
 * short helpers for the views each screen looks up by id.
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	public void setHeader(String text) {
		setTextViewText(R.id.txtHeader, text);
	}

	public void setLeft() {
		setLeft(R.drawable.back);
	}

	public void setLeft(int drawableId) {
		findViewById(R.id.btnLeft).setBackgroundResource(drawableId);
		setViewVisibility(R.id.btnLeft, View.VISIBLE);
		setTouchNClick(R.id.btnLeft);
	}

	public void setRight(int drawableId) {
		findViewById(R.id.btnRight).setBackgroundResource(drawableId);
		setViewVisibility(R.id.btnRight, View.VISIBLE);
		setTouchNClick(R.id.btnRight);
	}

	public void setViewVisibility(int id, int visibility) {
		findViewById(id).setVisibility(visibility);
	}

	public void setClick(int id) {
		findViewById(id).setOnClickListener(this);
	}

	/**
	 * Registers the click and dims the view while a finger is on it.
	 */
	public void setTouchNClick(int id) {
		View view = findViewById(id);
		view.setOnClickListener(this);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1f);
				}
				// Returning false leaves the touch unconsumed, so the click listener still fires
				// on release. Cancel restores full opacity too, so a finger that slides off does
				// not leave the view dimmed.
				return false;
			}
		});
	}

	public String getEditTextText(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	public void setEditText(int id, String text) {
		((EditText) findViewById(id)).setText(text);
	}

	public String getButtonText(int id) {
		return ((Button) findViewById(id)).getText().toString();
	}

	public void setButtonText(int id, String text) {
		((Button) findViewById(id)).setText(text);
	}

	public void setTextViewText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	public String getTextViewText(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnLeft) {
			onBackPressed();
		}
	}
}
