/*
 * Disposable queue that can also answer a fusion request given as flags.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.fuseable.SimpleQueue;

public interface FusionAware<T> extends Disposable, SimpleQueue<T> {
    public int requestFusion(int flags);
}
