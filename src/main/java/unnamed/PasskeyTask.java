/*
 * Runs one passkey request against the credential manager and answers asynchronously. run turns
 * the message's "request" object into JSON text and starts either a get (mode 0) or a create (any
 * other mode). The result arrives in the callback on the activity's main executor. Every outcome
 * ends in exactly one reply: a missing request, an unexpected credential type, a manager error or
 * a thrown exception. reply builds the client message and posts it on the event bus.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * ui:passkey:authenticate (mode 0) and ui:passkey:register (mode 1): asks the credential manager
 * with the message's WebAuthn "request" options and answers the client under the same name with
 * "response" (the credential's JSON), or with "failure" (the error) when there is none.
 */
public final class PasskeyTask implements Runnable {
    public final JSONObject json;
    public final CredentialManager helper;
    public final Activity_Main activity;
    public final int mode;

    public PasskeyTask(JSONObject json, CredentialManager helper, Activity_Main activity, int mode) {
        this.json = json;
        this.helper = helper;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // opt returns null when the key is absent; that case is answered at once without
            // calling the manager.
            Object options = this.json.opt("request");
            if (options == null) {
                reply(null, "missing request");
                return;
            }
            // A JSONObject's toString gives the compact JSON text that the credential request
            // constructors take.
            String requestJson = options.toString();
            if (this.mode == 0) {
                GetCredentialRequest request = new GetCredentialRequest.Builder()
                        .addCredentialOption(new GetPublicKeyCredentialOption(requestJson))
                        .build();
                // The null argument is the cancellation signal, so the request cannot be cancelled
                // from here. The main executor delivers the callbacks on the UI thread.
                this.helper.getCredentialAsync(this.activity, request, null, ContextCompat.getMainExecutor(this.activity),
                        new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                            @Override
                            public void onResult(GetCredentialResponse result) {
                                Credential credential = result.getCredential();
                                if (credential instanceof PublicKeyCredential) {
                                    // The authentication response is JSON text; reply parses it
                                    // back into an object so the client receives nested JSON, not
                                    // a quoted string.
                                    reply(((PublicKeyCredential) credential).getAuthenticationResponseJson(), null);
                                } else {
                                    reply(null, "unexpected credential type " + credential.getType());
                                }
                            }

                            @Override
                            public void onError(GetCredentialException e) {
                                // The failure text joins the exception's type string and message,
                                // for example "<type>: <message>".
                                reply(null, e.getType() + ": " + e.getMessage());
                            }
                        });
            } else {
                // Any mode other than 0 takes the registration path.
                CreatePublicKeyCredentialRequest request = new CreatePublicKeyCredentialRequest(requestJson);
                this.helper.createCredentialAsync(this.activity, request, null, ContextCompat.getMainExecutor(this.activity),
                        new CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>() {
                            @Override
                            public void onResult(CreateCredentialResponse result) {
                                if (result instanceof CreatePublicKeyCredentialResponse) {
                                    reply(((CreatePublicKeyCredentialResponse) result).getRegistrationResponseJson(), null);
                                } else {
                                    reply(null, "unexpected response type " + result.getType());
                                }
                            }

                            @Override
                            public void onError(CreateCredentialException e) {
                                reply(null, e.getType() + ": " + e.getMessage());
                            }
                        });
            }
        } catch (Throwable e) {
            Logger.error(5019, e);
            reply(null, String.valueOf(e));
        }
    }

    /** Sends the answer to the client: the response JSON, or the failure text. */
    public final void reply(String responseJson, String failure) {
        try {
            JSONObject message = new JSONObject();
            // The reply carries the request's name so the client can match it; optString gives an
            // empty string when the name is missing.
            message.put("name", this.json.optString("name"));
            message.put("dest", "client");
            if (responseJson != null) {
                // If the response text is not a JSON object, parsing throws, the error is logged
                // and no message reaches the client.
                message.put("response", new JSONObject(responseJson));
            } else {
                message.put("failure", failure);
            }
            EventBus.getDefault().post(new ClientEvent(message));
        } catch (Throwable e) {
            Logger.error(5019, e);
        }
    }
}
