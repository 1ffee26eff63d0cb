package com.calvero.client.global.inner.gme;

import android.content.Intent;

import com.gme.TMG.ITMGContext;

/**
 * GME事件回调接口，订阅者需实现此接口
 */
public interface GmeEventListener {
    /**
     * 主事件回调
     *
     * @param eventType 事件类型
     * @param data      事件数据对象
     */
    void onMainEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent data);
}
