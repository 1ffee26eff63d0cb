/*
 * A mutable bean that pairs the game's goods id with the id and price a sales channel uses for it;
 * every value is a string that stays null until its setter is called.
 */
package com.calvero.client.iap;

/**
 * A game product as the channel sells it: the channel's product id and its price.
 */
public class ChannelGoodsInfo {
    private String channelGoodsId;
    private String goodsId;
    /**
     * Kept as text, so nothing here parses or rounds the price.
     */
    private String currencyPrice;

    public String getChannelGoodsId() { return channelGoodsId; }
    public void setChannelGoodsId(String channelGoodsId) { this.channelGoodsId = channelGoodsId; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getCurrencyPrice() { return currencyPrice; }
    public void setCurrencyPrice(String currencyPrice) { this.currencyPrice = currencyPrice; }
}
