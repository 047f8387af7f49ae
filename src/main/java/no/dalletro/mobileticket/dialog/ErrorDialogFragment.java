/*
 * Turns a failed request into user feedback. showConnectionError and showCustomError both call
 * showError, which reads the response Bundle's error type, HTTP status and server text. showError
 * maps those to a title and message, then shows a toast, another dialog, a non-cancelable
 * ErrorDialogFragment, or a mix of these. The fragment keeps its title, message and should_finish
 * flag in its arguments Bundle. onCreateDialog gives the OK button an ErrorDialogOkListener, which
 * dismisses the dialog and may finish the activity. Server text is localized by
 * translateServerError. When there is no response data, the numeric error goes through
 * getErrorMessageForCode instead.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import no.dalletro.mobileticket.VersionErrorDialogFragment;
import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.requests.RequestManager;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.phone.Activity_Start;
import no.dalletro.util.StringUtils;
import no.dalletro.util.ToastHelper;

public class ErrorDialogFragment extends DialogFragment {

    /**
     * Called by onCancel when set; when it is null, cancelling does nothing beyond the default.
     */
    private Callback cancelCallback;

    /**
     * The views are looked up in onCreateDialog and are only set once the dialog has been built.
     */
    TextView titleView;
    TextView contentView;
    Button okButton;
    Button cancelButton;

    /**
     * Holds the listener passed to newInstance; it lives on the instance only, not in the
     * arguments Bundle.
     */
    private DialogInterface.OnClickListener clickListener;

    /**
     * Puts the title, message and shouldFinish into the arguments Bundle, which onCreateDialog and
     * ErrorDialogOkListener read back.
     */
    public static ErrorDialogFragment newInstance(String title, String message,
                                                  DialogInterface.OnClickListener onClickListener, Callback cancelCallback, boolean shouldFinish)
    {

        ErrorDialogFragment instance = new ErrorDialogFragment();
        instance.clickListener = onClickListener;

        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        // ErrorDialogOkListener reads this key to decide whether to finish the activity after OK.
        arguments.putBoolean("should_finish", shouldFinish);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Builds a themed Dialog around a custom layout. The layout is inflated with a null parent
        // because setContentView attaches it afterwards.
        final Dialog dialog = new Dialog(getActivity(), R.style.MobileTicketDialogTheme);
        RelativeLayout dialogLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_custom_ok_cancel, null);

        titleView = (TextView) dialogLayout.findViewById(R.id.textView_custom_dialog_title);
        contentView = (TextView) dialogLayout.findViewById(R.id.textView_custom_dialog_content);
        okButton = (Button) dialogLayout.findViewById(R.id.button_ok);
        cancelButton = (Button) dialogLayout.findViewById(R.id.button_cancel);

        // The layout is shared with OK/cancel dialogs; an error only needs OK, so cancel is
        // hidden.
        cancelButton.setVisibility(View.GONE);

        titleView.setText(arguments.getString("title"));
        contentView.setText(arguments.getString("message"));

        // The listener gets the same arguments Bundle so it can check should_finish when OK is
        // pressed.
        okButton.setOnClickListener(new ErrorDialogOkListener(this, dialog, arguments));

        dialog.setContentView(dialogLayout);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelCallback != null) {
            cancelCallback.onAction();
        }
    }

    /**
     * Passes null resultData, so showError picks the message from the error code. For example, -1
     * gives the connection error message and 404 gives the HTTP 404 text.
     */
    public static void showConnectionError(final FragmentActivity activity, RequestManager requestManager, DialogInterface.OnClickListener onClickListener,
                             Callback cancelCallback, Request request, int error, boolean shouldFinish)
    {
        showError(activity, requestManager, onClickListener, cancelCallback, request, null, error, shouldFinish);
    }

    /**
     * Passes -999 as the code, so the text comes only from resultData. With null resultData, -999
     * fails the error >= -1 check and both strings stay empty.
     */
    public static void showCustomError(final FragmentActivity activity, RequestManager requestManager, DialogInterface.OnClickListener onClickListener,
                             Callback cancelCallback, Request request, Bundle resultData, boolean shouldFinish)
    {
        showError(activity, requestManager, onClickListener, cancelCallback, request, resultData, -999, shouldFinish);
    }

    /**
     * Falls back to default click and cancel handlers, then builds a title and message from
     * resultData or from the error code. Each HTTP status case may replace that text, show a toast
     * or another dialog, or turn off the standard error dialog.
     */
    private static void showError(final FragmentActivity activity, RequestManager requestManager, DialogInterface.OnClickListener onClickListener,
                                  Callback cancelCallback, Request request, Bundle resultData, int error, boolean shouldFinish)
    {

        // Set to false by the branches that show a toast or another dialog instead of the standard
        // one.
        boolean shouldDisplayDlg = true;

        if (onClickListener == null) {
            // Supplies a default listener built with shouldFinish, so the dialog always gets a
            // non-null click handler.
            onClickListener = new FinishOnClickListener(shouldFinish, activity);
        }

        if (cancelCallback == null) {
            // Ensures the dialog always receives a non-null cancel callback.
            cancelCallback = new NoOpCallback();
        }

        UserPreferences userPrefs = new UserPreferences(activity);
        String errorMessage = "";
        String errorTitle = "";

        if (resultData != null) {
            // Both codes default to -1 when their key is missing. An HTTP code of -1 matches no
            // case and ends up in the default branch.
            int dataErrorType = resultData.getInt("com.foxykeep.datadroid.extra.error", -1);
            int httpErrorCode = resultData.getInt("no.dalletro.mobileticket.extras.code", -1);
            // The server text is translated before the switch so that every case can fall back on
            // it.
            String serverMessage = translateServerError(activity, userPrefs, resultData.getString("no.dalletro.mobileticket.extras.data"));
            // The translated server message is shown unless a case below sets another one.
            errorMessage = serverMessage;

            // Sets default error title.
            errorTitle = activity.getString(R.string.dialog_error_title_data_error);

            // When resultData is given, request must be non-null, since its type is read here and
            // used by several cases.
            int requestType = request.getRequestType();

            switch (httpErrorCode) {
            case 500:
                // Sets the title and toast to show when http returns 500.
                ToastHelper.showToast(activity, errorTitle, errorMessage, null);

                // Does not show dialog.
                shouldDisplayDlg = false;

                break;
            // A 501 shows the server error toast and also lets the dialog through, with the
            // default title and the translated server message.
            case 501:
                // Shows the server error toast when http returns 501; the dialog keeps the default title.
                ToastHelper.showToast(activity, activity.getString(R.string.dialog_error_title_server_error), activity.getString(R.string.dialog_error_server_error_message), null);

                break;
            // A 301 opens the update dialog under the tag "updateApplication" instead of the error
            // dialog.
            case 301:
                // Shows dialog
                final VersionErrorDialogFragment frag = new VersionErrorDialogFragment();
                frag.show(activity.getSupportFragmentManager(), "updateApplication");

                // Does not show the default dialog.
                shouldDisplayDlg = false;

                break;

            // Any request type other than 9 ends with the ticket purchase title; type 9 keeps
            // dialog_error_message. For example, type 8 or type 3 gives the purchase title, and
            // type 9 gives the generic one.
            case 400:
                // Sets the default title to show when http returns 400.
                errorTitle = activity.getString(R.string.dialog_error_message);

                // Sets corrosponding title and message to show when request type is ticket purchase.
                if (requestType == 8) {
                    errorTitle = activity.getString(R.string.dialog_error_title_ticket_purchase_error);
                } else if (requestType != 9) {
                    errorTitle = activity.getString(R.string.dialog_error_title_ticket_purchase_error);
                }

                break;

            // A 401 always gets the authentication title. The fixed authentication message
            // replaces the server text everywhere except on Activity_Start, which keeps the
            // translated server message.
            case 401:
                // Sets corrosponding title and message when the user is not authenticated.
                errorTitle = activity.getString(R.string.dialog_error_title_authentication_error);

                if (!(activity instanceof Activity_Start)) {
                    errorMessage = activity.getString(R.string.dialog_error_authentication_error_message);
                }

                break;
            // A 402 on a purchase (type 8) gets fixed purchase text. Other types show
            // dialog_error_message as the title with the server message.
            case 402:
                // Sets the default title and message when http returns 402.
                errorTitle = activity.getString(R.string.dialog_error_message);

                // Sets corrosponding titel and message when request is ticket purchase.
                if (requestType == 8) {
                    errorTitle = activity.getString(R.string.dialog_error_title_ticket_purchase_error);
                    errorMessage = activity.getString(R.string.dialog_error_ticket_purchase_error_message);
                }

                break;
            // A 404 is handled by request type. Type 8 gets a purchase dialog, type 9 an
            // activation toast, type 1 a dialog with the server text, and any other type a general
            // toast.
            case 404:
                // Sets corrosponding title and message when http returns 404 and request is ticket purchase.
                if (requestType == 8) {
                    errorTitle = activity.getString(R.string.dialog_error_title_ticket_purchase_error);
                    errorMessage = activity.getString(R.string.dialog_error_ticket_purchase_error_message);
                } else if (requestType == 9) {
                    ToastHelper.showToast(activity, activity.getString(R.string.title_activation), errorMessage, null);

                    shouldDisplayDlg = false; // Does not show dialog.
                } else if (requestType == 1) {
                    // Shows the server message in the dialog.
                } else {
                    ToastHelper.showToast(activity, activity.getString(R.string.title_general_error), errorMessage, null);

                    // Does not show dialog.
                    shouldDisplayDlg = false;
                }

                break;

            // A 406 starts from the fixed purchase message. For a purchase (type 8), the raw
            // server text is compared with ApiUrls.ticketStatusLabels, and index i selects the
            // same index in web_service_ticket_payment_errors. The two arrays must therefore stay
            // in the same order, and the resource array must be at least as long.
            case 406:
                // Sets the default title and message.
                errorTitle = activity.getString(R.string.dialog_error_message);
                errorMessage = activity.getString(R.string.dialog_error_ticket_purchase_error_message);

                // Sets corrosponding title and message.
                if (requestType == 8) {
                    errorTitle = activity.getString(R.string.dialog_error_title_ticket_purchase_error);

                    if (!userPrefs.getPaymentType().equalsIgnoreCase("sms")) {
                        // SMS and card payments are handled alike below.
                    }

                    // Loads data for error.
                    Resources res = activity.getResources();
                    String[] ticketPaymentErrorLabels = res.getStringArray(R.array.web_service_ticket_payment_errors);

                    // Uses the raw server text, not the translated message, because the labels are
                    // matched against what the server sent.
                    String serverText = resultData.getString("no.dalletro.mobileticket.extras.data");
                    if (serverText != null) {
                        for (int i = 0; i < ApiUrls.ticketStatusLabels.length; i++) {
                            // Compares the server's own text, with quotes stripped and ignoring
                            // case. When several labels match, the last one wins.
                            if (serverText.replace("\"", "").trim().equalsIgnoreCase(ApiUrls.ticketStatusLabels[i])) {
                                errorMessage = ticketPaymentErrorLabels[i];
                            } // if
                        } // for i
                    } // if - serverText != null.
                } // if - requestType

                break;

            case 409:
                // Shows the server message with the default title.
                break;

            // A 504 on a purchase (type 8) keeps the default title and the server message. Other
            // request types fall through into the default handling.
            case 504:
                if (requestType == 8) {
                    break;
                }
                // Other requests fall through to the default handling.
            default:
                // Error code: default.
                if (requestType == 8) {
                    if (requestType == 8) {
                        // For purchases, the title changes and activity dialog 6 is shown.
                        // shouldDisplayDlg stays true, so the error dialog appears as well.
                        errorTitle = activity.getString(R.string.dialog_error_title_ticket_purchase_error);
                        activity.showDialog(6);
                    }
                } else if (dataErrorType == 2) {
                    // For other requests, a DataDroid error type of 2 also shows activity dialog 2
                    // alongside the error dialog.
                    activity.showDialog(2);
                }

                break;
            } // switch
        } else if (error >= -1) {
            // Sets the default error title and message.
            errorMessage = getErrorMessageForCode(activity, userPrefs, error);
            // Only reached without resultData. Codes of -1 or more are looked up by
            // getErrorMessageForCode; anything lower leaves both strings empty.
            errorTitle = activity.getString(R.string.dialog_error_title_data_error);
        }

        if (shouldDisplayDlg) {
            // Shows the default error dialog.
            final DialogFragment dialog = ErrorDialogFragment.newInstance(errorTitle, errorMessage, onClickListener, cancelCallback, shouldFinish);
            // Not cancelable, so back presses and outside taps do not close it; only the OK button
            // does.
            dialog.setCancelable(false);
            dialog.show(activity.getSupportFragmentManager(), "errorDialog");
        }
    }

    /**
     * Retrieve error message for particular errors code.
     * 
     * @param activityContext
     *            Activity context to retrieve resources from.
     * @param userPrefs
     *            User preference object.
     * @param error
     *            Error code to retrieve correct error message for.
     * @return Returns the error message.
     */
    private static String getErrorMessageForCode(Context activityContext, UserPreferences userPrefs, int error) {
        // Maps 404 to the HTTP 404 text and -1 to the connection error message. Every other value,
        // such as 0 or 500, gets the default HTTP error message.
        String errorMessage;

        // Picks the message for the error code.
        switch (error) {
        case 404:
            errorMessage = activityContext.getString(R.string.httpstatus_404);
            break;

        case -1:
            errorMessage = activityContext.getString(R.string.dialog_error_connection_error_message);
            break;

        default:
            errorMessage = activityContext.getString(R.string.http_status_default_error_message);
            break;
        }

        return errorMessage;
    }

    /**
     * Replaces quotes with spaces and trims, then compares the result with fixed server strings,
     * ignoring case except for the password-changed check. The first match in the chain decides
     * the result. For example, "\"Existing user\"" becomes "Existing user" and returns the
     * user-exists message. Text that matches nothing returns the unknown string formatted with "".
     */
    private static String translateServerError(final Context context, UserPreferences userPrefs, String serverError) {

        String ESCAPE_STRING = "\"";
        // A null serverError throws in replace and lands in the catch, which returns the unknown
        // string.
        try {
            serverError = serverError.replace(ESCAPE_STRING, " ");
            serverError = serverError.trim();
        } catch (Exception e) {
            return context.getString(R.string.unknown, "");
        }

        String SERVER_ERROR_USER_EXISTS = "Existing user";
        String SERVER_ERROR_COULD_NOT_FIND_USER = "No user found";
        String SERVER_ERROR_PASSWORD_CHANGED = "Authentication failed. No match on user:";
        String SERVER_ERROR_FEE_LIST_PARSE_ERROR = "fee list could not parse json";
        String SERVER_ERROR_TRANSACTION = "Error: Unable to register transaction";
        String SERVER_ERROR_UNABLE_TO_UPDATE_USER = "unable to update user";
        String SERVER_ERROR_SALE_DID_NOT_SUCCEED = "Error: Sale process did not succeed";
        String SERVER_ERROR_NO_PAYTYPE_LEFT = "Payment type not available";
        String SERVER_ERROR_UPDATE_NECESSARY = "update needed";
        String SERVER_ERROR_TICKET_ACTIVATED = "already activated";
        String SERVER_ERROR_INVALID_ACTIVATION = "invalid activation";
        String SERVER_ERROR_UNKNOWN_DEVICE = "unknown device";
        String SERVER_ERROR_WRONG_USERNAME_AND_OR_PASSWORD = "Authentication failed. Not a valid responce.";
        String SERVER_ERROR_DISCOUNT_CODE_FAIL = "no valid special fee found";
        String SERVER_INVALID_ACTIVATION = "invalid activation";

        if (SERVER_INVALID_ACTIVATION.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.server_invalid_activation);
        } else if (SERVER_ERROR_NO_PAYTYPE_LEFT.equalsIgnoreCase(serverError)) {
            // Uses the stored user's card state. canCard 0 with an empty cardNumber asks the user
            // to register a payment method, and canCard 0 with a card number reports the card as
            // locked. Any other canCard value leaves this branch and returns the unknown string at
            // the end.
            if (userPrefs.getUser().canCard == 0 && StringUtils.isEmpty(userPrefs.getUser().cardNumber)) {
                // No payment method and never had a payment method.
                return context.getString(R.string.no_paytype_found_register_new);

            } else if (userPrefs.getUser().canCard == 0 && !StringUtils.isEmpty(userPrefs.getUser().cardNumber)) {
                // No payment method, but had a payment method.
                return context.getString(R.string.MOBILETICKET_CARD_LOCKED);
            }

        } else if (SERVER_ERROR_USER_EXISTS.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.dialog_error_user_exist_error_message);
        } else if (SERVER_ERROR_WRONG_USERNAME_AND_OR_PASSWORD.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.dialog_error_user_wrong_username_and_or_password);
        } else if (SERVER_ERROR_DISCOUNT_CODE_FAIL.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.dialog_error_user_update_discount_code_fail);
        } else if (SERVER_ERROR_COULD_NOT_FIND_USER.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.dialog_error_could_not_find_user);
        } else if (serverError.contains(SERVER_ERROR_PASSWORD_CHANGED)) {
            return context.getString(R.string.dialog_error_wrong_username_password);
        } else if (SERVER_ERROR_FEE_LIST_PARSE_ERROR.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.dialog_error_could_not_get_fees_remove_discount_code);
        } else if (SERVER_ERROR_TRANSACTION.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.dialog_error_with_transaction);
        } else if (SERVER_ERROR_UNABLE_TO_UPDATE_USER.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.unable_to_update_user);
        } else if (SERVER_ERROR_SALE_DID_NOT_SUCCEED.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.error_sale_process_did_not_succeed);
        } else if (SERVER_ERROR_UPDATE_NECESSARY.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.update_is_necessary);
        } else if (SERVER_ERROR_TICKET_ACTIVATED.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.ticket_already_activated);
        } else if (SERVER_ERROR_INVALID_ACTIVATION.equalsIgnoreCase(serverError)) {
            return context.getString(R.string.error_invalid_activation);
        } else if (SERVER_ERROR_UNKNOWN_DEVICE.equalsIgnoreCase(serverError)) {
                return context.getString(R.string.unknown_device);
        }

        // Fallback for unmatched text, including a payment-type message whose user state fits
        // neither branch above.
        return context.getString(R.string.unknown, "");
    } // method
} // class
