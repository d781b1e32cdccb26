/*
 * Holds a credential bundle, a candidate bundle and a set of supported types, and marks both
 * bundles when it is built.
 */
package unnamed;

import android.os.Bundle;

import java.util.Set;

public abstract class CredentialRequestBase {
   public final Bundle candidateBundle;
   public final Bundle credentialBundle;
   public final Set supportedTypes;

   public CredentialRequestBase(Bundle credentialBundle, Bundle candidateBundle, Set supportedTypes) {
      this.credentialBundle = credentialBundle;
      this.candidateBundle = candidateBundle;
      this.supportedTypes = supportedTypes;
      // The bundles are stored and written without copying, so the caller's own objects gain an
      // auto-select flag of true and a type priority of 100.
      this.credentialBundle.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", true);
      this.candidateBundle.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", true);
      this.credentialBundle.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", 100);
      this.candidateBundle.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", 100);
   }
}
