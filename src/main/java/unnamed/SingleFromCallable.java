package unnamed;

import io.reactivex.exceptions.CompositeException;

public final class SingleFromCallable<T> extends ObservableBase<Response2<T>> {

	public final ApiCall<T> source;

	public SingleFromCallable(ApiCallImpl callable) {
		this.source = callable;
	}

	@Override
	public final void subscribeActual(ResultObserver<? super Response2<T>> observer) {

		// Each subscription works on its own copy of the call.
		final ApiCall<T> call = source.cloneCall();

		CancellableDisposable disposable = new CancellableDisposable(call);
		observer.onSubscribe(disposable);
		// Disposed during onSubscribe: the call never executes.
		if (disposable.disposed) return;

		boolean terminated = false;

		try {
			Response2<T> response = call.execute();
			if (!disposable.disposed) {
				observer.onNext(response);
			}
			if (!disposable.disposed) {
				// Set before onComplete, so an exception thrown by onComplete goes to
				// RxErrorPlugins, not to a second terminal onError.
				terminated = true;
				observer.onComplete();
			}
		} catch (Throwable ex) {
			ThrowableChecks.throwIfFatal(ex);
			if (terminated) {
				RxErrorPlugins.onError(ex);
			} else if (!disposable.disposed) {
				try {
					observer.onError(ex);
				} catch (Throwable inner) {
					ThrowableChecks.throwIfFatal(inner);
					// If onError itself throws, both errors are reported together.
					RxErrorPlugins.onError(new CompositeException(ex, inner));
				}
			}
		}
	}

	public static final class CancellableDisposable implements DisposableHandle {
		public final ApiCall<?> callable;
		public volatile boolean disposed;

		public CancellableDisposable(ApiCall<?> callable) {
			this.callable = callable;
		}

		@Override
		public final void dispose() {
			disposed = true;
			callable.cancel();
		}
	}
}
