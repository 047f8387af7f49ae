/*
 * Shows two tappable text views, one for the to destination and one for the from destination, and
 * reports the user's pick to the hosting activity as a direction number: 0 for the to view, 1 for
 * the from view. The host must implement DirectionChosenListener. onAttach casts the activity and
 * fails with a ClassCastException otherwise, so the listener is set before any click can arrive.
 */
package no.dalletro.mobileticket.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.application.AppLog;

/**
 * Holds provides a graphical interface for user input on how to provide the
 * needed details for choosing correct stop from and to.
 */
public final class DirectionChooserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag used when the attach cast fails.
     */
    private static final String TAG = DirectionChooserFragment.class
            .getSimpleName();
    private LayoutInflater inflater;
    /**
     * Set in onAttach from the host activity; onClick relies on it having been set.
     */
    private DirectionChosenListener listener;
    private TextView toDestinationView;
    private TextView fromDestinationView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the only check of the host's type; on failure the exception is logged
            // and a new one naming the activity is thrown.
            listener = (DirectionChosenListener) activity;
        } catch (ClassCastException e) {
            AppLog.logException(TAG, "Bad class", e);
            throw new ClassCastException(activity.toString()
                    + " must implement _directionChosenListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = inflater;
        final View view = this.inflater.inflate(
                R.layout.fragment_purchase_choose_direction, container, false);
        // Bind the views

        toDestinationView = (TextView) view
                .findViewById(R.id.textview_to_destination);
        fromDestinationView = (TextView) view
                .findViewById(R.id.textview_from_destination);
        // Both views route to this fragment's onClick, which tells them apart by view id.
        toDestinationView.setOnClickListener(this);
        fromDestinationView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored.
        switch (view.getId()) {
            case R.id.textview_to_destination:
                // Direction 0 means the to destination view was tapped.
                listener.onDirectionChosen(0);
                break;

            case R.id.textview_from_destination:
                // Direction 1 means the from destination view was tapped.
                listener.onDirectionChosen(1);
                break;

            default:
                break;
        }
    }
}
