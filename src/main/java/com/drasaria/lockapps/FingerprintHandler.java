/*
 * Runs one fingerprint scan through FingerprintManager and forwards its outcome. startListening
 * stores the callback, creates a fresh CancellationSignal and starts authentication with this
 * object receiving the events. Failed and successful reads are passed on to the listener, while
 * errors and help hints are ignored. stopListening cancels a scan in progress.
 */
package com.drasaria.lockapps;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

// relays fingerprint authentication results to a FingerprintCallback
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback{

    public FingerprintCallback listener;
    private CancellationSignal cancellationSignal;
    private boolean cancelled;

    public FingerprintHandler(Context c) {
    }




    public void startListening(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, FingerprintCallback listener){
        this.listener = listener;
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        // A null handler makes the callbacks arrive on the main looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationFailed() {
        // listener is null until startListening runs, so these callbacks must only come from a
        // scan it started.
        listener.onFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onAuthenticated();
    }

    public void stopListening(){
        if(cancellationSignal!=null){
            cancelled = true;
            cancellationSignal.cancel();
            // Dropping the signal after cancelling makes a second stopListening call do nothing.
            cancellationSignal = null;
        }
    }

    public void reset(){
        cancellationSignal = new CancellationSignal();
        cancelled = false;
    }

    public interface FingerprintCallback{
        void onAuthenticated();
        void onFailed();
    }


}
