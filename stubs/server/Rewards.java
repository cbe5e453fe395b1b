// Stand-in for the app's news server: the reading rewards of each user, held in memory. Reading an
// article through earns coins once per user and article; an account's balance can be paid out once
// it holds anything. A signed-in user also reaches the "device" account of the install it signed in on.
package server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class Rewards {

    /** the app's rule: 250 coins make one revenue unit */
    static final int COINS_PER_UNIT = 250;

    private final Map<String, Integer> coins = new HashMap<String, Integer>();
    private final Map<String, Double> paidOut = new HashMap<String, Double>();
    private final Set<String> rewarded = new HashSet<String>();

    /**
     * The coins this read earns: perRead the first time the user reads the article, else 0.
     */
    synchronized int read(UserStore.User user, String articleId, int perRead) {
        if (!rewarded.add(user.id + "|" + articleId)) {
            return 0;
        }
        Integer had = coins.get(user.id);
        coins.put(user.id, (had == null ? 0 : had) + perRead);
        return perRead;
    }

    synchronized int coins(UserStore.User user) {
        Integer had = coins.get(user.id);
        return had == null ? 0 : had;
    }

    /**
     * "fb" for a signed-in user, "device" for the anonymous user of an install.
     */
    static String accountType(UserStore.User user) {
        return "android".equals(user.source) ? "device" : "fb";
    }

    /**
     * The user whose coins make the account of this type for user: user itself for its own type,
     * the install's anonymous user for a signed-in user's "device" account, else null.
     */
    static UserStore.User holder(UserStore.User user, String type) {
        if (accountType(user).equals(type)) {
            return user;
        }
        return "device".equals(type) ? user.device : null;
    }

    /**
     * The pu_balance object: the coins of the user's "device" and "fb" accounts.
     */
    synchronized Map<String, Object> balance(UserStore.User user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String type : new String[]{"device", "fb"}) {
            Map<String, Object> account = new LinkedHashMap<String, Object>();
            UserStore.User holder = holder(user, type);
            account.put("revenue", 0);
            account.put("coins", holder != null ? coins(holder) : 0);
            m.put(type, account);
        }
        return m;
    }

    /**
     * Pays out the coins of the user's account of this type when it holds any; returns the
     * revenue paid, or -1 when there is nothing to pay.
     */
    synchronized double withdraw(UserStore.User user, String type) {
        UserStore.User holder = holder(user, type);
        int had = holder != null ? coins(holder) : 0;
        if (had <= 0) {
            return -1;
        }
        double revenue = (double) had / COINS_PER_UNIT;
        coins.put(holder.id, 0);
        Double before = paidOut.get(holder.id);
        paidOut.put(holder.id, (before == null ? 0 : before) + revenue);
        return revenue;
    }
}
