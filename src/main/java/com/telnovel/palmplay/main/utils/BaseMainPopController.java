/*
 * Base for a controller that shows the main screen's pops one at a time through a MainPopUtil
 * queue, and moves on only while state is STATE_ONRESUME. Network results and pop-completion
 * events arrive in onEventMainThread, which re-runs the active pop's listener or marks it done and
 * starts the next one; subclasses supply the listener.
 */
package com.telnovel.palmplay.main.utils;

import android.app.Activity;

import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;

public abstract class BaseMainPopController {
	/**
	 * Static, so event handling is serialised across all controller instances.
	 */
	protected static final byte[] lock = new byte[0];
	public static final int STATE_ONPAUSE = 3;
	public static final int STATE_ONRESUME = 2;
	public static final int STATE_ONSTOP = 4;
	protected Activity activity;
	protected boolean needCheckVersion;
	protected MainPopUtil popUtil;
	protected int state;

	public void add(MainPopEntity entity) {
		popUtil.offer(entity);
	}

	public abstract MainPopListener getDefListener();

	public void onEventMainThread(EventMainThreadEntity entity) {
		// A recommend-install or installed-package-list result re-runs RecommendInstall if it is
		// the active pop; otherwise completing it removes nothing and start simply tries the
		// queue.
		if (entity.getAction().equals(NetworkActions.ACTION_RECOMMEND_INSTALL) || entity.getAction().equals(IAction.Action_GetInstalledPackageList_task)) {
			synchronized (lock) {
				if (state == STATE_ONRESUME && popUtil != null) {
					MainPopEntity entity1 = popUtil.getEntity(MainPopType.RecommendInstall);
					if (entity1 == null || entity1.popType == null || entity1.listener == null) {
						popUtil.completed(MainPopType.RecommendInstall);
						popUtil.start();
					} else {
						entity1.listener.start(entity1.popType);
					}
				}
			}
		} else if (entity.getAction().equals(NetworkActions.ACTION_STARTUP) || entity.getAction().equals(NetworkActions.ACTION_ONLINE_CHECK_VERSION)) {
			synchronized (lock) {
				boolean isStartup = true;

				if (entity.getAction().equals(NetworkActions.ACTION_STARTUP)) {
					// A failed startup result is ignored; the listener then falls back to a
					// separate check-version request, whose result arrives as
					// ACTION_ONLINE_CHECK_VERSION.
					isStartup = entity.isSuccess;
				}

				if (isStartup && state == STATE_ONRESUME && popUtil != null) {
					MainPopType popType = MainPopType.ForceUpdate;
					MainPopEntity entity1 = popUtil.getEntity(popType);
					// When ForceUpdate is not the active pop, NotForceUpdate is tried instead.
					if (entity1 == null) {
						popUtil.completed(popType);
						popType = MainPopType.NotForceUpdate;
						entity1 = popUtil.getEntity(popType);
					}
					if (entity1 == null || entity1.popType == null || entity1.listener == null) {
						popUtil.completed(popType);
						popUtil.start();
					} else {
						entity1.listener.start(entity1.popType);
					}
				}
			}
		} else if (entity.getAction().equals(MainPopUtil.ACTION_MAIN_POP_COMPLETED)) {
			synchronized (lock) {
				if (popUtil != null) {
					MainPopType popType = null;
					Object obj = entity.get(MainPopType.class.getSimpleName());

					if (obj != null && obj instanceof MainPopType) {
						popType = (MainPopType) obj;
					}

					if (popType != null) {
						popUtil.completed(popType);
					}

					if (state == STATE_ONRESUME) {
						popUtil.start();
					}
				}
			}
		}
	}

	public void onResume() {
		// State is set before start so that listeners checking STATE_ONRESUME go ahead.
		setState(STATE_ONRESUME);

		if (popUtil != null) {
			popUtil.start();
		}
	}

	public void setState(int state) {
		this.state = state;
	}
}
