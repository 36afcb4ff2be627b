package com.google.android.plus1;

import android.net.Uri;
import android.util.Log;

import com.google.android.plus1.PlusOneReader.PlusOneException;
import com.google.android.plus1.PlusOneStore.PlusOneOperation;
import com.google.android.plus1.PlusOneStore.UpdatePlusOne;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * This class orchestrates the caching and updating of {@link PlusOne} values.
 * 
 *
 */
public class PlusOneController {
    /**
     * The listener collections and the memory cache are used from the UI thread. Worker runs on
     * mBackgroundExecutor and posts results back through the UI executor.
     */
    private static final String TAG = "PlusOneController";

    /**
     * A SyncCompletionCallback, called when a sync operation finishes.
     */
    public static interface SyncCompletionCallback {
        /**
         * Called when a sync completes. Always called on the UI thread.
         *
         * @param e an exception that occurred, if any. This will be null for successfully
         *      completed syncs.
         */
        void onSyncFinished(Exception e);
    }

    /**
     * Callback when PlusOne data is updated or fails to be updated.
     * 
     * @param <T> the +1 type.
     */
    public static interface ValueListener<T> {
        /**
         * Called when a new PlusOne value is available. Always called on the UI thread.
         * 
         * @param value the PlusOne value.
         */
        void onNewValue(T value);
        
        /**
         * Called when there's an error when attempting to load the PlusOne value. Always
         * called on the UI thread.
         * 
         * @param e an exception.
         */
        void onError(Exception e);
    }
    
    /* Memory cache; tracks uncommitted operations and receives committed values from the store */ 
    private final PlusOneStore mMemoryCache;
    /* Memory cache with uncommitted operations applied */
    private final PlusOneStore mMemoryCacheWrapper;
    private final Worker mWorker;
    private final Executor mBackgroundExecutor;

    private final Editor mEditor = new Editor();
    /**
     * Listeners are held weakly, so a listener the caller drops simply stops receiving callbacks.
     * Dead references are pruned lazily when values are published or listeners removed.
     */
    private final Multimap<Uri, Reference<ValueListener<PlusOne>>> mPlusOneListeners =
            HashMultimap.create();
    private final Set<Reference<ValueListener<PlusOneStatus>>> mAccountStatusListeners =
            Sets.newHashSet();
    
    /**
     * Creates a new PlusOneController.
     * 
     * @param store the local disk cache.
     * @param api a PlusOneModel instance; must only be used on the worker thread.
     * @param uiThreadExecutor an Executor that executes Runnables on the UI thread.
     * @param backgroundExecutor an Executor that executes Runnables in the background and
     *          returns results using the uiThreadExecutor.
     */
    public PlusOneController(PlusOneModel api, PlusOneStore store,
            Executor uiThreadExecutor, Executor backgroundExecutor) {
        mBackgroundExecutor = backgroundExecutor;
        mMemoryCache = new PlusOneMemoryStore();
        // Both arguments are the same memory store, so reads see committed values with that
        // store's pending operations applied.
        mMemoryCacheWrapper = new PlusOneStoreWrapper(mMemoryCache, mMemoryCache);
        mWorker = new Worker(api, store, uiThreadExecutor);
    }
    
    /**
     * Returns an editor for this controller.
     * 
     * @return the editor.
     */
    public PlusOneEditor edit() {
        return mEditor;
    }

    /**
     * A ValueListener that listens for +1 changes for a particular parent.
     * The listener will be notified as soon as a new value is available, 
     * and will continue to be notified of updates to the +1. To ensure that the listener
     * will not be garbage collected, you must keep a reference to it. The
     * PlusOneController keeps a WeakReference to the listener.
     * 
     * @param urls the URL of the resources to get +1's for.
     * @param listener the listener to notify.
     */
    public void addPlusOneListener(Set<Uri> urls, ValueListener<PlusOne> listener) {
        for (Uri uri : urls) {
            mPlusOneListeners.put(uri, new WeakReference<ValueListener<PlusOne>>(listener));
        }

        // Attempt to load from the memory cache synchronously
        try {
            // Cached values are delivered synchronously before the background refresh, so a
            // listener may receive the same value twice.
            Map<Uri, PlusOne> map = mMemoryCacheWrapper.getPlusOnes(urls);

            for (Entry<Uri, PlusOne> entry : map.entrySet()) {
                listener.onNewValue(entry.getValue());
            }
        } catch (PlusOneException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Error loading cached +1's: " + e.getMessage());
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Error loading cached +1's: " + e.getMessage());
            }
        }

