/*
 * Keeps one shared list of Runnable observers; notifyChanged runs them in the order they were
 * registered.
 */
package com.melretec.ossdk.agent.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that list saved accounts when those accounts change.
 */
public class AccountListNotifier {
    private static final AccountListNotifier INSTANCE = new AccountListNotifier();
    private final List<Runnable> observers = new ArrayList<>();

    public static AccountListNotifier getInstance() {
        return INSTANCE;
    }

    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        // The loop runs over a copy, so an observer may add or remove observers, itself included,
        // without a ConcurrentModificationException. An observer added twice runs twice.
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }
}
