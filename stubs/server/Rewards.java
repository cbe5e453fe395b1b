// Stand-in for the app's news server: the reading rewards of each user, held in memory. Reading an
// article through earns coins once per user and article; a user's balance can be paid out once it
// holds anything.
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
     * The pu_balance object: the user's own account holds its coins, the other is empty.
     */
    synchronized Map<String, Object> balance(UserStore.User user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String type : new String[]{"device", "fb"}) {
            Map<String, Object> account = new LinkedHashMap<String, Object>();
            boolean own = type.equals(accountType(user));
            account.put("revenue", 0);
            account.put("coins", own ? coins(user) : 0);
            m.put(type, account);
        }
        return m;
    }

    /**
     * Pays out the user's coins when type names the user's own account and it holds any; returns
     * the revenue paid, or -1 when there is nothing to pay.
     */
    synchronized double withdraw(UserStore.User user, String type) {
        int had = coins(user);
        if (!accountType(user).equals(type) || had <= 0) {
            return -1;
        }
        double revenue = (double) had / COINS_PER_UNIT;
        coins.put(user.id, 0);
        Double before = paidOut.get(user.id);
        paidOut.put(user.id, (before == null ? 0 : before) + revenue);
        return revenue;
    }
}
