/*
 * Emits whatever the source produced by applying mapper to one fixed value emits, with the mapping
 * done at each subscription. When that source is also a Callable, it is called directly and its
 * single result is delivered without a real subscription. Errors from the mapper or the call reach
 * the observer as onError instead of being thrown.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableScalarXMap.ScalarDisposable;

import java.util.concurrent.Callable;

public final class ScalarMapObservable<T, R> extends Observable<R> {
  public final T value;
  public final Function<? super T, ? extends ObservableSource<? extends R>> mapper;

  public ScalarMapObservable(T value, Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
    this.value = value;
    this.mapper = mapper;
  }

  @Override
  public final void subscribeActual(Observer<? super R> observer) {
    ObservableSource<? extends R> r;
    try {
      // The mapper runs again for each subscription, not once at construction.
      r = mapper.apply(value);
      ObjectHelper.requireNonNull(r, "The mapper returned a null ObservableSource");
    } catch (Throwable e) {
      // EmptyDisposable.error signals onSubscribe then onError, keeping the required order even
      // though nothing was subscribed.
      EmptyDisposable.error(e, observer);
      return;
    }

    // A Callable source is read synchronously without subscribing to it; for example, a Callable
    // yielding 5 makes the observer receive 5 and then onComplete.
    if (r instanceof Callable) {
      @SuppressWarnings("unchecked")
      Callable<R> callable = (Callable<R>)r;
      Object u;

      try {
        u = callable.call();
      } catch (Throwable e) {
        // Fatal errors such as VirtualMachineError are rethrown; all others go to onError.
        Exceptions.throwIfFatal(e);
        EmptyDisposable.error(e, observer);
        return;
      }

      // A null from the Callable counts as an empty source, so the observer sees only completion.
      if (u == null) {
        EmptyDisposable.complete(observer);
        return;
      }

      // onSubscribe comes before run so the observer can dispose before delivery; run emits the
      // value then completes unless disposed.
      ScalarDisposable<R> sd = new ScalarDisposable<>(observer, (R) u);
      observer.onSubscribe(sd);
      sd.run();
    } else {
      // Any other source is subscribed directly with the same observer.
      r.subscribe(observer);
    }
  }
}
