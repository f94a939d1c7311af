/*
 * Delivers Intents to receivers registered inside the process, asynchronously on a Handler's
 * looper thread. registerReceiver indexes each receiver under every action of its IntentFilter.
 * sendBroadcast matches an Intent against the filters for its action, queues the matches as a
 * PendingBroadcast and posts message 1; the Handler then drains the queue and calls onReceive on
 * its own thread. The three collections are shared state guarded only by the receiverFilters
 * monitor. Two static instances can exist, one on TaskScheduler's looper and one on a caller-given
 * looper, each created lazily under its own lock.
 */
package app.qos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

public class BroadcastManager {
    public static BroadcastManager mainInstance;
    public final static Object mainLock = new Object();
    public static BroadcastManager looperInstance;
    public final static Object looperLock = new Object();
    public final Context context;
    public final  Handler handler;

    /**
     * Maps each receiver to every filter it registered, so unregisterReceiver can find all the
     * actions to detach it from.
     */
    public final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters
            = new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();
    /**
     * Maps an action to the entries whose filter names it; a filter that names the same action
     * twice adds its single entry twice.
     */
    public final HashMap<String, ArrayList<BroadcastManager.ReceiverFilter>> actionReceivers
            = new HashMap<String, ArrayList<BroadcastManager.ReceiverFilter>>();
    /**
     * Broadcasts that have matched but are not yet delivered; sendBroadcast fills this list and
     * the Handler empties it in one batch.
     */
    public final ArrayList<BroadcastManager.PendingBroadcast> pendingBroadcasts
            = new ArrayList<BroadcastManager.PendingBroadcast>();

    /**
     * Rebuilds the main instance when there is none or its looper thread has died, calling
     * TaskScheduler.startThread before taking TaskScheduler.getLooper(). On any exception it
     * returns an unstored no-argument instance, so the next call tries again.
     */
    public static BroadcastManager getInstance(Context context) {
        try {
            synchronized (mainLock) {
                if (mainInstance == null || !mainInstance.handler.getLooper().getThread().isAlive()) {
                    TaskScheduler.startThread();
                    mainInstance = new BroadcastManager(context.getApplicationContext(), TaskScheduler.getLooper());
                }

                return mainInstance;
            }
        } catch (Exception e) {
            return new BroadcastManager();
        }

    }

