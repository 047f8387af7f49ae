/*
 * Dialog callback that, when its action fires, makes the given LoginFragment hide the signing-in
 * status and show the sign-in form again.
 */
package no.dalletro.mobileticket.ui.phone;

import no.dalletro.mobileticket.dialog.Callback;

class LoginCancelCallback implements Callback {

    final LoginFragment loginFragment;
    
    LoginCancelCallback(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onAction() {
        loginFragment.showSigningIn(false);
    }

}
