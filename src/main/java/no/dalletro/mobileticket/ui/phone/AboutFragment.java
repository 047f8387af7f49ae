/*
 * Inflates the about screen and, through bindHeader, keeps the header text view and rewrites its
 * text by appending to the text the layout already gave it.
 */
package no.dalletro.mobileticket.ui.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.konkurrenten.R;

public class AboutFragment extends BaseFragment {
	
	private TextView headerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		
		bindHeader(view);
		
		return view;
	}
	
	/**
	 * Looks the header up by id in the given root, so it needs the inflated about layout;
	 * onCreateView calls it before returning the view.
	 */
	public void bindHeader(View view) {
		headerView = (TextView)view.findViewById(R.id.textView_ProductCategory_Header);
		
		headerView.setText(headerView.getText() + " " + "".toUpperCase());
	}
}
