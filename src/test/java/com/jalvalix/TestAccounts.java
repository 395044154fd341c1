package com.jalvalix;

import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;

import java.util.List;
import java.util.UUID;

/**
 * Accounts, sites and rooms made on the replacement servers through the app's own data layer, for
 * tests that start from a signed-in user.
 */
public final class TestAccounts {

    public static final String PASSWORD = "secret12";

    private TestAccounts() {
    }

    public static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Signs up a new account (and so signs it in). */
    public static Account register(String email) {
        Await<Account> registered = new Await<>();
        AccountApi.register(email, PASSWORD, "Ann", "Lee", registered);
        return registered.get();
    }

    public static Site2 createSite(String name) {
        Await<Site2> created = new Await<>();
        JalvaLixManager.createSite(name, "US", "10001", null, created);
        return created.get();
    }

    /** A room of the site's first zone type. */
    public static Light2 createZone(Site2 site, String name) {
        Await<List<Site2.SiteOptions.ZoneType>> types = new Await<>();
        JalvaLixManager.getZoneTypes(site, types);
        Await<Light2> created = new Await<>();
        JalvaLixManager.createZone(site, name, types.get().get(0), created);
        return created.get();
    }
}
