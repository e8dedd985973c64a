/*
 * Contract for reading and storing the support entitlement number setting.
 */
package biz.zenlano.jira.lp.storage;

public interface PluginStorage {
    String getSupportEntitlementNumber();
    void setSupportEntitlementNumber(String supportEntitlementNumber);
}
