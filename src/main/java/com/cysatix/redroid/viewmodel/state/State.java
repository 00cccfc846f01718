package com.cysatix.redroid.viewmodel.state;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a value and notifies its reactors with (newValue, oldValue) when it changes. A computed
 * State (setComputer) collects the States its computer reads on every compute and computes again
 * when one of them changes. Setting an equal value notifies nobody. The value is stored at once on
 * any thread; reactions run on the main thread, posted in order when set from another thread.
 */
public class State<T> extends Reactor<Object> {
  private static final ThreadLocal<Deque<State>> computingStates =
      ThreadLocal.withInitial(ArrayDeque::new);

  private volatile T value;
  private Computer<T> computer;
  private final List<Reactor> reactors = new CopyOnWriteArrayList<>();

  public State() {
  }

  public State(T value) {
    this.value = value;
  }

  public T get() {
    State computing = computingStates.get().peek();
    if (computing != null && computing != this) {
      computing.addSource(this);
    }
    return value;
  }

  T peek() {
    return value;
  }

  public void set(T value) {
    T oldValue;
    synchronized (this) {
      oldValue = this.value;
      if (Objects.equals(oldValue, value)) return;
      this.value = value;
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      notifyReactors(value, oldValue);
    } else {
      new Handler(Looper.getMainLooper()).post(() -> notifyReactors(value, oldValue));
    }
  }

  public State<T> setComputer(Computer<T> computer) {
    this.computer = computer;
    compute();
    return this;
  }

  private void compute() {
    removeSources();
    Deque<State> stack = computingStates.get();
    stack.push(this);
    T result;
    try {
      result = computer.compute();
    } catch (RuntimeException e) {
      e.printStackTrace();
      return;
    } finally {
      stack.pop();
    }
    set(result);
  }

  @Override
  void onSourceChange(Object newValue, Object oldValue) {
    if (computer != null && !removed) {
      compute();
    }
  }

  void subscribe(Reactor reactor) {
    reactors.add(reactor);
  }

  void unsubscribe(Reactor reactor) {
    reactors.remove(reactor);
  }

  private void notifyReactors(Object newValue, Object oldValue) {
    for (Reactor reactor : reactors) {
      if (!reactor.removed && reactors.contains(reactor)) {
        reactor.onSourceChange(newValue, oldValue);
      }
    }
  }
}
