/*
 * Immutable value holding a service's name, price label and introduction. Two services are equal
 * when all three strings match, and nulls are allowed in each.
 */
package com.obrira.kuke.ui.vip;

/**
 * One VIP service row: name, price label and introduction, all shown as given.
 */
public class VipService {

    private final String serviceName;
    private final String servicePrice;
    private final String serviceIntroduction;

    public VipService(String serviceName, String servicePrice, String serviceIntroduction) {
        this.serviceName = serviceName;
        this.servicePrice = servicePrice;
        this.serviceIntroduction = serviceIntroduction;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public String getServiceIntroduction() {
        return serviceIntroduction;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VipService)) {
            return false;
        }
        VipService other = (VipService) o;
        return same(serviceName, other.serviceName) && same(servicePrice, other.servicePrice)
                && same(serviceIntroduction, other.serviceIntroduction);
    }

    @Override
    public int hashCode() {
        // Hashes the name only. Services that are equal by equals always have equal names and so
        // equal hashes, while services differing only in price or introduction share a hash.
        return serviceName == null ? 0 : serviceName.hashCode();
    }

    private static boolean same(String a, String b) {
        // Two nulls count as the same, and null never matches a non-null string.
        return a == null ? b == null : a.equals(b);
    }
}
