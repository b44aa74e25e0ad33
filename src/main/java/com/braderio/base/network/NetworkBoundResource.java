package com.braderio.base.network;

import a.a.a.b.a_2;
import a.a.ab;
import a.a.f.g;
import a.a.m.b_2;
import a.a.n.e_2;

import android.annotation.SuppressLint;
import android.support.annotation.ac;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.support.annotation.av;

/**
 * @param <T> 泛型
 */
public abstract class NetworkBoundResource<T> {
    private final e_2<T> subject;

    /**
     * Calls loadFromCache, and possibly createCall, from inside the constructor. Subclass
     * overrides therefore run before the subclass's own fields are initialized.
     */
    @ac
    public NetworkBoundResource() {
        subject = e_2.a();
        ab<T> cache = loadFromCache();
        if (cache != null) {
            // If the cache call fails, its Throwable handler falls back to the network instead of
            // passing the error on.
            cache.c(b_2.b()).a(a_2.a()).b(
                    (g<T>) data -> {
                        subject.a(data);
                        // shouldFetch sees the cached value only after it has already been handed
                        // to subject. The default of true means a cache hit is always followed by
                        // a network call.
                        if (shouldFetch(data)) {
                            fetchFromNetwork();
                        }
                    },
                    (g<Throwable>) throwable -> fetchFromNetwork());
        } else {
            // With no cache, the network is the only source.
            fetchFromNetwork();
        }
    }

    @SuppressLint("CheckResult")
    private void fetchFromNetwork() {
        createCall().c(b_2.b()).a(a_2.a()).b(
                (g<T>) apiOne -> {
                    // The fetched item reaches subject before saveCallResult runs, so a save that
                    // throws does not hold it back.
                    saveResultAndReInit(apiOne);
                    saveCallResult(apiOne);
                },
                (g<Throwable>) this::onFetchFailed);
    }

    /**
     * Called to save the result of the API response.
     *
     * @param item API/CallResult
     */
    @av
    protected void saveCallResult(@af T item) {
        // 默认不做本地缓存动作
    }

    @ac
    protected boolean shouldFetch(@ag T data) {
        // 当本地数据有缓存、但是在需要数据更新的时候
        // 覆盖这个方法,提供一个严格的标准
        return true;
    }

    /**
     * Returns the observable that emits the resource.
     *
     * @return the observable of the resource.
     */
    public final ab<T> getAsObservable() {
        return subject;
    }

    /**
     * Fetch the data on the network.
     * <p>
     * The {@link #onFetchFailed(Throwable)} will be called if the call fails.
     *
     * @return the observable of the network call
     */
    @ac
    @af
    protected abstract ab<T> createCall();

    /**
     * @return the observable of the cached data, or {@code null} if there is none
     */
    @ac
    protected ab<T> loadFromCache() {
        // 由子类决定本地是否有缓存可读取
        return null;
    }

    /**
     * Emits the fetched result to the subscribers.
     */
    @ac
    private void saveResultAndReInit(@af T item) {
        // 当从后台获取到最新的数据后,将数据重新提交出去,刷新页面.
        subject.a(item);
    }

    /**
     * Called when an error occur when fetching a failed call.
     */
    @ac
    protected void onFetchFailed(Throwable t) {
        // Subclasses that override this without calling super never pass the error to subject.
        subject.a(t);
    }
}
