package com.cysatix.redroid.viewmodel.state;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs its reaction whenever one of the States it reacts to changes. Reactions run on the main
 * thread; a removed reactor gets nothing more, even notifications already posted.
 */
public class Reactor<T> {
  private Reaction<T> reaction;
  private final List<State> sources = new CopyOnWriteArrayList<>();
  volatile boolean removed;

  public Reactor() {
  }

  public Reactor<T> setReaction(Reaction<T> reaction) {
    this.reaction = reaction;
    return this;
  }

  /**
   * Subscribes to the state and delivers its current value at once, as (current, null).
   */
  public Reactor<T> reactTo(State<? extends T> state) {
    if (state == null) return this;
    addSource(state);
    onSourceChange(state.peek(), null);
    return this;
  }

  void addSource(State state) {
    if (!sources.contains(state)) {
      sources.add(state);
      state.subscribe(this);
    }
  }

  void removeSources() {
    for (State state : sources) {
      state.unsubscribe(this);
    }
    sources.clear();
  }

  @SuppressWarnings("unchecked")
  void onSourceChange(Object newValue, Object oldValue) {
    if (reaction != null) {
      reaction.onChange((T) newValue, (T) oldValue);
    }
  }

  public void removeSelf() {
    removed = true;
    removeSources();
  }
}
