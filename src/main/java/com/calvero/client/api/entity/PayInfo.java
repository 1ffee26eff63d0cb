/*
 * A mutable bean for one purchase. The game fills it in and passes it to OrderService.createOrder,
 * which sends every field except productDesc, customInfo and platTradeNo.
 */
package com.calvero.client.api.entity;

/**
 * One purchase as the game asks for it; platTradeNo is the platform order made for it.
 */
public class PayInfo {
    /**
     * PayResult also carries a gameTradeNo, which is the key for pairing a result with this
     * request.
     */
    private String gameTradeNo;
    private String productId;
    private String productDesc;
    private double payAmount;
    private String currencyName;
    private String serverId;
    private String roleId;
    private String customInfo;
    /**
     * createOrder does not set this; the caller must copy in the platTradeNo that comes back in
     * CreateOrderResult.
     */
    private String platTradeNo;

    public String getGameTradeNo() { return gameTradeNo; }
    public void setGameTradeNo(String gameTradeNo) { this.gameTradeNo = gameTradeNo; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public double getPayAmount() { return payAmount; }
    public void setPayAmount(double payAmount) { this.payAmount = payAmount; }
    public String getCurrencyName() { return currencyName; }
    public void setCurrencyName(String currencyName) { this.currencyName = currencyName; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getCustomInfo() { return customInfo; }
    public void setCustomInfo(String customInfo) { this.customInfo = customInfo; }
    public String getPlatTradeNo() { return platTradeNo; }
    public void setPlatTradeNo(String platTradeNo) { this.platTradeNo = platTradeNo; }
}
