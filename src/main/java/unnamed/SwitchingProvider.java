/*
 * Defers one of two lookups until get is called. Kind 0 passes mArg as a String to
 * ComponentDiscovery.a, and every other kind passes it as a FirebaseApp to
 * FirebaseInstallations.e. A wrong argument type fails only inside get.
 */
package unnamed;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentDiscovery;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallations;

public final class SwitchingProvider implements Provider {

  public final Object mArg;

  public final int mKind;

  public SwitchingProvider(Object arg, int id) {
    mKind = id;
    mArg = arg;
  }

  @Override
  public final Object get() {
    switch (mKind) {
      case 0:
        return ComponentDiscovery.a((String) mArg);
      default:
        return FirebaseInstallations.e((FirebaseApp) mArg);
    }
  }
}
