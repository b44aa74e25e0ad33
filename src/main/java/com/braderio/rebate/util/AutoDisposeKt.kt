/*
 * Helpers that tie RxJava Observables to an Android lifecycle through AutoDispose and subscribe
 * them with default callbacks. Callers first call autoDispose(owner) to wrap a stream in an
 * ObservableSubscribeProxy, then call sub, subscribeObservable or subscribeProxy on it. When
 * onError is left out it defaults to ErrorConsumer, which prints the stack trace instead of
 * letting RxJava's missing-error-handler path take over. The top-level @JvmName functions repeat
 * the extension forms with the receiver as the first argument.
 */
package com.braderio.rebate.util

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Process-wide mutable slot for a Disposable, starting as null.
 */
var dis: Disposable? = null

/** Binds the observable to the owner's lifecycle, disposing it on ON_DESTROY. */
@CheckReturnValue
fun <T> Observable<T>.autoDispose(lifecycleOwner: LifecycleOwner): ObservableSubscribeProxy<T> {
    // The end event is fixed to ON_DESTROY rather than the event opposite the current state, so a
    // subscription made in onResume still lives through onPause and onStop.
    return this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
}


/**
 * Plain subscribe with all four callbacks; by default onSubscribe ignores the Disposable and
 * onComplete does nothing.
 */
@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
fun <T> Observable<T>.sub(
        onNext: Consumer<in T>,
        onError: Consumer<in Throwable> = ErrorConsumer<Throwable>(),
        onComplete: Action = EmptyAction(),
        onSubscribe: Consumer<in Disposable> = EmptyConsumer()
): Disposable {
    return this.subscribe(onNext, onError, onComplete, onSubscribe)
}

/**
 * Same defaults after autoDispose; the returned Disposable still allows disposal before the
 * lifecycle ends.
 */
fun <T> ObservableSubscribeProxy<T>.sub(
        onNext: Consumer<in T>,
        onError: Consumer<in Throwable> = ErrorConsumer<Throwable>(),
        onComplete: Action = EmptyAction(),
        onSubscribe: Consumer<in Disposable> = EmptyConsumer()
): Disposable {
    return this.subscribe(onNext, onError, onComplete, onSubscribe)
}

/** The default onError: logs the failure, so a stream with no error handler does not crash. */
class ErrorConsumer<T : Throwable> : Consumer<T> {
    override fun accept(t: T) {
        // The stream still terminates; only the crash is avoided.
        t.printStackTrace()
    }
}

/** The default onComplete: does nothing. */
class EmptyAction : Action {
    override fun run() {}
}

/**
 * Without this name, Java would see two static autoDispose(Observable, LifecycleOwner) methods in
 * one class, because the extension compiles to the same signature.
 */
@JvmName("autoDisposeOf")
fun <T> autoDispose(observable: Observable<T>, lifecycleOwner: LifecycleOwner): ObservableSubscribeProxy<T> =
        observable.autoDispose(lifecycleOwner)

/**
 * No lifecycle binding here, so the caller must dispose the result.
 */
fun <T> Observable<T>.subscribeObservable(onNext: Consumer<in T>, onError: Consumer<in Throwable> = ErrorConsumer<Throwable>()): Disposable =
        subscribe(onNext, onError)

/** The form with onNext alone, also as a trailing lambda: subscribeObservable { }. */
fun <T> ObservableSubscribeProxy<T>.subscribeObservable(onNext: Consumer<in T>): Disposable =
        subscribeObservable(onNext, ErrorConsumer<Throwable>())

fun <T> ObservableSubscribeProxy<T>.subscribeObservable(onNext: Consumer<in T>, onError: Consumer<in Throwable> = ErrorConsumer<Throwable>()): Disposable =
        subscribe(onNext, onError)

/**
 * Renamed for the same JVM clash as autoDisposeOf, since the extension takes the proxy as its
 * first parameter.
 */
@JvmName("subscribeProxyObservable")
fun <T> subscribeObservable(proxy: ObservableSubscribeProxy<T>, onNext: Consumer<in T>, onError: Consumer<in Throwable> = ErrorConsumer<Throwable>()): Disposable =
        proxy.subscribe(onNext, onError)

@JvmName("subscribeObservableOf")
fun <T> subscribeObservable(observable: Observable<T>, onNext: Consumer<in T>, onError: Consumer<in Throwable> = ErrorConsumer<Throwable>()): Disposable =
        observable.subscribe(onNext, onError)

/**
 * Unlike its neighbours, this form has no default for onError.
 */
@JvmName("subscribeProxyOf")
fun <T> subscribeProxy(observable: Observable<T>, onNext: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        observable.subscribe(onNext, onError)

/**
 * Kotlin lambdas are wrapped in Consumers; onSuccess runs for every item, not once.
 */
fun <T> Observable<T>.subscribeProxy(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
        subscribe({ onSuccess(it) }, { onError(it) })

fun <T> ObservableSubscribeProxy<T>.subscribeProxy(onNext: Consumer<in T>, onError: Consumer<in Throwable> = ErrorConsumer<Throwable>()): Disposable =
        subscribe(onNext, onError)

/** The one-callback form: a trailing lambda is the onNext (errors are logged). */
fun <T> ObservableSubscribeProxy<T>.subscribeObservable(onNext: (T) -> Unit): Disposable =
        subscribe(Consumer { onNext(it) }, ErrorConsumer<Throwable>())
