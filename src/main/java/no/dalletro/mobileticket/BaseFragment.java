package no.dalletro.mobileticket;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.c;

import java.util.ArrayList;

import no.dalletro.mobileticket.data.requests.RequestManager;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.NetworkUtils;
import no.dalletro.util.ToastHelper;

public abstract class BaseFragment extends Fragment implements c {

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
		if(connectionRequired  && !NetworkUtils.hasConnection(getActivity())){
			ToastHelper.showToast(getActivity(), getString(R.string.header_title_error), getString(R.string.connection_failed), null);
			getActivity().finish();
		}
	}	

	@Override
	public void a(Request request, Bundle resultData) {
	}

	@Override
	public void a(Request request, int errorCode) {
		((BaseActivity) getActivity()).a(request, errorCode);
	}

	@Override
	public void a(Request request) {
		((BaseActivity) getActivity()).a(request);
	}

	@Override
	public void b(Request request, Bundle responseData) {
		((BaseActivity) getActivity()).b(request, responseData);
	}

}
