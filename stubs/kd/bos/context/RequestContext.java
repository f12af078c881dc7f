// Stands in for the host platform: the signed-in user, org and locale of the run.
package kd.bos.context;

import java.util.Locale;

import kd.bos.lang.Lang;

public class RequestContext {
    private static RequestContext current = new RequestContext();
    private long userId = 1L;
    private String userName = "";
    private long orgId = 1L;
    private String tenantId = "tenant";
    private String accountId = "account";
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    /** The launcher's "user" command: who is signed in from now on. */
    public static void signIn(long userId, String userName, long orgId) {
        RequestContext c = new RequestContext();
        c.userId = userId;
        c.userName = userName;
        c.orgId = orgId;
        current = c;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    /** The messenger app the run is signed in through: none, the stand-in has no messenger. */
    public String getYzjAppId() {
        return null;
    }

    public Lang getLang() {
        return lang;
    }

    public Locale getLocale() {
        return lang.getLocale();
    }
}
