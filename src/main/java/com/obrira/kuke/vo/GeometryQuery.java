package com.obrira.kuke.vo;

import java.io.Serializable;

/**
 * 地图范围查询: experts or demands within radius metres of (lat, lng). Ids of 0 and a null techId
 * mean "any".
 */
public class GeometryQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private int customerId; // 查询人
    private double lat; // 纬度
    private double lng; // 经度
    private int radius; // 半径（米）
    private int categoryId; // 技术分类，0为不限
    private int serviceId; // 服务类型，0为不限
    private int[] techId; // 技术，null为不限

    /**
     * True once a position is known.
     */
    public boolean isLocation() {
        return lat != 0 || lng != 0;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int[] getTechId() {
        return techId;
    }

    public void setTechId(int[] techId) {
        this.techId = techId;
    }

}
