/*
 * Base fragment that gets the shared DataDroid request manager, keeps its pending requests across
 * recreation and hands request errors to its host. Connection and data errors go straight to the
 * host activity's handlers. Custom errors pass through onRequestFailed and onRequestError first,
 * so a subclass can react at either step before the host shows the dialog.
 */
package no.dalletro.mobileticket;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import no.dalletro.mobileticket.data.requests.RequestManager;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.NetworkUtils;
import no.dalletro.util.ToastHelper;

public abstract class BaseFragment extends Fragment implements RequestManager.RequestListener {

	protected RequestManager dataManager;
	protected ArrayList<Request> savedRequests;
	private Context context;
	
	public boolean connectionRequired = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Data is handled by DataDroid
		dataManager = RequestManager.getInstance(getActivity());
		context = getActivity();

		if (savedInstanceState != null) {
			savedRequests = savedInstanceState
					.getParcelableArrayList("savedStateRequestList");
		} else {
			savedRequests = new ArrayList<Request>();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("savedStateRequestList", savedRequests);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// With connectionRequired set, a resume without network closes the whole host activity,
		// not only this fragment.
		if(connectionRequired  && !NetworkUtils.isConnected(getActivity())){
			ToastHelper.showToast(getActivity(), getString(R.string.header_title_error), getString(R.string.connection_failed), null);
			getActivity().finish();
		}
	}	

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
	}

	/**
	 * Each forwarding handler casts the host to BaseActivity, so this fragment only works inside
	 * one; any other host throws ClassCastException.
	 */
	@Override
	public void onRequestConnectionError(Request request, int errorCode) {
		((BaseActivity) getActivity()).onRequestConnectionError(request, errorCode);
	}

	@Override
	public void onRequestDataError(Request request) {
		((BaseActivity) getActivity()).onRequestDataError(request);
	}

	@Override
	public void onRequestCustomError(Request request, Bundle responseData) {
		onRequestFailed(request, responseData);
	}

	/**
	 * Custom error from the server. Subclasses override it (calling super) to reset their views.
	 */
	public void onRequestFailed(Request request, Bundle responseData) {
		onRequestError(request, responseData);
	}

	/**
	 * Last step of the custom-error chain: the host dismisses the progress dialog, shows the error
	 * and unregisters itself from the request.
	 */
	public void onRequestError(Request request, Bundle responseData) {
		((BaseActivity) getActivity()).onRequestCustomError(request, responseData);
	}

}
