/*
 * Runs on Robolectric's main looper and checks, through a list of "new<-old" strings, how State
 * and Reactor deliver changes. It covers the first delivery, equal-value skipping and dependency
 * tracking across chained computed states. It also covers posting from another thread and removal
 * while a notification is pending.
 */
package com.cysatix.redroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.Reactor;
import com.cysatix.redroid.viewmodel.state.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateTest {
  private final List<String> seen = new ArrayList<>();

  private <T> Reactor<T> record(State<T> state) {
    // reactTo delivers the current value at once, so each recorded state starts the list with
    // "value<-null".
    return new Reactor<T>().setReaction((Reaction<T>) (newValue, oldValue) -> seen.add(newValue + "<-" + oldValue)).reactTo(state);
  }

  @Test
  public void reactToDeliversCurrentThenNewAndOldAndSkipsEqualValues() {
    State<String> state = new State<>("a");
    record(state);
    state.set("b");
    // A different String object that is equal to "b" changes nothing, so only one "b<-a" is
    // recorded.
    state.set(new String("b"));
    assertEquals(List.of("a<-null", "b<-a"), seen);
  }

  @Test
  public void computedChainsFollowConditionalReads() {
    State<Boolean> useLeft = new State<>(true);
    State<String> left = new State<>("L");
    State<String> right = new State<>("R");
    State<String> picked = new State<String>().setComputer(() -> useLeft.get() ? left.get() : right.get());
    State<Integer> length = new State<Integer>().setComputer(() -> picked.get().length() * 10);
    record(picked);
    // picked has read only useLeft and left so far, so changing right does not recompute it.
    right.set("R2");
    assertEquals("L", picked.get());
    // Now picked reads right, gets "R2" and drops left as a source. The later left.set("L3") then
    // has no effect, while right.set("RRR") gives picked "RRR" and length 3 × 10 = 30.
    useLeft.set(false);
    assertEquals("R2", picked.get());
    left.set("L3");
    right.set("RRR");
    assertEquals(Integer.valueOf(30), length.get());
    assertEquals(List.of("L<-null", "R2<-L", "RRR<-R2"), seen);
  }

  @Test
  public void setFromAnotherThreadStoresAtOnceAndDeliversInOrderOnMainLooper() throws Exception {
    State<Integer> state = new State<>(0);
    State<Integer> doubled = new State<Integer>().setComputer(() -> state.get() * 2);
    record(state);
    List<Integer> readBack = new ArrayList<>();
    Thread worker = new Thread(() -> {
      state.set(1);
      readBack.add(state.get());
      state.set(2);
    });
    worker.start();
    worker.join();
    // set stores the value at once, so the worker reads 1 back. The reactions are only posted, so
    // nothing new is seen until the looper idles.
    assertEquals(List.of(1), readBack);
    assertEquals(List.of("0<-null"), seen);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("0<-null", "1<-0", "2<-1"), seen);
    // doubled recomputes on the main looper from the last value: 2 × 2 = 4.
    assertEquals(Integer.valueOf(4), doubled.get());
  }

  @Test
  public void removedReactorsGetNothingMoreEvenWhenPosted() throws Exception {
    State<String> state = new State<>("a");
    Reactor<String> reactor = record(state);
    Thread worker = new Thread(() -> state.set("b"));
    worker.start();
    worker.join();
    // The notification for "b" is already posted, but the removed flag stops it, and the later
    // main-thread "c" as well.
    reactor.removeSelf();
    shadowOf(Looper.getMainLooper()).idle();
    state.set("c");
    assertEquals(List.of("a<-null"), seen);
  }

  @Test
  public void reactionsMaySetStatesAndAddOrRemoveReactors() {
    State<Integer> source = new State<>(0);
    State<Integer> mirror = new State<>(0);
    Reactor<Integer>[] second = new Reactor[1];
    new Reactor<Integer>().setReaction((Reaction<Integer>) (value, old) -> {
      mirror.set(value);
      if (value == 1) second[0] = record(source);
      if (value == 2) second[0].removeSelf();
    }).reactTo(source);
    // The new reactor sees "1<-null" from reactTo. On 2 the first reactor removes it before its
    // turn, so it records nothing more, while mirror follows every value up to 3.
    source.set(1);
    source.set(2);
    source.set(3);
    assertEquals(Integer.valueOf(3), mirror.get());
    assertEquals(List.of("1<-null"), seen);
  }
}
