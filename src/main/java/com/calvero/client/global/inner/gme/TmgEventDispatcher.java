/*
 * Receives engine events as the ITMGDelegate and forwards each one to every registered
 * GmeEventListener, such as the voice managers that subscribe in init. Subscribers live in a
 * HashSet, so delivery order is unspecified and subscribing the same listener twice has no effect.
 */
package com.calvero.client.global.inner.gme;

import android.content.Intent;

import com.gme.TMG.ITMGContext;

import java.util.HashSet;
import java.util.Set;

/**
 * GME事件分发器
 */
public class TmgEventDispatcher extends ITMGContext.ITMGDelegate {

    private Set<GmeEventListener> subscribers;

    private TmgEventDispatcher() {
        subscribers = new HashSet<>();
    }

    /**
     * 单例模式的内部类实现
     */
    private static final class InstanceHolder {
        private static final TmgEventDispatcher instance = new TmgEventDispatcher();
    }

    /**
     * 返回事件分发器实例
     */
    public static TmgEventDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 分发GME事件
     */
    @Override
    public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent data) {
        //遍历订阅者进行通知回调
        if (subscribers == null) {
            return;
        }
        // The set is iterated directly, so a listener that subscribes or unsubscribes inside its
        // callback can cause a ConcurrentModificationException here.
        for (GmeEventListener listener : subscribers) {
            if (null != listener) {
                listener.onMainEvent(eventType, data);
            }
        }
    }

    /**
     * 订阅GME回调
     */
    public void subscribe(GmeEventListener listener) {
        subscribers.add(listener);
    }

    /**
     * 取消订阅GME回调
     */
    public void unsubscribe(GmeEventListener listener) {
        subscribers.remove(listener);
    }
}
