package com.sylatec;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the pager's pages: helpers for views looked up in the page's own view.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	public void setClick(int id, View view) {
		view.findViewById(id).setOnClickListener(this);
	}

	public void setTextViewText(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	/**
	 * Pages override this for views registered through setClick; the base ignores every click.
	 */
	@Override
	public void onClick(View view) {
	}
}