        // Simultaneously ask the worker to do the load and notify of new values when done
        mBackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This is passed as false, so the network is hit only when the disk store misses
                // some URLs or fails.
                mWorker.refreshPlusOnes(urls, false);
            }
        });
    }
    
    /**
     * Stops listening to changes for the given ValueListener.
     * 
     * @param listener the listener to deregister.
     */
    public void removePlusOneListener(ValueListener<PlusOne> listener) {
        // Remove the listener for all URLs
        Iterator<Entry<Uri, Reference<ValueListener<PlusOne>>>> iter = mPlusOneListeners.entries().
                iterator();
        while (iter.hasNext()) {
            Entry<Uri, Reference<ValueListener<PlusOne>>> entry = iter.next();
            ValueListener<PlusOne> entryListener = entry.getValue().get();
            // A null referent means the listener was garbage collected, so its entry is removed
            // during the same pass.
            if (entryListener == listener || entryListener == null) {
                iter.remove();
            }
        }
    }
    
    /**
     * Listens for account status changes.
     * 
     * @param listener the listener to signal when the status refreshes
     */
    public void addAccountStatusListener(ValueListener<PlusOneStatus> listener) {
        mAccountStatusListeners.add(
                new WeakReference<ValueListener<PlusOneStatus>>(listener));

        // Attempt to load from the memory cache synchronously
        try {
            PlusOneStatus status = mMemoryCacheWrapper.getAccountStatus();
            if (status != null) {
                listener.onNewValue(status);
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, e.getMessage());
            }
            // Unlike addPlusOneListener, a cache read failure here is rethrown unchecked after the
            // listener has already been registered.
            throw new RuntimeException(e);
        } catch (PlusOneException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, e.getMessage());
            }
            throw new RuntimeException(e);
        }

        // Simultaneously ask the worker to do the load and notify of new values when done
        mBackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mWorker.refreshOptedIn();
            }
        });
    }

    /**
     * Stops listening to changes to a status.
     * 
     * @param listener the listener to deregister.
     */
    public void removeAccountStatusListener(ValueListener<PlusOneStatus> listener) {
        Iterator<Reference<ValueListener<PlusOneStatus>>> iter =
                mAccountStatusListeners.iterator();
        while (iter.hasNext()) {
            Reference<ValueListener<PlusOneStatus>> weakListener = iter.next();
            ValueListener<PlusOneStatus> entryListener = weakListener.get();
            if (entryListener == listener || entryListener == null) {
                iter.remove();
            }
        }
    }
    
    /**
     * Refreshes the account status.
     */
    public void refreshAccountStatus() {
        mBackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mWorker.refreshOptedIn();
            }
        });
    }

    private void publishPlusOne(PlusOne value) {
        publishPlusOneOrError(value.uri, value, null);
    }
    
    private void publishError(Uri uri, Exception e) {
        publishPlusOneOrError(uri, null, e);
    }
    
    private void publishPlusOneOrError(Uri uri, PlusOne value, Exception e) {
        Collection<Reference<ValueListener<PlusOne>>> refToListener =
                mPlusOneListeners.get(uri);
        
        for (Reference<ValueListener<PlusOne>> listenerRef :
                Lists.newArrayList(refToListener)) {
            ValueListener<PlusOne> listener = listenerRef.get();

            if (listener == null) {
                // Remove garbage collected listeners from the set
                refToListener.remove(listenerRef);
                continue;
            }
            
            if (!refToListener.contains(listenerRef)) {
                continue;
            }

            if (value != null) {
                listener.onNewValue(value);
            } else {
                listener.onError(e);
            }
        }
    }
    
    private void onLoadedValues(Map<Uri, PlusOne> values) {
        for (Entry<Uri, PlusOne> entry : values.entrySet()) {
            Uri uri = entry.getKey();
            PlusOne value = entry.getValue();

            try {
                // Committed values go into the base cache first. The wrapper read then layers
                // pending edits on top, so a stale server value cannot hide an unsynced edit.
                mMemoryCache.setPlusOne(uri, value);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (PlusOneException e) {
                Log.e(TAG, e.getMessage());
            }

            PlusOne modifiedValue;
            try {
                // Ask the wrapper for the value to account for any uncommitted +1s
                modifiedValue = mMemoryCacheWrapper.getPlusOne(uri);
                publishPlusOne(modifiedValue);
            } catch (PlusOneException e) {
                Log.e(TAG, e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
    
    private void onLoadedOperations(List<PlusOneOperation> operations) {
        // Add all cached operations to the memory cache
        List<PlusOneOperation> newOperationList = Lists.newArrayList(operations);
        newOperationList.addAll(mMemoryCache.getOperations());
        mMemoryCache.setOperations(newOperationList);
        
        // Alert listeners that we loaded the operations, because some may have
        // changed due to the pending operations
        Map<Uri, PlusOne> valuesWithOps = mMemoryCacheWrapper.getPlusOnes();
        for (Entry<Uri, PlusOne> entry : valuesWithOps.entrySet()) {
            publishPlusOne(entry.getValue());
        }
    }
    
    private void onRemovedOperation(PlusOneOperation op) {
        try {
            // The operation is applied to the base cache before it is removed, so wrapper reads
            // never lose the change between the two steps.
            op.apply(mMemoryCache);
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Error loading +1: " + e.getMessage());
            }
        } catch (PlusOneException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Error loading +1: " + e.getMessage());
            }
        }

        mMemoryCache.removeOperation(op);
    }

    private void dispatchException(Exception e, Set<Uri> failedUris) {
        for (Uri uri : failedUris) {
            publishError(uri, e);
        }
    }

    private void onLoadedOptedIn(PlusOneStatus status) {
        mMemoryCache.setAccountStatus(status);

        Iterator<Reference<ValueListener<PlusOneStatus>>> iter =
                mAccountStatusListeners.iterator();
        while (iter.hasNext()) {
            ValueListener<PlusOneStatus> listener = iter.next().get();
            if (listener == null) {
                iter.remove();
                continue;
            }
            listener.onNewValue(status);
        }
    }

    private void dispatchOptedInException(Exception e) {
        Iterator<Reference<ValueListener<PlusOneStatus>>> iter =
            mAccountStatusListeners.iterator();
        while (iter.hasNext()) {
            ValueListener<PlusOneStatus> listener = iter.next().get();
            if (listener == null) {
                iter.remove();
                continue;
            }
            listener.onError(e);
        }
    }

    private class Worker {
        private boolean mInitialized;
        private final PlusOneModel mApi;
        private final PlusOneStore mStore;
        private final Executor mUiThreadExecutor;

        Worker(PlusOneModel api, PlusOneStore store, Executor uiThreadExecutor) {
            mApi = api;
            mStore = store;
            mUiThreadExecutor = uiThreadExecutor;
        }
        
        /**
         * This runs at most once per controller, on the first Worker call, and replays persisted
         * operations into memory only when there are some.
         */
        private void initialize() {
            if (!mInitialized) {
                mInitialized = true;
                final List<PlusOneOperation> operations = mStore.getOperations();
                if (!operations.isEmpty()) {
                    mUiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onLoadedOperations(operations);
                        }
                    });
                }
            }
        }
        
        private void addOperation(PlusOneOperation op) {
            initialize();
            mStore.addOperation(op);
            sync(null);
        }
        
        private Set<Uri> refreshPlusOnesFromSource(final PlusOneReader reader,
                final Set<Uri> uris, PlusOneStore cache) {
            // Here the exception stays unassigned on success because that path returns early,
            // which is why the later null check is reached only after a catch.
            final Exception exception;
            try {
                final Map<Uri, PlusOne> storeValues = reader.getPlusOnes(uris);
                mUiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Callback with any values loaded from the source
                        onLoadedValues(storeValues);
                    }
                });
                
                // Update local disk cache
                if (cache != null) {
                    for (Entry<Uri, PlusOne> entry : storeValues.entrySet()) {
                        cache.setPlusOne(entry.getKey(), entry.getValue());
                    }
                }
                
                // The set holds the URLs actually returned. A null return signals a failure that
                // has already been reported to listeners.
                return Sets.newHashSet(storeValues.keySet());
            } catch (PlusOneException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading +1's: " + e.getMessage());
                }
            } catch (IOException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading +1's: " + e.getMessage());
                }
            }
            
            if (exception != null) {
                mUiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        dispatchException(exception, uris);
                    }
                });
            }
            
            return null;
        }
        
        private void refreshPlusOnes(final Set<Uri> uris, boolean alwaysRefreshOnline) {
            initialize();

            // Attempt to read from the store
            Set<Uri> successfullyLoadedUris = refreshPlusOnesFromSource(mStore, uris, null);

            // If any of the URLs weren't found in the store, try reading from the source
            final boolean someUrlsWereNotFound = successfullyLoadedUris == null ||
                    successfullyLoadedUris.size() < uris.size();
            if (alwaysRefreshOnline || someUrlsWereNotFound) {
                refreshPlusOnesFromSource(mApi, uris, mStore);
            }
        }
        
        private void sync(SyncCompletionCallback completionCallback) {
            initialize();
            Exception exception = null;

            // We implement a dumb queue that processes the top item and dequeues onSuccess
            try {
                // Each operation is sent to the API before the local store. The first failure
                // stops the loop, so the failed operation and all later ones stay queued for the
                // next sync.
                for (final PlusOneOperation op : mStore.getOperations()) {
                    op.apply(mApi);
                    op.apply(mStore);
                    mStore.removeOperation(op);
                    mUiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onRemovedOperation(op);
                        }
                    });
                }
            } catch (IOException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error performing operation: " + e.getMessage());
                }
            } catch (PlusOneException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error performing operation: " + e.getMessage());
                }
            }

            if (completionCallback != null) {
                final Exception finalException = exception;
                mUiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        completionCallback.onSyncFinished(finalException);
                    }
                });
            }
        }

        private PlusOneStatus refreshOptedInFromSource(final PlusOneReader reader,
                PlusOneStore cache) {
            PlusOneStatus result = null;
            Exception exception = null;
            try {
                result = reader.getAccountStatus();

                if (result != null) {
                    final PlusOneStatus finalResult = result;
                    mUiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onLoadedOptedIn(finalResult);
                        }
                    });
                }

                // Update local disk cache
                if (cache != null) {
                    cache.setAccountStatus(result);
                }
            } catch (PlusOneException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading opted-in: " + e.getMessage());
                }
            } catch (IOException e) {
                exception = e;
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading opted-in: " + e.getMessage());
                }
            }

            if (exception != null) {
                final Exception finalException = exception;
                mUiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        dispatchOptedInException(finalException);
                    }
                });
            }

            return result;
        }

        private void refreshOptedIn() {
            initialize();

            // Attempt to read from the store
            PlusOneStatus status = refreshOptedInFromSource(mStore, null);

            // If the status wasn't read from the cache, try reading from the source
            if (status == null || !status.optedIntoPlusOne) {
                // The source retrieves the status and updates the cache
                // TODO: if an IOException is thrown here and there's no
                //  pending data to commit, do we want to flush the cache with this null response?
                refreshOptedInFromSource(mApi, mStore);
            }
        }
    }

    private class Editor implements PlusOneEditor {
        private void addOperation(final PlusOneOperation op) {
            // Executes on the calling thread (usually the UI thread)
            mMemoryCache.addOperation(op);
            
            // Stick this at the end of the queue
            mBackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Persisting the operation triggers a full sync of the queue with no
                    // completion callback.
                    mWorker.addOperation(op);
                }
            });
        }
        
        @Override
        public void setPlusOne(final Uri uri, final boolean value) {
            // Executes on the calling thread (usually the UI thread)
            UpdatePlusOne op = new UpdatePlusOne(uri, value);
            addOperation(op);

            try {
                // Ask the wrapper for the value
                final PlusOne valueWithOps =  mMemoryCacheWrapper.getPlusOne(uri);
                publishPlusOne(valueWithOps);
            } catch (PlusOneException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading +1: " + e.getMessage());
                }
            } catch (IOException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error loading +1: " + e.getMessage());
                }
            }
        }
    }
}
