/*
 * Builds a long, centred custom toast from an inflated layout showing a title, a value or both,
 * with a divider only when both appear.
 */
package no.dalletro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import no.dalletro.mobileticket.konkurrenten.R;

public class ToastHelper {
	public static void showToast(Context context, String title, String value, Drawable icon) {
		// The context is cast to Activity, so any other kind of Context throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));
		boolean isTitleSet = false;
		TextView textTitle = (TextView) layout.findViewById(R.id.text_title);
		// Only null hides the title; an empty string still leaves the title view visible.
		if (title != null) {
			textTitle.setText(title);
			isTitleSet = true;
		} else
			textTitle.setVisibility(TextView.GONE);

		// The value view appears only for non-empty text, and the divider additionally needs a
		// title.
		if (!TextUtils.isEmpty(value)) {
			if (isTitleSet)
				layout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			TextView textMessage = (TextView) layout.findViewById(R.id.text_value);
			textMessage.setVisibility(View.VISIBLE);
			textMessage.setText(value);
		}

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
