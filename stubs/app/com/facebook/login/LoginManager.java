// Stand-in for the Facebook SDK's login (not available here): logOut only records the logged-out
// state (read by tests).
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static boolean loggedOut;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        loggedOut = true;
        System.out.println("Facebook: logged out");
    }
}
