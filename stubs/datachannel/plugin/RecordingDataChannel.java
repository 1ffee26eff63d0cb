/*
 * Stand-in for the outside data-channel plug-ins (reporting SDKs) that the platform config names
 * under DataChannels ("talkingdata", "bdc"): it records each call it receives.
 */
package datachannel.plugin;

import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.inner.DataMonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordingDataChannel implements DataMonitor {
    /** Each call as "method arg arg ...". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private void record(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(line.length() == 0 ? "" : " ").append(part);
        }
        received.add(line.toString());
    }

    @Override
    public void onChargeRequest(PayInfo payInfo) {
        record("onChargeRequest", payInfo.getGameTradeNo(), payInfo.getProductId(), payInfo.getPayAmount());
    }

    @Override
    public void onPayFinish(PayInfo payInfo) {
        record("onPayFinish", payInfo.getGameTradeNo(), payInfo.getPlatTradeNo());
    }

    @Override
    public void onPayFinish(String orderId) {
        record("onPayFinish", orderId);
    }

    @Override
    public void onEvent(String wheelData, String eventId) {
        record("onEvent", wheelData, eventId);
    }

    @Override
    public void onNewUserMission(String wheelData, String awardInfo) {
        record("onNewUserMission", wheelData, awardInfo);
    }

    @Override
    public void onCreateRole(String wheelData, String awardInfo) {
        record("onCreateRole", wheelData, awardInfo);
    }

    @Override
    public void onRoleLevelUp(String wheelData, String awardInfo) {
        record("onRoleLevelUp", wheelData, awardInfo);
    }

    @Override
    public void onVirtualCurrencyConsume(String wheelData, String currencyType, int currencyTotal, String itemName, String itemType) {
        record("onVirtualCurrencyConsume", wheelData, currencyType, currencyTotal, itemName, itemType);
    }

    @Override
    public void onEnterGame(String wheelData, String extInfo) {
        record("onEnterGame", wheelData, extInfo);
    }

    @Override
    public void onEventByNeedChannel(List<String> codes, String wheelData, String extInfo) {
        record("onEventByNeedChannel", codes, wheelData, extInfo);
    }
}