    /**
     * Creates the instance only on the first call; later calls get it back whatever looper they
     * pass, and unlike getInstance it is not rebuilt when that thread ends. Returns null on any
     * exception.
     */
    public static BroadcastManager getInstanceForLooper(Context context, Looper looper) {
        try {
            synchronized (looperLock) {
                if (looperInstance == null) {
                    looperInstance = new BroadcastManager(context.getApplicationContext(), looper);
                }

                return looperInstance;
            }
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Drops the receiver's filter list, then removes every entry for that receiver from each of
     * those actions' lists, and deletes an action once its list is empty. An unknown receiver
     * returns at once; broadcasts already queued still reach it.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if(this.context != null && this.handler != null) {
            synchronized(this.receiverFilters) {
                ArrayList<IntentFilter> filters = this.receiverFilters.remove(receiver);
                if(filters == null) {
                    return;
                } else {
                    for(int i = 0; i < filters.size(); ++i) {
                        IntentFilter filter = filters.get(i);

                        for(int k = 0; k < filter.countActions(); ++k) {
                            String action = filter.getAction(k);
                            ArrayList<BroadcastManager.ReceiverFilter> entries = this.actionReceivers.get(action);
                            if(entries != null) {
                                int j = 0;

                                // After a removal j steps back and N shrinks, so the element that
                                // slid into slot j is checked next; e.g. [A, R, R, B] for receiver
                                // R ends as [A, B].
                                for(int N = entries.size(); j < N; ++j) {
                                    BroadcastManager.ReceiverFilter entry = entries.get(j);
                                    if(entry.receiver == receiver) {
                                        entries.remove(j--);
                                        --N;
                                    }
                                }

                                if(entries.size() <= 0) {
                                    this.actionReceivers.remove(action);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Adds one ReceiverFilter entry, shared by every action the filter names. Registering the same
     * receiver and filter twice makes two entries, so the receiver gets each broadcast twice; a
     * filter with no actions is stored but never matched.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if(this.context != null && this.handler != null) {
            synchronized(this.receiverFilters) {
                BroadcastManager.ReceiverFilter entry = new BroadcastManager.ReceiverFilter(filter, receiver);
                ArrayList<IntentFilter> filters = this.receiverFilters.get(receiver);
                if(filters == null) {
                    filters = new ArrayList<IntentFilter>(1);
                    this.receiverFilters.put(receiver, filters);
                }

                filters.add(filter);

                for(int i = 0; i < filter.countActions(); ++i) {
                    String action = filter.getAction(i);
                    ArrayList<BroadcastManager.ReceiverFilter> entries = this.actionReceivers.get(action);
                    if(entries == null) {
                        entries = new ArrayList<BroadcastManager.ReceiverFilter>(1);
                        this.actionReceivers.put(action, entries);
                    }

                    entries.add(entry);
                }

            }
        }
    }

    /**
     * Returns true only when at least one entry matched and the Intent was queued. Delivery
     * happens later on the Handler thread, so the caller never waits on onReceive.
     */
    public boolean sendBroadcast(Intent intent) {
        if(this.context != null && this.handler != null) {
            synchronized(this.receiverFilters) {
                String action = intent.getAction();
                String type = intent.resolveTypeIfNeeded(this.context.getContentResolver());
                Uri data = intent.getData();
                String scheme = intent.getScheme();
                Set<String> categories = intent.getCategories();
                boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
                if(debug) {
                    intent.toString();
                }

                ArrayList<BroadcastManager.ReceiverFilter> entries = this.actionReceivers.get(intent.getAction());
                if(entries != null) {
                    if(debug) {
                        entries.toString();
                    }

                    ArrayList<BroadcastManager.ReceiverFilter> receivers = null;

                    for(int i = 0; i < entries.size(); ++i) {
                        BroadcastManager.ReceiverFilter entry = entries.get(i);
                        if(debug) {
                            Objects.toString(entry.filter);
                        }

                        // The flag marks an entry already picked in this pass, so an entry listed
                        // twice for the action is queued once; all flags are reset below before
                        // the lock is released.
                        if(!entry.broadcasting) {
                            // IntentFilter.match returns a negative code when the Intent does not
                            // match; the last argument is only a log tag.
                            int match = entry.filter.match(action, type, scheme, data, categories, "TUBroadcastManager");
                            if(match >= 0) {
                                if(debug) {
                                    Integer.toHexString(match);
                                }

                                if(receivers == null) {
                                    receivers = new ArrayList<BroadcastManager.ReceiverFilter>();
                                }

                                receivers.add(entry);
                                entry.broadcasting = true;
                            }
                        }
                    }

                    if(receivers != null) {
                        int i = 0;

                        for(int N = receivers.size(); i < N; ++i) {
                            receivers.get(i).broadcasting = false;
                        }

                        this.pendingBroadcasts.add(new BroadcastManager.PendingBroadcast(intent, receivers));
                        // Posts only if no message is already waiting, because one handler run
                        // drains every queued broadcast, including any added while it runs.
                        if(!this.handler.hasMessages(1)) {
                            this.handler.sendEmptyMessage(1);
                        }

                        return true;
                    }
                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returned by getInstance on failure; with null context and handler, each public method does
     * nothing and sendBroadcast returns false.
     */
    public BroadcastManager() {
        this.handler = null;
        this.context = null;
    }

    public BroadcastManager(Context context, Looper looper) {
        this.context = context;
        // Message 1 repeatedly takes the whole pending list under the lock and calls receivers
        // outside it, so receivers and other threads can register or send meanwhile; broadcasts
        // queued in that time are taken on the next loop pass.
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                BroadcastManager manager = BroadcastManager.this;
                if(msg.what == 1) {
                    while(true) {
                        BroadcastManager.PendingBroadcast[] pendingBroadcasts;
                        synchronized(manager.receiverFilters) {
                            int count = manager.pendingBroadcasts.size();
                            if(count <= 0) {
                                return;
                            }

                            pendingBroadcasts = new BroadcastManager.PendingBroadcast[count];
                            manager.pendingBroadcasts.toArray(pendingBroadcasts);
                            manager.pendingBroadcasts.clear();
                        }

                        for(int i = 0; i < pendingBroadcasts.length; ++i) {
                            BroadcastManager.PendingBroadcast broadcast = pendingBroadcasts[i];

                            // Receivers run in list order and broadcasts in queue order; an
                            // exception from onReceive is not caught here and leaves the rest of
                            // the copied batch undelivered.
                            for(int j = 0; j < broadcast.receivers.size(); ++j) {
                                broadcast.receivers.get(j).receiver.onReceive(manager.context, broadcast.intent);
                            }
                        }
                    }
                } else {
                    super.handleMessage(msg);
                }

            }
        };
    }

    public static class PendingBroadcast {
        public final Intent intent;
        public final ArrayList<BroadcastManager.ReceiverFilter> receivers;

        public PendingBroadcast(Intent intent, ArrayList<BroadcastManager.ReceiverFilter> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    /**
     * One instance per registerReceiver call, shared across the action lists; unregisterReceiver
     * finds it by receiver identity.
     */
    public static class ReceiverFilter {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        public boolean broadcasting;

        public ReceiverFilter(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(this.receiver);
            builder.append(" filter=");
            builder.append(this.filter);
            builder.append("}");
            return builder.toString();
        }
    }
}
