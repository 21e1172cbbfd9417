package users;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in: the user accounts that the platform stand-in (IoT login) and the API stand-in share,
 * in memory, for the servers that can't be had here.
 */
public final class UserStore {
    private UserStore() {}

    public static final class User {
        public final String account;
        public volatile String password;
        public final int userId;
        public final String sn;
        /** Profile fields as the API hands them out (nickName, height, ...). */
        public final Map<String, Object> profile = new ConcurrentHashMap<>();

        User(String account, String password, int userId) {
            this.account = account;
            this.password = password;
            this.userId = userId;
            this.sn = "SN" + userId;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(10001);

    /** Registers a new account; null when it exists already. */
    public static synchronized User register(String account, String password) {
        if (USERS.containsKey(account)) return null;
        User user = new User(account, password, NEXT_ID.getAndIncrement());
        USERS.put(account, user);
        return user;
    }

    public static User find(String account) {
        return account == null ? null : USERS.get(account);
    }

    public static User findBySn(String sn) {
        for (User user : USERS.values()) {
            if (user.sn.equals(sn)) return user;
        }
        return null;
    }

    public static User findById(int userId) {
        for (User user : USERS.values()) {
            if (user.userId == userId) return user;
        }
        return null;
    }

    /** The user whose account and password match, else null. */
    public static User login(String account, String password) {
        User user = find(account);
        return user != null && user.password.equals(password) ? user : null;
    }

    public static void clear() {
        USERS.clear();
    }
}
