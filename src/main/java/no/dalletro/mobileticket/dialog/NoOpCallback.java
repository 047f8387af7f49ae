package no.dalletro.mobileticket.dialog;

/**
 * Callback that does nothing.
 */
class NoOpCallback implements Callback {
    /**
     * For places that require a Callback but should do nothing.
     */
    @Override
    public void onAction() {
        // Do nothing.
    }
}
