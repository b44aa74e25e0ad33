package com.braderio.base.network;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.annotation.SuppressLint;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

/**
 * @param <T> 泛型
 */
public abstract class NetworkBoundResource<T> {
    private final PublishSubject<T> subject;

    private boolean started;

    @MainThread
    public NetworkBoundResource() {
        subject = PublishSubject.create();
    }

    /**
     * Calls loadFromCache, and possibly createCall, on the first getAsObservable: after the
     * subclass's own fields are initialized, which the overrides read.
     */
    @MainThread
    private void start() {
        Observable<T> cache = loadFromCache();
        if (cache != null) {
            // If the cache call fails, its Throwable handler falls back to the network instead of
            // passing the error on.
            cache.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    data -> {
                        subject.onNext(data);
                        // shouldFetch sees the cached value only after it has already been handed
                        // to subject. The default of true means a cache hit is always followed by
                        // a network call.
                        if (shouldFetch(data)) {
                            fetchFromNetwork();
                        }
                    },
                    throwable -> fetchFromNetwork());
        } else {
            // With no cache, the network is the only source.
            fetchFromNetwork();
        }
    }

    @SuppressLint("CheckResult")
    private void fetchFromNetwork() {
        createCall().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                item -> {
                    // The fetched item reaches subject before saveCallResult runs, so a save that
                    // throws does not hold it back.
                    saveResultAndReInit(item);
                    saveCallResult(item);
                },
                this::onFetchFailed);
    }

    /**
     * Called to save the result of the API response.
     *
     * @param item API/CallResult
     */
    @WorkerThread
    protected void saveCallResult(@NonNull T item) {
        // 默认不做本地缓存动作
    }

    @MainThread
    protected boolean shouldFetch(@Nullable T data) {
        // 当本地数据有缓存、但是在需要数据更新的时候
        // 覆盖这个方法,提供一个严格的标准
        return true;
    }

    /**
     * Returns the observable that emits the resource.
     *
     * @return the observable of the resource.
     */
    public final Observable<T> getAsObservable() {
        if (!started) {
            started = true;
            start();
        }
        return subject;
    }

    /**
     * Fetch the data on the network.
     * <p>
     * The {@link #onFetchFailed(Throwable)} will be called if the call fails.
     *
     * @return the observable of the network call
     */
    @MainThread
    @NonNull
    protected abstract Observable<T> createCall();

    /**
     * @return the observable of the cached data, or {@code null} if there is none
     */
    @MainThread
    protected Observable<T> loadFromCache() {
        // 由子类决定本地是否有缓存可读取
        return null;
    }

    /**
     * Emits the fetched result to the subscribers.
     */
    @MainThread
    private void saveResultAndReInit(@NonNull T item) {
        // 当从后台获取到最新的数据后,将数据重新提交出去,刷新页面.
        subject.onNext(item);
    }

    /**
     * Called when an error occur when fetching a failed call.
     */
    @MainThread
    protected void onFetchFailed(Throwable t) {
        // Subclasses that override this without calling super never pass the error to subject.
        subject.onError(t);
    }
}
