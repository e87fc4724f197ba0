/*
 * Observable that emits one Retrofit Response per subscription by running a clone of the given
 * Call synchronously on the subscribing thread and then completing. Disposing the subscription
 * cancels that clone and suppresses any further signals. A failure goes to onError unless the
 * stream has already terminated; once terminated, it goes to RxJavaPlugins.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import retrofit2.Call;
import retrofit2.Response;

public final class SingleFromCallable<T> extends Observable<Response<T>> {

	public final Call<T> source;

	public SingleFromCallable(Call<T> callable) {
		this.source = callable;
	}

	@Override
	public final void subscribeActual(Observer<? super Response<T>> observer) {

		// Cloned because a Retrofit Call can be executed only once, so each subscriber needs its
		// own copy.
		final Call<T> call = source.clone();

		CancellableDisposable disposable = new CancellableDisposable(call);
		observer.onSubscribe(disposable);
		// A subscriber that disposes inside onSubscribe causes no request to be made at all.
		if (disposable.disposed) return;

		boolean terminated = false;

		try {
			Response<T> response = call.execute();
			if (!disposable.disposed) {
				observer.onNext(response);
			}
			if (!disposable.disposed) {
				// Set before onComplete, so an exception thrown by onComplete goes to
				// RxJavaPlugins, not to a second terminal onError.
				terminated = true;
				observer.onComplete();
			}
		} catch (Throwable ex) {
			Exceptions.throwIfFatal(ex);
			if (terminated) {
				RxJavaPlugins.onError(ex);
			} else if (!disposable.disposed) {
				try {
					observer.onError(ex);
				} catch (Throwable inner) {
					Exceptions.throwIfFatal(inner);
					// If onError itself throws, both exceptions reach RxJavaPlugins together.
					RxJavaPlugins.onError(new CompositeException(ex, inner));
				}
			}
		}
	}

	public static final class CancellableDisposable implements Disposable {
		public final Call<?> callable;
		/**
		 * volatile so that a dispose from another thread is seen by the thread running execute.
		 */
		public volatile boolean disposed;

		public CancellableDisposable(Call<?> callable) {
			this.callable = callable;
		}

		@Override
		public final void dispose() {
			disposed = true;
			callable.cancel();
		}

		@Override
		public final boolean isDisposed() {
			return disposed;
		}
	}
}
