/*
 * Schedules main-screen pops. Entries wait in a priority queue; start moves the highest-priority
 * one into the active map and calls its listener, and completed moves it into the completed map.
 * Because start acts only when nothing is active, pops show one at a time. offer refuses any type
 * already pending, active or completed, so each type runs at most once. notifyCompleted broadcasts
 * a completion on the EventBus for a controller to pick up.
 */
package com.telnovel.palmplay.main.utils;

import android.text.TextUtils;

import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.eventbus.EventMainThreadEntity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.PriorityQueue;

public class MainPopUtil {
	private static byte[] lock = new byte[0];
	public static final String ACTION_MAIN_POP_COMPLETED = NetworkActions.ACTION_PREFIX + "action.main.pop.completed";

	public static void notifyCompleted(MainPopType popType) {
		EventMainThreadEntity entity = new EventMainThreadEntity();
		entity.setAction(ACTION_MAIN_POP_COMPLETED);
		entity.isSuccess = true;
		// This key matches the lookup in BaseMainPopController.onEventMainThread.
		entity.put(MainPopType.class.getSimpleName(), popType);
		EventBus.getDefault().post(entity);
	}

	private HashMap<String, MainPopEntity> activeEntities = new HashMap<String, MainPopEntity>();
	private boolean destroyed = false;
	private HashMap<String, MainPopEntity> completedEntities = new HashMap<String, MainPopEntity>();
	/**
	 * Descending comparator: poll returns the entry with the highest typeValue.
	 */
	private PriorityQueue<MainPopEntity> pendingQueue = new PriorityQueue<MainPopEntity>(11, new MainPopComparator(true));

	private PriorityQueue<MainPopEntity> restoreQueue = new PriorityQueue<MainPopEntity>(11, new MainPopComparator(true));

	public synchronized void completed(MainPopType popType) {
		if (popType == null) {
			return;
		}

		synchronized (lock) {
			MainPopEntity entity = activeEntities.get(popType.getTypeName());
			// The type leaves the active map even if no entity was stored for it, which unblocks
			// start.
			if (entity != null && entity.popType != null) {
				completedEntities.put(entity.popType.getTypeName(), entity);
			}
			activeEntities.remove(popType.getTypeName());
		}
	}

	public synchronized void destory() {
		// From here on, offer and offerToRestoreQueue reject every entry.
		destroyed = true;

		while (!pendingQueue.isEmpty()) {
			pendingQueue.poll();
		}
		activeEntities.clear();

		while (!restoreQueue.isEmpty()) {
			restoreQueue.poll();
		}

		completedEntities.clear();
	}

	public MainPopEntity getEntity(MainPopType name) {
		return name == null ? null : activeEntities.get(name.getTypeName());
	}

	public boolean isExists(PriorityQueue<MainPopEntity> queue, MainPopType popType) {
		boolean result = false;

		if (queue != null && popType != null && !TextUtils.isEmpty(popType.getTypeName())) {
			for (MainPopEntity entity : queue) {
				if (entity != null && entity.popType != null && popType.getTypeName().equals(entity.popType.getTypeName())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public synchronized void offer(MainPopEntity entity) {
		synchronized (lock) {
			if (!destroyed && entity != null && entity.popType != null && !TextUtils.isEmpty(entity.popType.getTypeName()) && entity.listener != null) {
				if (!isExists(pendingQueue, entity.popType) && !completedEntities.containsKey(entity.popType.getTypeName()) && !activeEntities.containsKey(entity.popType.getTypeName())) {
					pendingQueue.offer(entity);
				}
			}
		}
	}

	public synchronized void offerToRestoreQueue(MainPopEntity entity) {
		if (!destroyed && entity != null && entity.popType != null && !TextUtils.isEmpty(entity.popType.getTypeName()) && entity.listener != null) {
			if (!isExists(restoreQueue, entity.popType)) {
				restoreQueue.offer(entity);
			}
		}
	}

	public synchronized void start() {
		// Nothing starts while another pop is active: with ForceUpdate active and RecommendInstall
		// pending, start does nothing until completed(ForceUpdate).
		if (!pendingQueue.isEmpty() && activeEntities.size() <= 0) {
			MainPopEntity entity = pendingQueue.poll();
			if (entity != null && entity.popType != null && entity.listener != null) {
				if (completedEntities.containsKey(entity.popType.getTypeName()) || activeEntities.containsKey(entity.popType.getTypeName())) {
					pendingQueue.poll();
					start();
				} else {
					// The entry is registered as active before its listener runs, so a listener
					// that completes synchronously and calls start again moves on to the next
					// entry.
					activeEntities.put(entity.popType.getTypeName(), entity);
					entity.listener.start(entity.popType);
				}
			} else {
				pendingQueue.poll();
				start();
			}
		}
	}
}
