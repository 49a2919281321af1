/*
 * Stores friends locally and fills in their names from the backend. saveNewUser adds a user by
 * e-mail only if none is stored, posts refreshUser, and can start updateUserFromAppEngine. That
 * method asks the backend for the user name in the background, saves a non-empty one and may post
 * refreshUser again. The DAOs are public, and BananaService uses bananaDao directly.
 */
package sytazo.banana.bean;

import sytazo.banana.app.BananaApp;
import sytazo.banana.dao.BananaDao;
import sytazo.banana.dao.UserDao;
import sytazo.banana.model.User;
import sytazo.banana.utils.Utils;

import android.content.Context;
import android.util.Log;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.IOException;
import java.util.List;

/**
 * The friends: stored locally, their names fetched from the backend.
 */
@EBean
public class UserService {
    private static final String TAG = UserService.class.getSimpleName();

    @RootContext
    Context context;
    @App
    BananaApp bananaApp;
    @Bean
    BusProvider busProvider;
    @Bean
    public UserDao userDao;
    @Bean
    public BananaDao bananaDao;

    public List<User> getUsers() {
        return userDao.findAll();
    }

    public User getExistingUser(String email) {
        return userDao.findByEmail(email);
    }

    public boolean isExistingUser(User user) {
        // A null user counts as not existing; otherwise the lookup is by e-mail only.
        return user != null && getExistingUser(user.getEmail()) != null;
    }

    public void saveOneUser(User user) {
        userDao.save(user);
        busProvider.sendEvent("refreshUser");
    }

    // Adds the friend unless known; with fromServer the name is then fetched from the backend.
    public void saveNewUser(String email, boolean fromServer) {
        User user = getExistingUser(email);
        // A stored user is kept as it is, so two calls with one e-mail add only one user.
        if (user == null) {
            user = new User(email);
            userDao.save(user);
        }
        // Posted in both cases, so the list refreshes even when nothing was added.
        busProvider.sendEvent("refreshUser");
        if (fromServer) {
            updateUserFromAppEngine(user, true);
        }
    }

    // Saves the backend's user name for this user; with refresh, posts refreshUser afterwards.
    @Background
    public void updateUserFromAppEngine(User user, boolean refresh) {
        bananaApp.setProgress(true);
        try {
            sytazo.bananaEndpoint.model.User remote =
                    BananaEndpointService.getEndpoint(context).getUser(user.getEmail()).execute();
            // A missing or empty name leaves the stored name unchanged.
            if (remote != null && Utils.isNotEmpty(remote.getUsername())) {
                user.setName(remote.getUsername());
                userDao.save(user);
            }
            // Posted even when the name did not change, but not when the request failed.
            if (refresh) {
                busProvider.sendEvent("refreshUser");
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not get the user from the backend", e);
        } finally {
            // The finally clears progress after a failure too.
            bananaApp.setProgress(false);
        }
    }

    // Removes the user and their bananas.
    public void deleteUser(User user) {
        // Runs on the calling thread and posts no event, unlike saveOneUser.
        bananaDao.deleteByUser(user);
        userDao.delete(user);
    }
}
