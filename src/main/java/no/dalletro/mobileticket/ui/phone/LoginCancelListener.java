/*
 * Dialog button listener that, on a click of any button, makes the given LoginFragment hide the
 * signing-in status and show the sign-in form again.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnClickListener {

    final LoginFragment loginFragment;
    
    LoginCancelListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        loginFragment.showSigningIn(false);
        
    }

}
